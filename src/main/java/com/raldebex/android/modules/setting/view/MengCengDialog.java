package com.raldebex.android.modules.setting.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.raldebex.android.R;

/**
 * Full-screen guide overlay (蒙层): one image over the screen; a tap closes it.
 */
public class MengCengDialog extends Dialog {

    public MengCengDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public MengCengDialog create(int drawableRes) {
            final MengCengDialog dialog = new MengCengDialog(context, R.style.Dialog_mengceng);
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            image.setImageResource(drawableRes);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setContentView(image);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return dialog;
        }
    }
}
