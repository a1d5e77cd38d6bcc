/*
 * Turns epoch timestamps, given in seconds and multiplied by 1000, into display strings for lists
 * and detail views, and also converts a seconds count to mm:ss. Each formatter renders both the
 * moment and the current device time with the same "yyyy-MM-dd-HH-mm-ss" pattern. It splits the
 * result on "-" into year, month, day, hour, minute and second strings and compares these fields
 * to choose today, yesterday, same-year or older wording. Most labels come from string resources
 * through GlobalApplication.getContext(), while the two Mms methods build their 年/月/日 text inline.
 * No state is shared; each call builds its own formatter.
 */
package com.raldebex.android.util;

import android.util.Log;

import com.raldebex.android.GlobalApplication;
import com.raldebex.android.R;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    private static String TAG = DateUtils.class.getSimpleName();

    /**
	 * 将秒转化成标准格式
	 * @param time
	 */
    public static String getStandardTime(int time) {
    	
    	String strMinute;
    	String strSecond;

    	// Both parts are taken modulo 60, so hours are dropped. For example, 3725 gives second 5
    	// and minute 62 % 60 = 2, which yields "02:05", and 3600 yields "00:00".
    	int second = time % 60;
    	int minute = (time / 60) % 60;
    	
    	// Values below 10 get a leading zero, so for non-negative input each part is two
    	// characters.
    	if (minute >= 10) {
    		strMinute = String.valueOf(minute);
    	} else {
    		strMinute = "0" + minute;
    	}
    	
    	if (second >= 10) {
    		strSecond = String.valueOf(second);
    	} else {
    		strSecond = "0" + second;
    	}
    	
    	return strMinute + ":" +strSecond;
    }
    
    public static String getFriendMomentDate(long timeStamp) {
        // The input is in seconds, but Timestamp and formatDateTime need milliseconds.
        timeStamp *= 1000;

        String signForTimeStr = "";
        //辨识是否有年份情况
        int flag = android.text.format.DateUtils.FORMAT_NO_YEAR;

        // Both the moment and now are formatted in the device's default time zone, so every
        // comparison uses local wall-clock fields: index 0 is the year, 1 the month, 2 the day, 3
        // the hour and 4 the minute.
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        //传进来的日期 格式转化
        String strMomentDate = ft.format(new Timestamp(timeStamp));
        //分割出来 的日期
        String[] arrayMoment = strMomentDate.split("-");
        //手机上的 当前日期
        Date systemDate = new Date();
        String strSysDate = ft.format(systemDate);
        String[] arraySys = strSysDate.split("-");

        // The fields are compared as zero-padded strings. Day arithmetic runs only within the same
        // month, so a moment on the last day of the previous month falls to the same-year branch
        // and is never shown as yesterday.
        if(arrayMoment[0].equals(arraySys[0]) && arrayMoment[1].equals(arraySys[1])){//同一年同一月
            //相差天数
            int timeSpanDay = Integer.parseInt(arraySys[2]) - Integer.parseInt(arrayMoment[2]);
            // Any other day difference goes to default, including a negative one for a future
            // date.
            switch (timeSpanDay){
                case 0://今天的动态发布了
                    // The hour difference uses the hour fields only and ignores minutes, so 10:50
                    // against 11:05 gives 1.
                    int timeSpanHour = Integer.parseInt(arraySys[3]) - Integer.parseInt(arrayMoment[3]);

                    // A gap of 12 or more hours on the same day shows the moment's own HH:mm.
                    if(timeSpanHour < 12){
                        // A negative difference means the moment's hour is later than now, and it
                        // is shown as just now.
                        if (timeSpanHour<0) {
                            signForTimeStr=  GlobalApplication.getContext().getString(R.string.STR_TIME_JUST_NOW);
                        }else if(timeSpanHour == 0){//那么再看看分钟
                            int timeSpanMinute = Integer.parseInt(arraySys[4]) - Integer.parseInt(arrayMoment[4]);

                            // A zero or negative minute gap within the same hour also reads as
                            // just now. A gap of 5 reads as "5" plus the minutes-ago text.
                            if(timeSpanMinute <=0){
                                signForTimeStr=  GlobalApplication.getContext().getString(R.string.STR_TIME_JUST_NOW);
                            }else{
                                signForTimeStr = String.valueOf(timeSpanMinute) + GlobalApplication.getContext().getString(R.string.STR_TIME_MINUTE_BEFORE);
                            }
                        }else if(timeSpanHour == 1){
                            // A negative minute gap here means less than a full hour has passed.
                            // From 10:50 to 11:20 the gap is -30, and -30 + 60 gives 30 minutes.
                            // From 10:20 to 11:30 the result reads as 1 hour instead.
                            int timeSpanMinute = Integer.parseInt(arraySys[4]) - Integer.parseInt(arrayMoment[4]);
                            if(timeSpanMinute < 0){
                                timeSpanMinute = timeSpanMinute+60;
                                signForTimeStr = String.valueOf(timeSpanMinute) + GlobalApplication.getContext().getString(R.string.STR_TIME_MINUTE_BEFORE);
                            }else{
                                signForTimeStr = String.valueOf(timeSpanHour) + GlobalApplication.getContext().getString(R.string.STR_TIME_HOUR_BEFORE);
                            }
                        }else{
                            // Hour differences from 2 to 11 are shown as whole hours by field, so
                            // 09:59 against 11:00 reads as 2 hours.
                            signForTimeStr = String.valueOf(timeSpanHour) + GlobalApplication.getContext().getString(R.string.STR_TIME_HOUR_BEFORE);
                        }
                    }else{
                        signForTimeStr = arrayMoment[3]+ ":" + arrayMoment[4];
                    }

                    break;
                case 1://昨天的动态发布了
                    // Only a day field exactly one less than today's within the same month reaches
                    // this case.
                    signForTimeStr = GlobalApplication.getContext().getString(R.string.STR_YESTERDAY);
                    break;
                default:
                	//月日
                	flag |= android.text.format.DateUtils.FORMAT_SHOW_DATE;
                    
                    // Formatting "%s" returns the date text unchanged. With NO_YEAR and SHOW_DATE
                    // set, only the month and day are shown.
                    signForTimeStr = String.format(Locale.US, "%s", android.text.format.DateUtils.formatDateTime(GlobalApplication.getContext(),
                            timeStamp,
                    		flag));
                    break;
            }
        } else if (arrayMoment[0].equals(arraySys[0])){
        	// Same year but a different month: month and day, without the year.
        	flag |= android.text.format.DateUtils.FORMAT_SHOW_DATE;
            signForTimeStr = String.format(Locale.US, "%s", android.text.format.DateUtils.formatDateTime(GlobalApplication.getContext(),
                    timeStamp,
            		flag));
        }else{
        	// For a different year the flags are the same as above, so the year is not shown here
        	// either.
        	flag |= android.text.format.DateUtils.FORMAT_SHOW_DATE;
            signForTimeStr = String.format(Locale.US, "%s", android.text.format.DateUtils.formatDateTime(GlobalApplication.getContext(),
                    timeStamp,
            		flag));
        }
        return signForTimeStr;
    }


    /**
     * 用户自己的动态时间显示（时间帖子）
     * @param timeStamp
     */
    public static String getUserMomentTimeLineDate(long timeStamp){
        // Timeline variant: today and yesterday use resource words. Anything else shows the month
        // and day with resource suffixes, keeping the leading zeros, such as "03" plus the month
        // word plus "05" plus the day word.
        timeStamp = timeStamp * 1000;
        String signForTimeStr = "";
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        //传进来的日期 格式转化
        String strMomentDate = ft.format(new Timestamp(timeStamp));
        //分割出来 的日期
        String[] arrayMoment = strMomentDate.split("-");
        //手机上的 当前日期
        Date systemDate = new Date();
        String strSysDate = ft.format(systemDate);
        String[] arraySys = strSysDate.split("-");

        if(arrayMoment[0].equals(arraySys[0]) && arrayMoment[1].equals(arraySys[1])){//同一年同一月
            //相差天数
            int timeSpanDay = Integer.parseInt(arraySys[2]) - Integer.parseInt(arrayMoment[2]);
            switch (timeSpanDay){
                case 0://今天的动态发布了
                    signForTimeStr =  GlobalApplication.getContext().getString(R.string.STR_TODAY);
                    break;
                case 1://昨天的动态发布了
                    signForTimeStr =GlobalApplication.getContext().getString(R.string.STR_YESTERDAY);
                    break;
                // The two branches below produce the same month-day text as this default, so no
                // year is ever shown.
                default://显示月日
                   signForTimeStr = arrayMoment[1]+ GlobalApplication.getContext().getString(R.string.STR_TIME_MONTH) + arrayMoment[2]+ GlobalApplication.getContext().getString(R.string.STR_TIME_DATE);
                    break;
            }
        } else if (arrayMoment[0].equals(arraySys[0])){
            signForTimeStr = arrayMoment[1]+ GlobalApplication.getContext().getString(R.string.STR_TIME_MONTH) +  arrayMoment[2]+ GlobalApplication.getContext().getString(R.string.STR_TIME_DATE);

        }else{
            signForTimeStr = arrayMoment[1]+ GlobalApplication.getContext().getString(R.string.STR_TIME_MONTH)  +  arrayMoment[2]+ GlobalApplication.getContext().getString(R.string.STR_TIME_DATE);

        }
        return signForTimeStr;

    }

    /**
     * 用户自己的动态时间显示
     * @param timeStamp
     */
    public static String getUserMomentDate(long timeStamp){

        // The today rules match getFriendMomentDate. Every other case, including yesterday,
        // earlier months and other years, shows only the moment's HH:mm with no date.
        String signForTimeStr = "";
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        //传进来的日期 格式转化
        String strMomentDate = ft.format(new Timestamp(timeStamp * 1000));
        //分割出来 的日期
        String[] arrayMoment = strMomentDate.split("-");
        //手机上的 当前日期
        Date systemDate = new Date();
        String strSysDate = ft.format(systemDate);
        String[] arraySys = strSysDate.split("-");

        if(arrayMoment[0].equals(arraySys[0]) && arrayMoment[1].equals(arraySys[1])){//同一年同一月
            //相差天数
            int timeSpanDay = Integer.parseInt(arraySys[2]) - Integer.parseInt(arrayMoment[2]);
            switch (timeSpanDay){
                case 0://今天的动态发布了
                    int timeSpanHour = Integer.parseInt(arraySys[3]) - Integer.parseInt(arrayMoment[3]);
                    if(timeSpanHour < 12){
                        if (timeSpanHour<0) {
                            signForTimeStr =  GlobalApplication.getContext().getString(R.string.STR_TIME_JUST_NOW);
                        }else if(timeSpanHour == 0){//那么再看看分钟
                            int timeSpanMinute = Integer.parseInt(arraySys[4]) - Integer.parseInt(arrayMoment[4]);
                            if(timeSpanMinute <=0){
                                signForTimeStr =  GlobalApplication.getContext().getString(R.string.STR_TIME_JUST_NOW);
                            }else{
                                signForTimeStr = String.valueOf(timeSpanMinute) + GlobalApplication.getContext().getString(R.string.STR_TIME_MINUTE_BEFORE);
                            }
                        }else if(timeSpanHour == 1){
                            int timeSpanMinute = Integer.parseInt(arraySys[4]) - Integer.parseInt(arrayMoment[4]);
                            if(timeSpanMinute < 0){
                                // The same +60 correction as in getFriendMomentDate applies: it
                                // gives the minutes elapsed across an hour boundary.
                                timeSpanMinute = timeSpanMinute+60;
                                signForTimeStr = String.valueOf(timeSpanMinute) + GlobalApplication.getContext().getString(R.string.STR_TIME_MINUTE_BEFORE);
                            }else{
                                signForTimeStr = String.valueOf(timeSpanHour) + GlobalApplication.getContext().getString(R.string.STR_TIME_HOUR_BEFORE);
                            }
                        }else{
                            signForTimeStr = String.valueOf(timeSpanHour) + GlobalApplication.getContext().getString(R.string.STR_TIME_HOUR_BEFORE);
                        }
                    }else{
                        signForTimeStr = arrayMoment[3]+ ":" + arrayMoment[4];
                    }

                    break;
                case 1://昨天的动态发布了
                    signForTimeStr = arrayMoment[3]+ ":" + arrayMoment[4];
                    break;
                default:
                    signForTimeStr = arrayMoment[3]+ ":" + arrayMoment[4];
                    break;
            }
        } else if (arrayMoment[0].equals(arraySys[0])){
        	signForTimeStr = arrayMoment[3]+ ":" + arrayMoment[4];
        }else{
        	signForTimeStr = arrayMoment[3]+ ":" + arrayMoment[4];
        }

        return signForTimeStr;

    }
    /**
     * 彩信消息列表时间提示
     */
    public static String getMmsTimeTip(long timeStamp){
        timeStamp = timeStamp * 1000;

        String signForTimeStr = "";


        // DateFormat.format(Object) accepts a Number and treats it as epoch milliseconds, so the
        // long is formatted directly without building a Date.
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        //传进来的日期 格式转化
        String strMomentDate = ft.format(timeStamp);
        //分割出来 的日期
        String[] arrayMoment = strMomentDate.split("-");
        //手机上的 当前日期
        String strSysDate = ft.format(System.currentTimeMillis());

        String[] arraySys = strSysDate.split("-");

        // Only the year is compared. The same year gives "MM月dd日 HH:mm", such as "03月05日 14:07",
        // and otherwise the four-digit year and 年 come first.
        if(arrayMoment[0].equals(arraySys[0])){//同一年
            signForTimeStr = arrayMoment[1]+ "月" + arrayMoment[2]+"日"+" "+ arrayMoment[3]+":" + arrayMoment[4];
        }else{
            signForTimeStr = arrayMoment[0] +"年"+arrayMoment[1]+ "月" + arrayMoment[2] +"日"+ " "+ arrayMoment[3]+  ":" +arrayMoment[4];
        }

        return signForTimeStr;

    }

    /**
     * 彩信和下消息对话列表和对话内部时间显示
     */
    public static String getMmsDate(long timeStamp){
        // Chat variant. The today rules match getFriendMomentDate. Yesterday shows 昨天 followed by
        // HH:mm with no space, other days this year show "MM月dd日 HH:mm", and other years add the
        // year prefix.
        timeStamp = timeStamp * 1000;

        String signForTimeStr = "";

        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        //传进来的日期 格式转化
        String strMomentDate = ft.format(timeStamp);


        //分割出来 的日期the moment date
        String[] arrayMoment = strMomentDate.split("-");
        //手机上的 当前日期 the system date
        String strSysDate = ft.format(System.currentTimeMillis());
        String[] arraySys = strSysDate.split("-");

        if(arrayMoment[0].equals(arraySys[0]) && arrayMoment[1].equals(arraySys[1])){//同一年同一月 same year and month
            //相差天数
            int timeSpanDay = Integer.parseInt(arraySys[2]) - Integer.parseInt(arrayMoment[2]);
            switch (timeSpanDay){
                case 0://今天的动态发布了
                    int timeSpanHour = Integer.parseInt(arraySys[3]) - Integer.parseInt(arrayMoment[3]);
                    if(timeSpanHour < 12){
                        if (timeSpanHour<0) {
                            signForTimeStr = GlobalApplication.getContext().getString(R.string.STR_TIME_JUST_NOW);
                        }else if(timeSpanHour == 0){//那么再看看分钟
                            int timeSpanMinute = Integer.parseInt(arraySys[4]) - Integer.parseInt(arrayMoment[4]);

                            if(timeSpanMinute <=0){
                                signForTimeStr = GlobalApplication.getContext().getString(R.string.STR_TIME_JUST_NOW);
                            }else{
                                signForTimeStr = String.valueOf(timeSpanMinute) + GlobalApplication.getContext().getString(R.string.STR_TIME_MINUTE_BEFORE);
                            }
                        }else if(timeSpanHour == 1){
                            int timeSpanMinute = Integer.parseInt(arraySys[4]) - Integer.parseInt(arrayMoment[4]);
                            if(timeSpanMinute < 0){
                                timeSpanMinute = timeSpanMinute+60;
                                signForTimeStr = String.valueOf(timeSpanMinute) + GlobalApplication.getContext().getString(R.string.STR_TIME_MINUTE_BEFORE);
                            }else{
                                signForTimeStr = String.valueOf(timeSpanHour) + GlobalApplication.getContext().getString(R.string.STR_TIME_HOUR_BEFORE);
                            }
                        }else{
                            signForTimeStr = String.valueOf(timeSpanHour) + GlobalApplication.getContext().getString(R.string.STR_TIME_HOUR_BEFORE);
                        }
                    }else{
                        signForTimeStr = arrayMoment[3]+ ":" + arrayMoment[4];
                    }

                    break;
                case 1://昨天的动态发布了
                    // Unlike the resource-based methods, the word for yesterday here is fixed text
                    // and is not localized.
                    signForTimeStr = "昨天" + arrayMoment[3]+ ":" + arrayMoment[4];
                    break;
                default:
                    signForTimeStr = arrayMoment[1]+ "月" + arrayMoment[2]+ "日" + " "+ arrayMoment[3]+":" + arrayMoment[4];
                    break;
            }
        } else if (arrayMoment[0].equals(arraySys[0])){
            signForTimeStr = arrayMoment[1]+ "月" + arrayMoment[2]+ "日" + " "+ arrayMoment[3]+":" + arrayMoment[4];
        }else{
            signForTimeStr = arrayMoment[0]+ "年" + arrayMoment[1]+ "月" + arrayMoment[2]+ "日" + " "+ arrayMoment[3]+  ":" +arrayMoment[4];
        }

        return signForTimeStr;

    }

    /**
     * 动态详情和提示列表
     * @param timeStamp
     */
    public static String getMomentDetailOrPromptListDate(long timeStamp){
        // Logs the raw seconds value here and the converted string before returning.
        Log.d(TAG,"getMomentDetailOrPromptListDate :"+timeStamp);
        String signForTimeStr = "";
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        //传进来的日期 格式转化
        String strMomentDate = ft.format(new Timestamp(timeStamp * 1000));
        //分割出来 的日期
        String[] arrayMoment = strMomentDate.split("-");
        //手机上的 当前日期
        Date systemDate = new Date();
        String strSysDate = ft.format(systemDate);
        String[] arraySys = strSysDate.split("-");

        if(arrayMoment[0].equals(arraySys[0]) && arrayMoment[1].equals(arraySys[1])){//同一年同一月
            //相差天数
            int timeSpanDay = Integer.parseInt(arraySys[2]) - Integer.parseInt(arrayMoment[2]);
            switch (timeSpanDay){
                case 0://今天的动态发布了
                    // Today and yesterday each show a resource word, a space and the HH:mm. Other
                    // days show "MM-dd HH:mm", and a different year shows "yyyy-MM-dd HH:mm".
                    signForTimeStr = GlobalApplication.getContext().getString(R.string.STR_TODAY) + " "+ arrayMoment[3]+":" + arrayMoment[4];
                    break;
                case 1://昨天的动态发布了
                    signForTimeStr = GlobalApplication.getContext().getString(R.string.STR_YESTERDAY)+ " " + arrayMoment[3]+ ":" + arrayMoment[4];
                    break;
                default://显示全部日期,不只是月份日
                    signForTimeStr = arrayMoment[1]+ "-" + arrayMoment[2]+" "+ arrayMoment[3]+":" + arrayMoment[4];
                    break;
            }
        } else if (arrayMoment[0].equals(arraySys[0])){
            signForTimeStr = arrayMoment[1]+ "-" + arrayMoment[2]+" "+ arrayMoment[3]+":" + arrayMoment[4];
        }else{
            signForTimeStr = arrayMoment[0]+ "-" + arrayMoment[1]+ "-" + arrayMoment[2]+" "+ arrayMoment[3]+  ":" +arrayMoment[4];
        }
        Log.d(TAG,"getMomentDetailOrPromptListDate convert:"+signForTimeStr);
        return signForTimeStr;
    }


    /**
     * 将long型转化为时间字符串的样式
     * @param timeStamp
     * @return "yyyy-MM-dd-HH-mm-ss"
     */
    public static String getFormatDate(long timeStamp){
        // Returns the same hyphen-separated fields that the other methods split, seconds included,
        // from a seconds timestamp; 0 renders as the epoch in the device's zone.
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        //传进来的日期 格式转化
        String strMomentDate = ft.format(new Timestamp(timeStamp * 1000));
        return strMomentDate;
    }
}
