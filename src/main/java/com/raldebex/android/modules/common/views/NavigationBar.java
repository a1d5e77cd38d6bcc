package com.raldebex.android.modules.common.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldebex.android.R;

/**
 * Title bar of the screens: a back button (it acts as the system back key), views added on the
 * left and on the right, and a centred title.
 */
public class NavigationBar extends RelativeLayout {
    private View _back;
    private LinearLayout _left, _right;
    private TextView _title;

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.navigation_bar, this);
        setBackgroundResource(R.color.navigation_title_bar_color);
        _back = findViewById(R.id.navigation_tite_bar_back);
        _left = (LinearLayout) findViewById(R.id.navigation_bar_left);
        _right = (LinearLayout) findViewById(R.id.navigation_bar_right);
        _title = (TextView) findViewById(R.id.navigation_bar_title);
        _back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).onBackPressed();
            }
        });
    }

    public void setTitle(String title) {
        _title.setText(title);
    }

    public void setNavigationBarBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    public View getBackBackButton() {
        return _back;
    }

    public void hideBackButton() {
        _back.setVisibility(View.GONE);
    }

    public void addLeftView(View view) {
        _left.addView(view);
    }

    public void addRightView(View view) {
        _right.addView(view);
    }
}
