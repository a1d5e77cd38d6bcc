/*
 * Binds a time-separator row: each setItemContent call stores the message and shows the text that
 * DateUtils.getMmsTimeTip builds from its receive time.
 */
package com.raldebex.android.modules.message.views;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.raldebex.android.R;
import com.raldebex.android.modules.message.controllers.ChatMessageAdapter;
import com.raldebex.android.modules.message.models.ChatMessage;
import com.raldebex.android.util.DateUtils;

/**
 * The row view passed in must contain a TextView with id tv_content, which the constructor looks
 * up once and every bind then reuses.
 */
public class ChatMessageTimTipItem implements ChatMessageItem {
    private ChatMessage chatMessage;
    private ChatMessageAdapter adapter;
    private View _rootView;
    private TextView _contentTextView;

    public ChatMessageTimTipItem(Context context, View rootView, ChatMessageAdapter adapter) {
        _rootView = rootView;
        _contentTextView = (TextView) _rootView.findViewById(R.id.tv_content);
        this.adapter = adapter;
    }

    @Override
    public int getPosition() {
        // Returns 0 whatever row is bound, because setItemContent does not keep the position it
        // receives.
        return 0;
    }

    @Override
    public View getItemView() {
        return _rootView;
    }

    @Override
    public void setItemContent(final ChatMessage chatMessage, int postion) {
        this.chatMessage = chatMessage;
        // The text is rebuilt on every bind, so a reused row shows the time of the message bound
        // last.
        _contentTextView.setText(DateUtils.getMmsTimeTip(chatMessage.getReciveTime()));
    }

    @Override
    public ChatMessage getChatMessage() {
        return chatMessage;
    }
}
