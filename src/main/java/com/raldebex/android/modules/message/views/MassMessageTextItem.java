/*
 * Renders a text chat message into one TextView. Emoji codes in the text are turned into images,
 * and web addresses are made tappable by NoLineClickSpan. Bound rows can be rebound with different
 * messages.
 */
package com.raldebex.android.modules.message.views;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.raldebex.android.R;
import com.raldebex.android.modules.common.emoji_input.EmojiRes;
import com.raldebex.android.modules.common.emoji_input.EmojiUtil;
import com.raldebex.android.modules.message.models.ChatMessage;
import com.raldebex.android.modules.message.widget.NoLineClickSpan;

public class MassMessageTextItem implements ChatMessageItem {
    private View _rootView;
    private TextView _contentTextView;
    private ChatMessage chatMessage;
    private Context _context;

    public MassMessageTextItem(Context context, View rootView) {
        _context = context;
        _rootView = rootView;
        _contentTextView = (TextView) _rootView.findViewById(R.id.tv_content);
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
    public void setItemContent(ChatMessage message, int postion) {
        chatMessage = message;
        String content = chatMessage.getContent();
        // Null or empty content clears the view, so a reused row does not keep the previous
        // message's text.
        if (!TextUtils.isEmpty(content)) {
            SpannableString spanableInfo = new SpannableString(
                    EmojiUtil.parseMsgFace(_context,
                            chatMessage.getContent(), 0, 3, EmojiRes.SMALL_EMOJI_IDS, _context.getResources().getStringArray(R.array.image_face_arr)));
            // 构造时为文本中的链接设置点击span
            new NoLineClickSpan(spanableInfo);
            // Without LinkMovementMethod the TextView does not pass touches to its ClickableSpans,
            // so links would not respond.
            _contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
            _contentTextView.setText(spanableInfo);
        } else {
            _contentTextView.setText("");
        }
    }
    @Override
    public ChatMessage getChatMessage() {
        return chatMessage;
    }
}
