/*
 * Binds a location chat message to a row, showing title and address text plus an image. The image
 * is loaded from a download URL built from the file id when the direction is 1, and otherwise from
 * the local file path. Clicking the image starts ShowLocationActivity with the title and
 * coordinates as extras. Long-clicking offers deletion, which tells ChatMessageManager, edits the
 * adapter's shared data list in place, may drop a time tip left without messages, and notifies the
 * adapter.
 */
package com.raldebex.android.modules.message.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldebex.android.R;
import com.raldebex.android.modules.location.ShowLocationActivity;
import com.raldebex.android.modules.message.ChatMessageManager;
import com.raldebex.android.modules.message.controllers.ChatMessageAdapter;
import com.raldebex.android.modules.message.models.ChatMessage;
import com.raldebex.android.util.ImageLoaderUtil;

import java.io.File;

public class ChatMessageLocationItem implements ChatMessageItem {
    private Context _context;
    private ImageView _avatarImageView;
    private ImageView _imageTextView;
    private View _rootView;
    private ChatMessage _chatMessage;
    /**
     * Index in the adapter's data list, stored on each bind and read by the delete handler at the
     * moment it runs.
     */
    private int _postion;
    private ChatMessageAdapter _adapter;
    private TextView title;
    private TextView address;

    public ChatMessageLocationItem(Context context, View rootView, ChatMessageAdapter adapter) {
        _context = context;
        _rootView = rootView;
        _adapter = adapter;
        _avatarImageView = (ImageView) _rootView.findViewById(R.id.iv_avatar);
        _imageTextView = (ImageView) _rootView.findViewById(R.id.iv_image);
        title = (TextView) _rootView.findViewById(R.id.title);
        address = (TextView) _rootView.findViewById(R.id.address);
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
        title.setText(chatMessage.getLocationTitle());
        address.setText(chatMessage.getAddress());
        if (1 == chatMessage.getDirection()) {
            // The file id is appended to the download URL as the id query value.
            ImageLoaderUtil.loadImage(_imageTextView, "http://files.example/index.php/api/act/download?id=" + chatMessage.getFileId(), R.drawable.ic_launcher);
        } else {
            ImageLoaderUtil.loadImage(_imageTextView, Uri.fromFile(new File(chatMessage.getFilePath())).toString(), R.drawable.ic_launcher);
        }
        // The listener reads _chatMessage when clicked, so after a rebind it opens the newly bound
        // location.
        _imageTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(_context, ShowLocationActivity.class);
                // The "address" extra carries getLocationTitle(), not getAddress(); the
                // coordinates go under "latitude" and "longitude".
                intent.putExtra("address", _chatMessage.getLocationTitle());
                intent.putExtra("latitude", _chatMessage.getLatitude());
                intent.putExtra("longitude", _chatMessage.getLongitude());
                _context.startActivity(intent);
            }
        });
        _imageTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The dialog has one item, so which is 0 when it is picked; returning true
                // consumes the long press.
                AlertDialog dialog = new AlertDialog.Builder(_context, AlertDialog.THEME_HOLO_LIGHT).setItems(new String[]{"删除"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                if (_chatMessage != null) {
                                    // deleteChatMessage gets true only for the list's last entry,
                                    // e.g. position 2 in a list of 3.
                                    if (_postion == _adapter.getDataList().size() - 1) {
                                        ChatMessageManager.getInstance().deleteChatMessage(_chatMessage, true);
                                    } else {
                                        ChatMessageManager.getInstance().deleteChatMessage(_chatMessage, false);
                                    }
                                    // Removal goes by index, not by object, so the stored index
                                    // must still match this message when the item is picked.
                                    _adapter.getDataList().remove(_postion);
                                    // The entry before the deleted one is now at _postion - 1. A
                                    // time tip there goes too while more than one entry remains,
                                    // when no message of its group follows.
                                    // Example: [tip, A, tip, B], deleting B, gives [tip, A]. [tip,
                                    // A], deleting A, leaves [tip].
                                    if (_adapter.getDataList().size() > 1 && _postion >= 1) {
                                        // The _postion >= 1 test keeps this read off index -1 when
                                        // the first entry was deleted.
                                        ChatMessage msg = _adapter.getDataList().get(_postion - 1);
                                        // The size test short-circuits so get(_postion) is skipped
                                        // after a deletion at the tail. Example: [tip, A, B],
                                        // deleting A at 1, leaves [tip, B]; B is not a tip, so the
                                        // tip stays.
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
}
