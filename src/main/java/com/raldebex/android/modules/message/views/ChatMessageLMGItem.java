/*
 * Renders a member-change notice row as text chosen by getSceneType(). Scene 11 shows the sender's
 * name with a fixed suffix. Scene 12 builds a sentence naming the sender and every uid in
 * getKickUids(), and 13 shows a fixed line. Any other value clears the text. Names come from the
 * adapter's getName, and the current user appears as a fixed pronoun instead.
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

public class ChatMessageLMGItem implements ChatMessageItem {
    private TextView _contentTextView;
    private View _rootView;
    private ChatMessage chatMessage;
    private ChatMessageAdapter adapter;

    public ChatMessageLMGItem(Context context, View rootView, ChatMessageAdapter adapter) {
        _rootView = rootView;
        _contentTextView = (TextView) _rootView.findViewById(R.id.tv_content);
        this.adapter = adapter;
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
        this.chatMessage = chatMessage;
        String myUid = UserManager.getInstance().getUser().getUid();
        if (11 == chatMessage.getSceneType()) {
            // Scene 11 uses only the sender uid, with no pronoun substitution for the current
            // user.
            String name = adapter.getName(chatMessage.getSuid());
            _contentTextView.setText(name + "离开了");
        } else if (12 == chatMessage.getSceneType()) {
            List<String> list = chatMessage.getKickUids();
            StringBuilder builder = new StringBuilder();
            if (chatMessage.getSuid().equals(UserManager.getInstance().getUser().getUid())) {
                builder.append("您");
            } else {
                builder.append(adapter.getName(chatMessage.getSuid()));
            }
            builder.append("将");
            // isfirst places "、" before every kicked name but the first. Example: sender named A
            // and kick list [current user, u2 named B] give "A将您、B移出了群聊".
            boolean isfirst = true;
            for (String u : list) {
                if (isfirst) {
                    isfirst = false;
                } else {
                    builder.append("、");
                }
                if (u.equals(myUid)) {
                    builder.append("您");
                } else {
                    builder.append(adapter.getName(u));
                }
            }
            builder.append("移出了群聊");
            _contentTextView.setText(builder.toString());
        }else if(13 == chatMessage.getSceneType()){
            _contentTextView.setText("该群已解散");
        }else{
            // Clearing the text keeps an earlier bind's notice from showing for an unhandled scene
            // type.
            _contentTextView.setText("");
        }
    }

    @Override
    public ChatMessage getChatMessage() {
        return chatMessage;
    }
}
