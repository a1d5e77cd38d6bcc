package com.raldebex.android.modules.setting.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.raldebex.android.R;

/**
 * Text input dialog: a title, an input prefilled with the message, and two buttons. The buttons
 * don't dismiss it, so a listener can keep it open on bad input.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private final Context context;
        private final int maxLength;
        private String title, message;
        private String positiveText, negativeText;
        private DialogInterface.OnClickListener positiveListener, negativeListener;
        private EditText editText;

        public Builder(Context context) {
            this(context, 0);
        }

        /** maxLength: the most characters the input takes; 0 for no limit. */
        public Builder(Context context, int maxLength) {
            this.context = context;
            this.maxLength = maxLength;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        /** The text in the input now. */
        public String getMessage() {
            return editText != null ? editText.getText().toString() : message;
        }

        public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
        }

        public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
        }

        public CustomDialog create() {
            CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_normal_layout, null);
            ((TextView) layout.findViewById(R.id.title)).setText(title);
            editText = (EditText) layout.findViewById(R.id.editText_content);
            if (maxLength > 0) {
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            }
            if (message != null) {
                editText.setText(message);
                editText.setSelection(editText.length());
            }
            ExitDialog.bind(dialog, (TextView) layout.findViewById(R.id.positiveButton), positiveText, positiveListener, BUTTON_POSITIVE);
            ExitDialog.bind(dialog, (TextView) layout.findViewById(R.id.negativeButton), negativeText, negativeListener, BUTTON_NEGATIVE);
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
