/*
 * Binds a recommended-contact card row in the mass-message list. The name comes from the message.
 * The identity text, the da_v badge and the avatar depend on whether the adapter can supply a
 * UserInfo for the recommended uid. Tapping the card opens a ContactDetailFragment for that uid
 * inside the MassMessageFragment's R.id.fl_content container.
 */
package com.raldebex.android.modules.message.views;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldebex.android.R;
import com.raldebex.android.entity.UserInfo;
import com.raldebex.android.modules.contacts.controllers.ContactDetailFragment;
import com.raldebex.android.modules.message.controllers.MassMessageAdapter;
import com.raldebex.android.modules.message.controllers.MassMessageFragment;
import com.raldebex.android.modules.message.models.ChatMessage;
import com.raldebex.android.util.FragmentManagerUtil;
import com.raldebex.android.util.ImageLoaderUtil;

public class MassMessageCardItem implements ChatMessageItem {
    private View _rootView;
    private ChatMessage _chatMessage;
    private TextView _nameTextView;
    private ImageView _iconImageView;
    private MassMessageAdapter adapter;
    private MassMessageFragment massMessageFragment;
    private ImageView _vImageView;
    private TextView _identifyTextView;

    public MassMessageCardItem(Context context, View rootView, MassMessageAdapter adapter, MassMessageFragment massMessageFragment) {
        _rootView = rootView;
        _iconImageView = (ImageView) rootView.findViewById(R.id.iv_avatar);
        _nameTextView = (TextView) rootView.findViewById(R.id.recommend_name);
        this.adapter = adapter;
        this.massMessageFragment = massMessageFragment;
        _vImageView = (ImageView) rootView.findViewById(R.id.da_v);
        _identifyTextView = (TextView) rootView.findViewById(R.id.recommend_identify);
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
        _nameTextView.setText(_chatMessage.getRecommendNickName());
        UserInfo info = adapter.getUserInfo(_chatMessage.getRecommendUid());
        // Both branches set the identity text, the badge and the avatar, so a reused row keeps
        // none of these from its previous message.
        if (null != info) {

            _identifyTextView.setText(info.getSocialIdentity());
            // The da_v badge shows only for group 4; it is hidden as INVISIBLE, so it keeps its
            // space in the layout.
            if (4 == info.getGroup()) {
                _vImageView.setVisibility(View.VISIBLE);
            } else {
                _vImageView.setVisibility(View.INVISIBLE);
            }
            ImageLoaderUtil.loadRosterPersonLogoByAvatarId(_iconImageView, info.getAvatar());
        } else {
            _identifyTextView.setText("");
            _vImageView.setVisibility(View.INVISIBLE);
            ImageLoaderUtil.loadRosterPersonLogoByUid(_iconImageView, _chatMessage.getRecommendUid());

        }
        // A new listener is set on each bind. It reads _chatMessage when clicked, so it opens the
        // uid of the message bound last, passed under the key uid.
        _rootView.findViewById(R.id.root_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContactDetailFragment contactDetailFragment = new ContactDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putString("uid", _chatMessage.getRecommendUid());
                contactDetailFragment.setArguments(bundle);
                FragmentManagerUtil.add(massMessageFragment.getFragmentManager(), R.id.fl_content, massMessageFragment, contactDetailFragment);
            }
        });
    }

    @Override
    public ChatMessage getChatMessage() {
        return _chatMessage;
    }
}
