/*
 * Renders an invitation notice row as text. When getDuration() is 1 and the current user is the
 * inviter or among the invited, the sentence is built from uids. Adapter names are used for other
 * users, and a fixed pronoun stands for the current user. Otherwise the message's own invit text
 * is shown as is.
 */
package com.raldebex.android.modules.message.views;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.raldebex.android.R;
import com.raldebex.android.manager.UserManager;
import com.raldebex.android.modules.message.controllers.ChatMessageAdapter;
import com.raldebex.android.modules.message.models.ChatMessage;

import java.util.List;

public class ChatMessageJMGItem implements ChatMessageItem {
    private TextView _contentTextView;
    private View _rootView;
    private ChatMessageAdapter _adapter;
    private ChatMessage chatMessage;

    public ChatMessageJMGItem(Context context, View rootView, ChatMessageAdapter adapter) {
        _rootView = rootView;
        _contentTextView = (TextView) _rootView.findViewById(R.id.tv_content);
        _adapter = adapter;
    }

    @Override
    public int getPosition() {
        return 0;
    }

    @Override
    public View getItemView() {
        return _rootView;
    }

    @Override
    public void setItemContent(ChatMessage chatMessage, int postion) {
        String myUid = UserManager.getInstance().getUser().getUid();
        this.chatMessage = chatMessage;
        if (1 == chatMessage.getDuration() && (chatMessage.getInvit().equals(myUid) || chatMessage.getInvited().contains(myUid))) {
            StringBuilder builder = new StringBuilder();
            if (chatMessage.getInvit().equals(myUid)) {
                builder.append("您");
            } else {
                // Names of other users come from the adapter's getName lookup by uid.
                builder.append(_adapter.getName(chatMessage.getInvit()));
            }
            builder.append("邀请 ");
            // isFirst puts the comma before every name except the first. Example: the inviter is
            // the current user and the invited are [u2, u3], named N2 and N3, giving "您邀请 N2,N3
            // 加入群聊".
            boolean isFirst = true;
            List<String> list = chatMessage.getInvited();
            for (String u : list) {
                if (isFirst) {
                    isFirst = false;
                } else {
                    builder.append(",");
                }
                if (u.equals(myUid)) {
                    builder.append("您");
                } else {
                    builder.append(_adapter.getName(u));
                }
            }
            builder.append(" 加入群聊");
            String content = builder.toString();
            _contentTextView.setText(content);
        }else{
            // Any other case shows getInvitMsg(), so the text is replaced on every bind.
            _contentTextView.setText(chatMessage.getInvitMsg());
        }
    }

    @Override
    public ChatMessage getChatMessage() {
        return chatMessage;
    }
}
