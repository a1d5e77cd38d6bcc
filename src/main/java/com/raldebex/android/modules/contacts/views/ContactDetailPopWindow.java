package com.raldebex.android.modules.contacts.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.raldebex.android.R;
import com.raldebex.android.util.DensityUtil;

/**
 * Drop-down menu under the navigation bar, one row per title. A tap closes the menu and reports
 * the row's index in titles.
 */
public class ContactDetailPopWindow extends PopupWindow {

    private View anchor;
    private OnClickItemListener listener;

    public ContactDetailPopWindow(Context context, View anchor, String[] titles) {
        super(context);
        this.anchor = anchor;
        LinearLayout menu = new LinearLayout(context);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setBackgroundResource(R.drawable.bg_popupwindow);
        for (int i = 0; i < titles.length; i++) {
            TextView item = (TextView) LayoutInflater.from(context).inflate(R.layout.item_popupwindow_menu, menu, false);
            item.setText(titles[i]);
            final int position = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (listener != null) {
                        listener.onClick(position);
                    }
                }
            });
            menu.addView(item);
        }
        setContentView(menu);
        setWidth(DensityUtil.dip2px(context, 150));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setOnClickItemListener(OnClickItemListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the menu at the right end of the anchor, just below it.
     */
    public void showing() {
        showAsDropDown(anchor, anchor.getWidth() - getWidth(), 0);
    }

    public interface OnClickItemListener {
        void onClick(int position);
    }
}
