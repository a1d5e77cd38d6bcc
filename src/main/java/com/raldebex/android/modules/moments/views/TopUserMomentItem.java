/*
 * Shows the header row of a user's moments list, with that user's avatar and name. The layout is
 * inflated once in the constructor, and its two views are filled again on each setItemContent
 * call.
 */
package com.raldebex.android.modules.moments.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldebex.android.R;
import com.raldebex.android.modules.moments.controllers.BaseMomentAdapter;
import com.raldebex.android.modules.moments.controllers.UserMomentsFragment;
import com.raldebex.android.modules.moments.models.BaseMoment;
import com.raldebex.android.modules.moments.models.TopUserMoment;
import com.raldebex.android.util.ImageLoaderUtil;

public class TopUserMomentItem implements MomentItem{

    private Context _context;
    private View _vRoot;

    private UserMomentsFragment _userMomentsFragment;

    private ImageView _ivSenderAvatar;
    private TextView _tvSenderName;

    /**
     * The last position passed to setItemContent, returned by getPosition.
     */
    private int _position;

    public TopUserMomentItem(UserMomentsFragment userMomentsFragment) {
        this._context = userMomentsFragment.getContext();
        this._userMomentsFragment = userMomentsFragment;
        _vRoot = LayoutInflater.from(_context).inflate(R.layout.item_top_user_moment, null);

        _ivSenderAvatar = (ImageView) _vRoot.findViewById(R.id.iv_sender_avatar);
        _tvSenderName = (TextView) _vRoot.findViewById(R.id.tv_sender_name);
    }

    @Override
    public int getPosition() {
        return _position;
    }

    @Override
    public View getItemView() {
        return _vRoot;
    }

    @Override
    public BaseMoment getBaseMoment() {
        return null;
    }

    @Override
    public void setItemContent(BaseMoment baseMoment, BaseMomentAdapter adapter, int position) {
        this._position = position;
        TopUserMoment topUserMoment = (TopUserMoment) baseMoment;
        final String userId = topUserMoment.getUserId();
        if (!adapter.isScrolling()){
            ImageLoaderUtil.loadRosterPersonLogoByAvatarId(_ivSenderAvatar, userId);
        }
        _tvSenderName.setText(topUserMoment.getName());
    }
}
