/*
 * Binds a chat message that carries a user's uid to a card row. The name comes from the message,
 * while the identity text, badge and avatar come from the adapter's UserInfo lookup for that uid.
 * The constructor resolves the child views once, and each setItemContent call stores the message
 * and position in fields and rewires the card's listeners. A click opens a ContactDetailFragment
 * for the uid. A long click offers deletion, which tells ChatMessageManager, edits the adapter's
 * shared data list in place and then notifies the adapter.
 */
package com.raldebex.android.modules.message.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldebex.android.R;
import com.raldebex.android.entity.UserInfo;
import com.raldebex.android.modules.contacts.controllers.ContactDetailFragment;
import com.raldebex.android.modules.message.ChatMessageManager;
import com.raldebex.android.modules.message.controllers.ChatMessageAdapter;
import com.raldebex.android.modules.message.models.ChatMessage;
import com.raldebex.android.util.FragmentManagerUtil;
import com.raldebex.android.util.ImageLoaderUtil;

public class ChatMessageCardItem implements ChatMessageItem {

    private Context _context;
    private ChatMessage _chatMessage;
    private View _rootView;
    private ImageView _iconImageView;
    private TextView _nameTextView;
    /**
     * Index in the adapter's data list, set on each bind and read by the delete handler at the
     * moment it runs.
     */
    private int _postion;
    private ChatMessageAdapter _adapter;
    private Fragment _fragment;
    private ImageView _vBadgeImageView;
    private TextView _identifyTextView;

    public ChatMessageCardItem(Context context, View rootView, ChatMessageAdapter adapter, Fragment fragment) {
        _rootView = rootView;
        _context = context;
        _iconImageView = (ImageView) rootView.findViewById(R.id.recommend_icon);
        _nameTextView = (TextView) rootView.findViewById(R.id.recommend_name);
        _adapter = adapter;
        _fragment = fragment;
        _vBadgeImageView = (ImageView) rootView.findViewById(R.id.da_v);
        _identifyTextView = (TextView) rootView.findViewById(R.id.recommend_identify);
    }

    @Override
    public int getPosition() {
        return _postion;
    }

    @Override
    public View getItemView() {
        return _rootView;
    }

    @Override
    public void setItemContent(ChatMessage chatMessage, int postion) {
        _postion = postion;
        _chatMessage = chatMessage;
        _nameTextView.setText(chatMessage.getRecommendNickName());
        UserInfo userInfo = _adapter.getUserInfo(_chatMessage.getRecommendUid());
        if (userInfo != null) {
            _identifyTextView.setText(userInfo.getSocialIdentity());
            // The badge shows only when the group value is exactly 4; INVISIBLE keeps its layout
            // space either way.
            if (4 == userInfo.getGroup()) {
                _vBadgeImageView.setVisibility(View.VISIBLE);
            } else {
                _vBadgeImageView.setVisibility(View.INVISIBLE);
            }
            ImageLoaderUtil.loadRosterPersonLogoByAvatarId(_iconImageView, userInfo.getAvatar());
        } else {
            _identifyTextView.setText("");
            _vBadgeImageView.setVisibility(View.INVISIBLE);
            ImageLoaderUtil.loadRosterPersonLogoByUid(_iconImageView, _chatMessage.getRecommendUid());
        }
        // Setting a listener replaces the earlier one, and the handler reads _chatMessage when
        // clicked, so it opens the most recently bound uid.
        _rootView.findViewById(R.id.root_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContactDetailFragment fragment = new ContactDetailFragment();
                // The uid goes in under the key "uid"; the new fragment, the host fragment, its
                // fragment manager and the fl_content container id are all handed to
                // FragmentManagerUtil.add.
                Bundle bundle = new Bundle();
                bundle.putString("uid", _chatMessage.getRecommendUid());
                fragment.setArguments(bundle);
                FragmentManagerUtil.add(_fragment.getFragmentManager(), R.id.fl_content, _fragment, fragment);
            }
        });
        _rootView.findViewById(R.id.root_card).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The dialog has one item, so which is 0 when it is picked; returning true marks
                // the long press as consumed.
                AlertDialog dialog = new AlertDialog.Builder(_context, AlertDialog.THEME_HOLO_LIGHT).setItems(new String[]{"删除"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                if (_chatMessage != null) {
                                    // deleteChatMessage gets true only for the list's last entry,
                                    // e.g. position 4 in a list of 5.
                                    if (_postion == _adapter.getDataList().size() - 1) {
                                        ChatMessageManager.getInstance().deleteChatMessage(_chatMessage, true);
                                    } else {
                                        ChatMessageManager.getInstance().deleteChatMessage(_chatMessage, false);
                                    }
                                    // Removal goes by index, so _postion must still be this
                                    // message's index when the item is picked.
                                    _adapter.getDataList().remove(_postion);
                                    // After the removal, the entry that preceded the deleted one
                                    // sits at _postion - 1. A time tip there is dropped too, but
                                    // only while more than one entry remains and no message of its
                                    // group follows. Example: [tip, A,
                                    // tip, B], deleting B at 3, gives [tip, A]. [tip, A], deleting
                                    // A at 1, leaves [tip].
                                    if (_adapter.getDataList().size() > 1 && _postion >= 1) {
                                        // The _postion >= 1 test keeps this read off index -1 when
                                        // the first entry was deleted.
                                        ChatMessage msg = _adapter.getDataList().get(_postion - 1);
                                        // The size test short-circuits so get(_postion) is skipped
                                        // after a deletion at the tail. Example: [tip, A, B],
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
}
