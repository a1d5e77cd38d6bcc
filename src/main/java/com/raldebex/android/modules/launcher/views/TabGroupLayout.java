package com.raldebex.android.modules.launcher.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.raldebex.android.R;

/**
 * The bottom bar of MainActivity: three tabs, main_tab1_layout to main_tab3_layout.
 */
public class TabGroupLayout extends LinearLayout {
    private static final int[] TABS = {R.id.main_tab1_layout, R.id.main_tab2_layout, R.id.main_tab3_layout};

    public TabGroupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The listener goes to the three tabs, so a click reports the tab's own id.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        for (int id : TABS) {
            findViewById(id).setOnClickListener(l);
        }
    }

    /**
     * Marks the tab at index as selected; its icon and text follow through their selectors.
     */
    public void select(int index) {
        for (int i = 0; i < TABS.length; i++) {
            findViewById(TABS[i]).setSelected(i == index);
        }
    }
}
