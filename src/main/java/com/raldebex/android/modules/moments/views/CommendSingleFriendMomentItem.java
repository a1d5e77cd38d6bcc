/*
 * Builds the feed row that recommends a single friend. The constructor inflates the row and keeps
 * its avatar, name and identity views, and setItemContent stores the CommendSingleFriendMoment and
 * fills those views from its user. Tapping the rl_see_friend area opens a contact detail fragment
 * for that stored user next to the moments fragment and then notifies the listener, so
 * setItemContent must run before that area is clicked.
 */
package com.raldebex.android.modules.moments.views;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldebex.android.R;
import com.raldebex.android.entity.UserInfo;
import com.raldebex.android.modules.contacts.controllers.ContactDetailFragment;
import com.raldebex.android.modules.moments.controllers.BaseMomentAdapter;
import com.raldebex.android.modules.moments.controllers.MomentsFragment;
import com.raldebex.android.modules.moments.models.BaseMoment;
import com.raldebex.android.modules.moments.models.CommendSingleFriendMoment;
import com.raldebex.android.util.FragmentManagerUtil;
import com.raldebex.android.util.ImageLoaderUtil;

public class CommendSingleFriendMomentItem implements MomentItem{
    private View _vRoot;
    private Context _context;
    private int _position;
    private CommendSingleFriendMomentItemListener _commendSingleFriendMomentItemListener;
    /**
     * Set by setItemContent and read by the click handler, which is how a tap knows which user to
     * open.
     */
    private CommendSingleFriendMoment _moment;
    ImageView _ivIcon ;
    TextView _tvName ;
    TextView _tvIdentity ;
    private MomentsFragment _momentsFragment;

    public void setCommendSingleFriendMomentItemListener(CommendSingleFriendMomentItemListener commendSingleFriendMomentItemListener) {
        this._commendSingleFriendMomentItemListener = commendSingleFriendMomentItemListener;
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

    public CommendSingleFriendMomentItem(MomentsFragment momentsFragment){
        this._context = momentsFragment.getContext();
        this._momentsFragment = momentsFragment;
        // Inflated with no parent, once per item object; getItemView returns this same root on
        // every bind.
        _vRoot = LayoutInflater.from(_context).inflate(R.layout.item_moment_commend_single_friend, null);
        _ivIcon = (ImageView) _vRoot.findViewById(R.id.iv_avatar);
        _tvName = (TextView) _vRoot.findViewById(R.id.title);
        _tvIdentity = (TextView) _vRoot.findViewById(R.id.label);

        // Only this area reacts to taps; the rest of the row has no click handler here.
        _vRoot.findViewById(R.id.rl_see_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactDetailFragment contactDetailFragment = new ContactDetailFragment();
                Bundle bundle = new Bundle();
                // The contact detail fragment receives only the user id, under the key uid.
                bundle.putString("uid", _moment.getUserInfo().getId());
                contactDetailFragment.setArguments(bundle);
                FragmentManagerUtil.add(_momentsFragment.getFragmentManager(), R.id.fl_content, _momentsFragment, contactDetailFragment);
                // Called with no null check, so the listener must be set before the area is
                // clicked.
                _commendSingleFriendMomentItemListener.onClickCommendSingleFriendView();
            }
        });
    }

    @Override
    public void setItemContent(BaseMoment baseMoment, BaseMomentAdapter baseMomentAdapter, int position) {
        this._position = position;
        // Overwriting the stored moment means a reused row always opens the user it currently
        // shows. The cast throws ClassCastException for any other moment type.
        _moment = (CommendSingleFriendMoment) baseMoment;
        UserInfo userInfo = _moment.getUserInfo();
        // The avatar is fetched by the user's id rather than by a picture address held on the
        // user.
        ImageLoaderUtil.loadRosterPersonLogoByUid(_ivIcon, userInfo.getId());
        _tvName.setText(userInfo.getName());
        _tvIdentity.setText(userInfo.getSocialIdentity());
    }

    public interface CommendSingleFriendMomentItemListener {
        void onClickCommendSingleFriendView();
    }
}
