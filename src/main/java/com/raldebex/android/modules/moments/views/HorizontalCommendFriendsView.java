/*
 * Shows friends as a horizontal row of avatar-and-name cells, and hides itself whenever it holds
 * no friends. _dataList and the child rows of _llContacts are kept in step. Each added friend
 * inflates one cell whose icon is tagged with that UserInfo, and removeContacts finds the cell
 * through that tag. addFriendList replaces the whole set, while addFriend and removeContacts
 * change one entry at a time.
 */
package com.raldebex.android.modules.moments.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldebex.android.R;
import com.raldebex.android.entity.UserInfo;
import com.raldebex.android.util.ImageLoaderUtil;

import java.util.ArrayList;

public class HorizontalCommendFriendsView extends LinearLayout
{
	private Context _context = null;
	private LinearLayout _llContacts = null;
	/**
	 * Holds the friends in the same order as the cells in _llContacts.
	 */
	private ArrayList<UserInfo> _dataList = new ArrayList<UserInfo>();

	public HorizontalCommendFriendsView(Context context)
	{
		super(context);
		init(context);
	}

	public HorizontalCommendFriendsView(Context context, AttributeSet attrs)
	{
		super(context, attrs, 0);
		init(context);
	}

	/**
	 * Returns the live list, so a caller that changes it alters the data without changing the
	 * cells.
	 */
	public ArrayList<UserInfo> getDataList()
	{
		return _dataList;
	}

	/**
	 * Copies the input, so later changes to the caller's list have no effect here, then rebuilds
	 * every cell; an empty input leaves the view GONE.
	 */
	public void addFriendList(ArrayList<UserInfo> dataList)
	{
		_dataList = new ArrayList<UserInfo>(dataList);
		_llContacts.removeAllViews();

		for (int i = 0; i < _dataList.size(); i++)
		{
			UserInfo friend = _dataList.get(i);
			if (getVisibility() == View.GONE)
			{
				setVisibility(View.VISIBLE);
			}

			View view = LayoutInflater.from(_context).inflate(R.layout.item_commend_multi_friend_avatar, null);
			ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
			TextView tvName = (TextView) view.findViewById(R.id.tv_name);

			ivIcon.setTag(friend);
			ImageLoaderUtil.loadRosterPersonLogoByAvatarId(ivIcon, friend.getAvatar());
			tvName.setText(friend.getName());
			_llContacts.addView(view);
		}

		if (_dataList.size() == 0)
		{
			setVisibility(View.GONE);
		}
	}

	/**
	 * Inflates the strip with no parent and adds it filling this view; the view starts GONE until
	 * the first friend arrives.
	 */
	private void init(Context context)
	{
		_context = context;
		View rooView = LayoutInflater.from(_context).inflate(R.layout.view_horizontal_commend_friends, null);
		_llContacts = (LinearLayout) rooView.findViewById(R.id.ll_cotacts);
		setVisibility(View.GONE);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		this.addView(rooView, p);
	}

	/**
	 * Does not check for duplicates, so adding the same friend twice gives two cells and two list
	 * entries.
	 */
	public void addFriend(UserInfo friend)
	{
		if (getVisibility() == View.GONE)
		{
			setVisibility(View.VISIBLE);
		}

		View view = LayoutInflater.from(_context).inflate(R.layout.item_commend_multi_friend_avatar, null);
		ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
		TextView tvName = (TextView) view.findViewById(R.id.tv_name);

		ivIcon.setTag(friend);
		ImageLoaderUtil.loadRosterPersonLogoByAvatarId(ivIcon, friend.getAvatar());
		tvName.setText(friend.getName());
		ImageLoaderUtil.loadRosterPersonLogoByAvatarId(ivIcon, friend.getAvatar());
		_llContacts.addView(view);

		_dataList.add(friend);
	}

	/**
	 * Removes only the first child whose icon tag equals friend, along with that friend's data entry.
	 * With no match, only the empty-list check runs.
	 */
	public void removeContacts(UserInfo friend)
	{
		int subViewsCount = _llContacts.getChildCount();
		for (int i = 0; i < subViewsCount; i++)
		{
			View view = _llContacts.getChildAt(i);
			Object object = view.findViewById(R.id.iv_icon).getTag();
			if (object != null && object instanceof UserInfo)
			{
				UserInfo info = (UserInfo) object;
				if (info.equals(friend))
				{
					_llContacts.removeView(view);
					_dataList.remove(friend);
					break;
				}
			}
		}

		if (_dataList.size() == 0)
		{
			setVisibility(View.GONE);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:

			break;
		}
		return false;
	}
}
