package com.raldebex.android.modules.moments.controllers.image_review;

import android.content.Context;
import android.view.View;

import uk.co.senab.photoview.PhotoView;

/**
 * An ImageView zoomed and moved by a Matrix (pinch, double tap, drag; PhotoView does the work)
 * that reports a long press.
 */
public class MatrixImageView extends PhotoView {
    public interface OnLongPressListener {
        void onLongPress();
    }

    public MatrixImageView(Context context, final OnLongPressListener onLongPressListener) {
        super(context);
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onLongPressListener != null) {
                    onLongPressListener.onLongPress();
                }
                return true;
            }
        });
    }
}
