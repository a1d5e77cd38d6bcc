/*
 * Turns web addresses, email addresses and phone numbers inside a SpannableString into clickable
 * links. A public constructor scans the string in three passes with the platform Patterns for
 * URLs, emails and phone numbers. For each match it attaches a new instance, built by the private
 * constructor, that holds the matched text and its kind. Clicking such a span opens an in-app web
 * view, a mail chooser or the dialer, depending on the kind.
 */
package com.raldebex.android.modules.moments.views;

import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.View;

import com.raldebex.android.modules.webview.WebViewActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 自动绑定Url点击跳转单击事件的SpannableString 所见即所得
 *
 */

public class NoLineClickSpan extends ClickableSpan
{

    /**
     * Kinds of link stored in type and switched on by onClick.
     */
    private static final int URL = 0;
    private static final int EMAIL = 1;
    private static final int PHONE = 2;


    private String linkText;
    private int type;

    /**
     * @param spStr 被操作的SpannableString
     */
    public NoLineClickSpan(SpannableString spStr,int startCheckPosition)
    {
        operateString(spStr,startCheckPosition);
    }

    /**
     * @param spStr 被操作的SpannableString
     */
    public NoLineClickSpan(SpannableString spStr)
    {
        operateString(spStr,0);
    }

    /**
     * 真正执行对字符串的操作
     *
     * @param spStr 被操作的SpannableString
     */
    private void operateString(SpannableString spStr,int startCheckPosition)
    {
        //将被操作的字符，赋值给一个正则表达式
        Pattern pattern = Patterns.WEB_URL;
        //开启正则操作
        Matcher matcher = pattern.matcher(spStr);
        // Each match's text is looked up from the end of the previous match, so repeated text maps
        // to its next occurrence. For example, two equal 5-character matches separated by a space
        // are found at 0 and then, searching from 5, at 6.
        int start = 0;
        //逐个查找符合正则表达式格式的字符
        while (matcher.find())
        {
            //查找到的字符集合作为一个String对象返回group()方法就是返回符合的字符结果
            String strBuffer = matcher.group();
            //提出第一个符合结果的位置
            start = spStr.toString().indexOf(strBuffer, start);
            // A match is linked only when it starts strictly after startCheckPosition; the email
            // and phone passes use the same rule.
            if (start > startCheckPosition)
            {
                String EmailUrl = "@" + strBuffer;
                int emailIndex = spStr.toString().indexOf(EmailUrl);
                // A URL found right after the first "@" plus the same text is taken as the domain
                // of an email and left to the email pass. For example, a match at 2 with "@" at 1
                // gives a difference of 1, so no URL span is set.
                if (start - emailIndex != 1 || start == 0)
                {
                    //声明一个点击操作的ClickableSpan对象
                    ClickableSpan clickSpan = new NoLineClickSpan(strBuffer,URL);
                    //为String对象添加ClickSpan
                    spStr.setSpan(clickSpan, start, strBuffer.length() + start, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }

            start += strBuffer.length();
        }


        // The email pass runs after the URL pass, so a full address gets its own EMAIL span
        // covering the part the URL pass skipped.
        Pattern patternEmail = Patterns.EMAIL_ADDRESS;
        Matcher matcherEmail = patternEmail.matcher(spStr);
        start = 0;
        while (matcherEmail.find())
        {
            String strBuffer = matcherEmail.group();
            start = spStr.toString().indexOf(strBuffer, start);
            if (start > startCheckPosition)
            {
                ClickableSpan clickSpan = new NoLineClickSpan(strBuffer,EMAIL);
                spStr.setSpan(clickSpan, start, strBuffer.length() + start, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            start += strBuffer.length();
        }

        // Phone matches are linked the same way, with no check against spans already set by the
        // earlier passes.
        Pattern patternPhone = Patterns.PHONE;
        Matcher matcherPhone = patternPhone.matcher(spStr);
        start = 0;
        while (matcherPhone.find())
        {
            String strBuffer = matcherPhone.group();
            start = spStr.toString().indexOf(strBuffer, start);
            if (start > startCheckPosition)
            {
                ClickableSpan clickSpan = new NoLineClickSpan(strBuffer,PHONE);
                spStr.setSpan(clickSpan, start, strBuffer.length() + start, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            start += strBuffer.length();
        }

    }

    private NoLineClickSpan(String linkText,int type)
    {
        this.linkText = linkText;
        this.type = type;
    }

    @Override
    public void updateDrawState(TextPaint ds)
    {
        // Draws spans in the paint's link colour with an underline.
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(true);
    }

    @Override
    public void onClick(View widget)
    {
        switch (type)
        {
            case URL:
                if (!linkText.startsWith("http://") && !linkText.startsWith("https://"))
                {
                    linkText = "http://" + linkText;
                }
                Intent intent = new Intent(widget.getContext(), WebViewActivity.class);
                intent.setData(Uri.parse(linkText));
                widget.getContext().startActivity(intent);
                break;
            case EMAIL:
                String[] email = {linkText};
                Intent intentEmail = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type with a chooser lets the user pick a mail app. The
                // address goes into both the To and CC extras, and a failure to start is only
                // printed.
                intentEmail.setType("message/rfc822");
                // 设置邮件地址
                intentEmail.putExtra(Intent.EXTRA_EMAIL, email);
                intentEmail.putExtra(Intent.EXTRA_CC, email);//抄送人
                try
                {
                    widget.getContext().startActivity(Intent.createChooser(intentEmail,null));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            case PHONE:
                // ACTION_DIAL only opens the dialer with the number filled in; it does not place
                // the call.
                Intent intentPhone = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + linkText));
                try
                {
                    widget.getContext().startActivity(intentPhone);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }
}
