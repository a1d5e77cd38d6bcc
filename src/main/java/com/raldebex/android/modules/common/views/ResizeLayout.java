package com.raldebex.android.modules.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that reports every change of its size, e.g. when the soft keyboard shows or hides
 * and the window is resized.
 */
public class ResizeLayout extends LinearLayout {
    public interface OnResizeListener {
        void onResize();
    }

    private OnResizeListener _onResizeListener;

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnResizeListener(OnResizeListener onResizeListener) {
        this._onResizeListener = onResizeListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout (old size 0) is not a resize.
        if (_onResizeListener != null && oldh != 0 && h != oldh) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (_onResizeListener != null) {
                        _onResizeListener.onResize();
                    }
                }
            });
        }
    }
}
