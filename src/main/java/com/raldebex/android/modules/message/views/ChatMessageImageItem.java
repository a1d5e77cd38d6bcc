/*
 * Binds an image chat message to a row. The picture is loaded from a download URL built from the
 * file id when the direction is 1, and otherwise from the local file path. A click goes to the
 * listener supplied to the constructor, and the message is attached to the image view as its tag.
 * A long click offers deletion, which tells ChatMessageManager, edits the adapter's shared data
 * list in place and then notifies the adapter.
 */
package com.raldebex.android.modules.message.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.raldebex.android.R;
import com.raldebex.android.modules.message.ChatMessageManager;
import com.raldebex.android.modules.message.controllers.ChatMessageAdapter;
import com.raldebex.android.modules.message.models.ChatMessage;
import com.raldebex.android.util.ImageLoaderUtil;

import java.io.File;

public class ChatMessageImageItem implements ChatMessageItem {

    private ImageView _avatarImageView;
    private ImageView _imageTextView;
    private View _rootView;
    private View.OnClickListener listener;
    private Context _context;
    private ChatMessage _chatMessage;
    /**
     * Index in the adapter's data list, set on each bind and read by the delete handler at the
     * moment it runs.
     */
    private int _postion;
    private ChatMessageAdapter _adapter;

    public ChatMessageImageItem(Context context, View rootView, View.OnClickListener listener, ChatMessageAdapter adapter) {
        _adapter = adapter;
        _context = context;
        _rootView = rootView;
        _avatarImageView = (ImageView) _rootView.findViewById(R.id.iv_avatar);
        _imageTextView = (ImageView) _rootView.findViewById(R.id.iv_image);
        this.listener = listener;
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
        if (1 == chatMessage.getDirection()) {
            ImageLoaderUtil.loadImage(_imageTextView, "http://files.example/index.php/api/act/download?id=" + chatMessage.getFileId(), R.drawable.ic_launcher);
        } else {
            // Uri.fromFile turns the local path into a file URI string for the loader.
            ImageLoaderUtil.loadImage(_imageTextView, Uri.fromFile(new File(chatMessage.getFilePath())).toString(), R.drawable.ic_launcher);
        }
        // The same listener object is set on every bind, and the tag carries the currently bound
        // message alongside it.
        _imageTextView.setOnClickListener(listener);
        _imageTextView.setTag(chatMessage);

        _imageTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialog dialog = new AlertDialog.Builder(_context, AlertDialog.THEME_HOLO_LIGHT).setItems(new String[]{"删除"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                if (_chatMessage != null) {
                                    // The true flag goes to deleteChatMessage only for the list's
                                    // last entry.
                                    if (_postion == _adapter.getDataList().size() - 1) {
                                        ChatMessageManager.getInstance().deleteChatMessage(_chatMessage, true);
                                    } else {
                                        ChatMessageManager.getInstance().deleteChatMessage(_chatMessage, false);
                                    }
                                    // Removes by the stored index, which must still be this
                                    // message's position when the dialog item is picked.
                                    _adapter.getDataList().remove(_postion);
                                    // A time tip directly before the deleted message is removed
                                    // too when no message of its group follows, unless only one
                                    // entry remains. Example: [tip, A, tip,
                                    // B], deleting A at 1, becomes [tip, tip, B] and then [tip,
                                    // B].
                                    if (_adapter.getDataList().size() > 1 && _postion >= 1) {
                                        // The _postion >= 1 test keeps this read off index -1. The
                                        // size test on the next line stops get(_postion) from
                                        // running past the end after a deletion at the tail.
                                        ChatMessage msg = _adapter.getDataList().get(_postion - 1);
                                        boolean groupEmpty = _postion >= _adapter.getDataList().size()
                                                || ChatMessage.ChatMessageType.TIME_TIP == _adapter.getDataList().get(_postion).getMessageType();
                                        if (ChatMessage.ChatMessageType.TIME_TIP == msg.getMessageType() && groupEmpty) {
                                            _adapter.getDataList().remove(_postion - 1);
                                        }
                                    }
                                    // The adapter is notified once, after all removals.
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
}
