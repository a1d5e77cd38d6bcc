/*
 * Turns emoji tokens in message text into inline images. parseMsgFace scans for "~:" followed by
 * any two characters and "~", finds each token's index in faceTexts through getLocation, and
 * covers the token with an ImageSpan of the drawable at the same index in faceResIds. Every image
 * is drawn at one size taken from the first drawable.
 */
package com.raldebex.android.modules.common.emoji_input;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiUtil {
    private static final String TAG = EmojiUtil.class.getSimpleName();
    
    /**
     * 获取该find在arr的位置
     */
    private static int getLocation(String[] arr, String findStr) {
        // Returns the first index whose element equals findStr, or -1 for a null or empty array,
        // an empty findStr, or no match.
        int index = -1;
        if (arr == null || arr.length == 0 || TextUtils.isEmpty(findStr)) {
            return index;
        }
        int len = arr.length;
        for (int i = 0; i < len; i++) {
            if (arr[i].equals(findStr)) {
                index = i;
                break;
            }
        }
        return index;
    }
    
    /**
     * 解析内容中的表情.
     * @param context         上下文的环境
     * @param content         即将解析表情的内容
     * @param faceResIds      表情资源id数据
     * @return CharSequence   已经解析完后的内容
     */
    public static CharSequence parseMsgFace(Context context, CharSequence content, int limit,
            int type, int[] faceResIds, String[] faceTexts) {

        // 参数为空时返回null
        SpannableString sb = null;
        // Null context or empty content returns null rather than an empty span string; faceResIds
        // must not be empty, since its first entry sets the size.
        if (context == null || TextUtils.isEmpty(content)) {
            Log.w(TAG, "parseMsgFace:\u3000Some parameters are null or empty. ");
            return sb;
        }
        sb = new SpannableString(content);
        // 字符串中的表情文字正则表达式, 形如 ~:01~
        String regex = "~:.{2}~";
        // The dot matches any character, so e.g. ~:ab~ is found too; tokens missing from faceTexts
        // stay as plain text.
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(content);
        // 以第一个表情为模板计算显示的宽度和高度
        Drawable emojiDrawable = context.getResources().getDrawable(
                faceResIds[0]);
        // Every emoji gets this size: type 1 halves it and type 3 takes three quarters, truncated,
        // so e.g. a 48x48 first drawable gives 24x24 or 36x36; other types keep it unchanged.
        int imageWidth = emojiDrawable.getIntrinsicWidth();
        int imageHeight = emojiDrawable.getIntrinsicHeight();

        // 按type缩放表情大小
        switch (type) {
            case 1:
                imageWidth /= 2;
                imageHeight /= 2;
                break;
            case 3:
                imageWidth = imageWidth * 3 / 4;
                imageHeight = imageHeight * 3 / 4;
                break;
            default:
                break;
        }

        while (m.find()) {
            // 遍历表情
            int tempStart = m.start();
            int tempEnd = m.end();
            // 在表情数据中找出该字符串对应的id值，
            // 若找不到，则跳过
            int tempIndex = getLocation(faceTexts, m.group());
            // faceTexts and faceResIds are parallel by index; a text found past the end of
            // faceResIds is skipped.
            if (tempIndex < 0 || tempIndex >= faceResIds.length) {
                continue;
            }
            
            Drawable tempDraw = context.getResources().getDrawable(
                    faceResIds[tempIndex]);
            if (tempDraw == null)
                continue;
            // 这里设置提的大小应是和缩放过后的大小一致的
            tempDraw.setBounds(0, 0, imageWidth, imageHeight);
            ImageSpan tempImageSpan = new ImageSpan(tempDraw,
                    ImageSpan.ALIGN_BOTTOM);
            // Exclusive at both ends, so text typed right beside the token does not join the image
            // span.
            sb.setSpan(tempImageSpan, tempStart, tempEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sb;
    }

}
