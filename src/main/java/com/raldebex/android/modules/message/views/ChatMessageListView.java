package com.raldebex.android.modules.message.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 聊天消息列表：用户把列表滑到顶部（或在顶部继续下拉）松手后，通知监听者加载更早的消息。
 */
public class ChatMessageListView extends ListView implements AbsListView.OnScrollListener {

    private ChatContentListViewListener _listener;

    public interface ChatContentListViewListener {
        void chatContentListViewOnTopLoad();
    }

    public ChatMessageListView(Context context) {
        this(context, null);
    }

    public ChatMessageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setListener(ChatContentListViewListener listener) {
        _listener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 滚动停下时第一行完整可见，即到了顶部
        if (scrollState == SCROLL_STATE_IDLE && _listener != null && getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop())) {
            _listener.chatContentListViewOnTopLoad();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
