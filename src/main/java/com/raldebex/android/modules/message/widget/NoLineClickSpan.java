/*
 * Finds web addresses in a SpannableString and attaches a span to each one. The span draws in the
 * link colour with an underline and, on tap, opens the address with an ACTION_VIEW intent. The
 * public constructor is called only for its side effect of marking up the string. The private
 * constructor builds the per-address spans that hold the text and its type.
 */
package com.raldebex.android.modules.message.widget;

import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.View;

import common.android.lib.util.Print;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NoLineClickSpan extends LongClickableSpan {
    private String text;
    private int type;
    private String TAG = getClass().getSimpleName();
    private final static int URL = 0x00;

    //解析URL关键字  
    public NoLineClickSpan(SpannableString spStr) {
        operateString(spStr);
    }

    private NoLineClickSpan(String text, int type) {
        super();
        this.text = text;
        this.type = type;
    }

    private void operateString(SpannableString spStr) {
        Pattern pattern = Patterns.WEB_URL;
        Matcher matcher = pattern.matcher(spStr);
        while (matcher.find()) {
            String strBuffer = matcher.group();
            int start = matcher.start();
            String EmailUrl = "@" + strBuffer; 
            int emailindex = spStr.toString().indexOf(EmailUrl);
            // 跳过邮箱地址中的域名部分
            if (start - emailindex == 1 && start != 0) {
                continue;
            }
            ClickableSpan clickSpan = new NoLineClickSpan(strBuffer, URL);
            // The span covers exactly the matched characters.
            spStr.setSpan(clickSpan, start, strBuffer.length() + start,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }


    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ds.linkColor);//设置链接颜色  
        ds.setUnderlineText(true);//设置下划线  
    }

    @Override
    public void onClick(View widget) {
        Print.d(TAG, "onClick");
        switch (type) {
            case URL:
                Print.d(TAG, "URL");
                if (!text.startsWith("http://") && !text.startsWith("https://")) {
                    text = "http://" + text;
                }
                Uri content_url = Uri.parse(text);
                Intent intent = new Intent(Intent.ACTION_VIEW,content_url);
                // Catches the failure when no installed activity can handle the intent, so a tap
                // never crashes the view.
                try {
                    widget.getContext().startActivity(intent);
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
                break;
            default:
                break;

        }

    }

    @Override
    public void onLongClick(View view) {
        // Long clicks are only logged.
        Print.d(TAG, "onLongClick");

    }


}
