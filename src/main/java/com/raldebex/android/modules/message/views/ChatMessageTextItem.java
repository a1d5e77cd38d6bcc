/*
 * Binds a text chat message to a row. Non-empty content is passed through EmojiUtil.parseMsgFace
 * into a SpannableString shown with LongClickLinkMovementMethod, and empty content clears the
 * text. A long click opens a two-item dialog. Item 0 copies the content to the system clipboard
 * through copyClipboard. Item 1 deletes the message, telling ChatMessageManager, editing the
 * adapter's shared data list in place and notifying the adapter.
 */
package com.raldebex.android.modules.message.views;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldebex.android.R;
import com.raldebex.android.modules.common.emoji_input.EmojiRes;
import com.raldebex.android.modules.common.emoji_input.EmojiUtil;
import com.raldebex.android.modules.message.ChatMessageManager;
import com.raldebex.android.modules.message.controllers.ChatMessageAdapter;
import com.raldebex.android.modules.message.models.ChatMessage;
import com.raldebex.android.modules.message.widget.LongClickLinkMovementMethod;
import com.raldebex.android.modules.message.widget.NoLineClickSpan;

import common.android.lib.util.Print;

public class ChatMessageTextItem implements ChatMessageItem {
    private Context _context;

    private ImageView _avatarImageView;
    private TextView _contentTextView;
    private View _rootView;
    private ChatMessage _chatMessage;
    /**
     * Index in the adapter's data list, set on each bind and read by the delete handler at the
     * moment it runs.
     */
    private int _postion;
    private ChatMessageAdapter _adapter;

    public ChatMessageTextItem(Context context, View rootView, ChatMessageAdapter adapter) {
        _context = context;
        _rootView = rootView;
        _adapter = adapter;
        _avatarImageView = (ImageView) _rootView.findViewById(R.id.iv_avatar);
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
    public void setItemContent(ChatMessage chatMessage, int postion) {
        _chatMessage = chatMessage;
        _postion = postion;
        String content = chatMessage.getContent();
        // TextUtils.isEmpty treats null and "" alike, so either one clears the view instead of
        // being parsed.
        if (!TextUtils.isEmpty(content)) {
            SpannableString spanableInfo = new SpannableString(EmojiUtil.parseMsgFace(_context, chatMessage.getContent(), 0, 3, EmojiRes.SMALL_EMOJI_IDS, _context.getResources().getStringArray(R.array.image_face_arr)));
            // Set only on this path; the empty branch leaves whatever movement method the view
            // already has.
            _contentTextView.setMovementMethod(LongClickLinkMovementMethod.getInstance());
            new NoLineClickSpan(spanableInfo);
            _contentTextView.setText(spanableInfo);
        } else {
            _contentTextView.setText("");
        }
        // The handler reads _chatMessage and _postion when the dialog item is picked, so it acts
        // on the most recent bind.
        _contentTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialog dialog = new AlertDialog.Builder(_context, AlertDialog.THEME_HOLO_LIGHT).setItems(new String[]{"复制", "删除"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The order of the items array fixes the cases: index 0 copies, index 1
                        // deletes.
                        switch (which) {
                            case 0:
                                if (_chatMessage != null) {
                                    String content = _chatMessage.getContent();
                                    // Null or empty content becomes "", which copyClipboard only
                                    // logs a warning for.
                                    copyClipboard(TextUtils.isEmpty(content) ? "" : content);
                                }
                                break;
                            case 1:
                                if (_chatMessage != null) {
                                    // deleteChatMessage gets true only when the deleted entry is
                                    // the list's last one.
                                    if (_postion == _adapter.getDataList().size() - 1) {
                                        ChatMessageManager.getInstance().deleteChatMessage(_chatMessage, true);
                                    } else {
                                        ChatMessageManager.getInstance().deleteChatMessage(_chatMessage, false);
                                    }
                                    // Removal goes by index, so _postion must still be this
                                    // message's index when the item is picked.
                                    _adapter.getDataList().remove(_postion);
                                    // A time tip just before the deleted message is removed too
                                    // when no message of its group follows, unless one entry would
                                    // remain. Example: [tip, A, tip, B], deleting A at 1, ends as
                                    // [tip, B].
                                    if (_adapter.getDataList().size() > 1 && _postion >= 1) {
                                        // The _postion >= 1 test keeps this read off index -1
                                        // after the first entry is deleted.
                                        ChatMessage msg = _adapter.getDataList().get(_postion - 1);
                                        // The short-circuit stops get(_postion) from running past
                                        // the end after a tail deletion. Example: [tip, A, B],
                                        // deleting A at 1, leaves [tip, B]; B is not a tip, so
                                        // groupEmpty is false and the tip stays.
                                        boolean groupEmpty = _postion >= _adapter.getDataList().size()
                                                || ChatMessage.ChatMessageType.TIME_TIP == _adapter.getDataList().get(_postion).getMessageType();
                                        if (ChatMessage.ChatMessageType.TIME_TIP == msg.getMessageType() && groupEmpty) {
                                            _adapter.getDataList().remove(_postion - 1);
                                        }
                                    }
                                    _adapter.notifyDataSetChanged();
                                }
                                break;
                        }
                    }
                }).create();
                dialog.show();
                return true;
            }
        });
    }

    @Override
    public ChatMessage getChatMessage() {
        return _chatMessage;
    }

    /**
     * Copies text to the system clipboard, or logs a warning and copies nothing when the text is
     * null or empty.
     */
    private void copyClipboard(String content) {
        if (TextUtils.isEmpty(content)) {
            Print.w("SystemIntent", "copyClipboard content was null!");
        } else {
            ClipboardManager clipboardManager = (ClipboardManager) _context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            // Both the clip label and its text are the trimmed content, so whitespace-only content
            // is copied as an empty string.
            ClipData clip = ClipData.newPlainText(content.trim(), content.trim());
            clipboardManager.setPrimaryClip(clip);
        }
    }
}
