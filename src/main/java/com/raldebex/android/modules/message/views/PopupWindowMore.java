package com.raldebex.android.modules.message.views;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.raldebex.android.R;

/**
 * 消息页导航栏“+”弹出的菜单：添加好友、发起单聊、发起群聊、群发消息，显示在导航栏下方右侧。
 */
public class PopupWindowMore extends PopupWindow implements View.OnClickListener {

    private final View _anchor;
    private OnClickItemListener _listener;

    public interface OnClickItemListener {
        void onClickAddFriendItem();

        void onClickCreateSingleChatItem();

        void onClickCreateMultiChatItem();

        void onClickSendGroupMessageItem();
    }

    public PopupWindowMore(Activity activity, View anchor) {
        super(LayoutInflater.from(activity).inflate(R.layout.popupwindow_more, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        _anchor = anchor;
        // 菜单项 l1..l4 依次为：添加好友、发起单聊、发起群聊、群发消息
        for (int id : new int[]{R.id.l1, R.id.l2, R.id.l3, R.id.l4}) {
            getContentView().findViewById(id).setOnClickListener(this);
        }
        // 有背景才能点外部关闭
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }

    public void setOnClickItemListener(OnClickItemListener listener) {
        _listener = listener;
    }

    public void showing() {
        showAsDropDown(_anchor, 0, 0, Gravity.END);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (_listener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.l1:
                _listener.onClickAddFriendItem();
                break;
            case R.id.l2:
                _listener.onClickCreateSingleChatItem();
                break;
            case R.id.l3:
                _listener.onClickCreateMultiChatItem();
                break;
            case R.id.l4:
                _listener.onClickSendGroupMessageItem();
                break;
        }
    }
}
