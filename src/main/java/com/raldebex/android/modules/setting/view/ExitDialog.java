package com.raldebex.android.modules.setting.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.raldebex.android.R;

/**
 * Confirmation dialog: a title, a message and two buttons. The buttons don't dismiss it; their
 * listeners do.
 */
public class ExitDialog extends Dialog {

    public ExitDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private final Context context;
        private String title, message;
        private String positiveText, negativeText;
        private DialogInterface.OnClickListener positiveListener, negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
        }

        public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
        }

        public ExitDialog create() {
            ExitDialog dialog = new ExitDialog(context, R.style.Dialog);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_exit_layout, null);
            ((TextView) layout.findViewById(R.id.title)).setText(title);
            ((TextView) layout.findViewById(R.id.Text_content)).setText(message);
            bind(dialog, (TextView) layout.findViewById(R.id.positiveButton), positiveText, positiveListener, BUTTON_POSITIVE);
            bind(dialog, (TextView) layout.findViewById(R.id.negativeButton), negativeText, negativeListener, BUTTON_NEGATIVE);
            dialog.setContentView(layout);
            return dialog;
        }
    }

    /** Shows the button with its text, or hides it when it has none; a tap calls the listener. */
    static void bind(final Dialog dialog, TextView button, String text,
            final DialogInterface.OnClickListener listener, final int which) {
        if (text == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(dialog, which);
                }
            }
        });
    }
}
