/*
 * Builds the feed row that recommends several friends at once. The constructor inflates the row
 * and wires a click on the whole row, and setItemContent fills the horizontal friend strip from a
 * CommendMultiFriendMoment. A click reads the users back out of that strip, opens a friend list
 * fragment with them next to the moments fragment, then tells the listener set through
 * setCommendMultiFriendMomentItemListener.
 */
package com.raldebex.android.modules.moments.views;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.raldebex.android.R;
import com.raldebex.android.entity.UserInfo;
import com.raldebex.android.modules.moments.controllers.BaseMomentAdapter;
import com.raldebex.android.modules.moments.controllers.CommendFriendListFragment;
import com.raldebex.android.modules.moments.controllers.MomentsFragment;
import com.raldebex.android.modules.moments.models.BaseMoment;
import com.raldebex.android.modules.moments.models.CommendMultiFriendMoment;
import com.raldebex.android.util.FragmentManagerUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommendMultiFriendMomentItem implements MomentItem {
    private View _vRoot;
    private Context _context;
    private int _position;
    private CommendMultiFriendMomentItemListener _commendMultiFriendMomentItemListener;
    HorizontalCommendFriendsView _horizontalCommendFriendsView;
    private MomentsFragment _momentsFragment;

    @Override
    public int getPosition() {
        return _position;
    }

    public void setCommendMultiFriendMomentItemListener(CommendMultiFriendMomentItemListener commendMultiFriendMomentItemListener) {
        this._commendMultiFriendMomentItemListener = commendMultiFriendMomentItemListener;
    }

    @Override
    public View getItemView() {
        return _vRoot;
    }

    @Override
    public BaseMoment getBaseMoment() {
        return null;
    }

    public CommendMultiFriendMomentItem(MomentsFragment momentsFragment){
        this._context = momentsFragment.getContext();
        this._momentsFragment = momentsFragment;
        // Inflated with no parent, once per item object, so the same root view is returned by
        // getItemView for every later bind.
        _vRoot = LayoutInflater.from(_context).inflate(R.layout.item_moment_commend_multi_friend, null);
        _horizontalCommendFriendsView = (HorizontalCommendFriendsView) _vRoot.findViewById(R.id.horizontal_commend_friend);
        _vRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list comes from the strip rather than from a stored moment, so it reflects
                // whatever the earlier setItemContent calls put there.
                List<UserInfo> userInfoList = _horizontalCommendFriendsView.getDataList();
                CommendFriendListFragment commendFriendListFragment = new CommendFriendListFragment();
                Bundle bundle = new Bundle();
                // The cast to Serializable needs the list returned by the strip to be
                // serializable, as an ArrayList is; any other list type throws ClassCastException
                // here.
                bundle.putSerializable("user_info_list", (Serializable) userInfoList);
                commendFriendListFragment.setArguments(bundle);
                // The new fragment goes into the fl_content container through the moments
                // fragment's own fragment manager, with the moments fragment passed alongside.
                FragmentManagerUtil.add(_momentsFragment.getFragmentManager(), R.id.fl_content, _momentsFragment, commendFriendListFragment);
                // Called with no null check, so the listener must be set before the row can be
                // clicked.
                _commendMultiFriendMomentItemListener.onClickCommendMultiFriendView();
            }
        });
    }

    @Override
    public void setItemContent(BaseMoment baseMoment, BaseMomentAdapter baseMomentAdapter, int position) {
        this._position = position;
        // The caller must pass a CommendMultiFriendMoment, and the raw ArrayList cast on the next
        // line also requires getUserInfoList to return an ArrayList, or a ClassCastException
        // follows.
        CommendMultiFriendMoment commendMultiFriendMoment = (CommendMultiFriendMoment) baseMoment;
        _horizontalCommendFriendsView.addFriendList((ArrayList) commendMultiFriendMoment.getUserInfoList());
    }

    public interface CommendMultiFriendMomentItemListener {
        void onClickCommendMultiFriendView();
    }
}
