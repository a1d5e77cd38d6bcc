/*
 * Reads the text of an EditText or a TextView as a String, returning null instead of failing when
 * the view or its text is null.
 */
package com.raldebex.android.util;

import android.text.Editable;
import android.widget.EditText;
import android.widget.TextView;

/**
 * EditText/TextView 工具
 */
public class EditUtil {


    /**
     * 获取控件内容
     * @param editText
     */
    public static String getContent(EditText editText){
        // An argument whose static type is EditText selects this overload at compile time rather
        // than the TextView one.
        String result = null;

        if(editText != null){
            Editable editable = editText.getText();

            if(null != editable){
                result = editable.toString();
            }
        }

        return result;
    }

    /**
     * 获取控件内容
     * @param textView
     */
    public static String getContent(TextView textView){
        String result = null;

        if(textView != null){
            CharSequence charSequence = textView.getText();

            if(null != charSequence){
                result = charSequence.toString();
            }
        }

        return result;
    }

}
