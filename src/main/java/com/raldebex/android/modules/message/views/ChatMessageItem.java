/*
 * Contract of the chat row classes: setItemContent binds a message and index; getters return view,
 * index and message.
 */
package com.raldebex.android.modules.message.views;

import android.view.View;

import com.raldebex.android.modules.message.models.ChatMessage;

public interface ChatMessageItem {

    public int getPosition();

    public View getItemView();

    public void setItemContent(ChatMessage chatMessage, int postion);

    public ChatMessage getChatMessage();
}
