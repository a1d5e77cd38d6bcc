package com.raldebex.android.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.text.TextUtils;
import android.widget.DatePicker;
import android.widget.TextView;

import com.raldebex.android.entity.Common;
import com.raldebex.android.manager.UserManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The birthday picker (dates as yyyy年MM月dd日), and helpers around the profile and bank card
 * screens.
 */
public class DateTimePickDialogUtil implements DatePickerDialog.OnDateSetListener {
    /**
     * Intent extra telling AddCardActivity where it was opened from ("REGISTER",
     * "CONSUMERINQUIRIES").
     */
    public static final String ADDCARDFROM = "key.add.card.from";
    private static final String FORMAT = "yyyy年MM月dd日";
    private Activity activity;
    private String initDateTime;
    private TextView target;

    public DateTimePickDialogUtil(Activity activity, String initDateTime, TextView target) {
        this.activity = activity;
        this.initDateTime = initDateTime;
        this.target = target;
    }

    public void showDateTimePicker() {
        Calendar calendar = Calendar.getInstance();
        if (!TextUtils.isEmpty(initDateTime)) {
            try {
                calendar.setTime(new SimpleDateFormat(FORMAT, Locale.CHINA).parse(initDateTime));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        new DatePickerDialog(activity, this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        target.setText(String.format(Locale.CHINA, "%04d年%02d月%02d日", year, month + 1, dayOfMonth));
    }

    /**
     * A birthday in epoch seconds as yyyy年MM月dd日.
     */
    public static String ConvertTheTimestampTime(long time) {
        return new SimpleDateFormat(FORMAT, Locale.CHINA).format(time * 1000);
    }

    /**
     * A list of the stored common configuration: type 0 the focus areas, 1 the social identities.
     * Empty when there is no configuration.
     */
    public static List<Common> Parse_Common(String json, int type) {
        List<Common> list = new ArrayList<>();
        if (json == null) {
            return list;
        }
        try {
            JSONArray array = new JSONObject(json).getJSONArray(type == 0 ? "focus_areas" : "social_identity");
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                list.add(new Common(item.getString("id"), item.getString("name")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static String getSession() {
        return UserManager.getInstance().getUser().getSession();
    }
}
