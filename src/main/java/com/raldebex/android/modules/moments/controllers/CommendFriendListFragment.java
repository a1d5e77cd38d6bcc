/*
 * Shows a list of recommended users that arrives as the "user_info_list" argument, under a
 * navigation bar with a fixed title. Tapping a row opens a ContactDetailFragment for that user's
 * ID in the fl_content container. The inner adapter draws each row with an avatar, name, social
 * identity and a badge. The click listener and the adapter read the same list instance, so a row's
 * position is also its index in that list.
 */
package com.raldebex.android.modules.moments.controllers;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raldebex.android.R;
import com.raldebex.android.entity.UserInfo;
import com.raldebex.android.modules.common.controllers.RKHBaseActivity;
import com.raldebex.android.modules.common.views.NavigationBar;
import com.raldebex.android.modules.contacts.controllers.ContactDetailFragment;
import com.raldebex.android.util.FragmentManagerUtil;
import com.raldebex.android.util.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

public class CommendFriendListFragment extends Fragment {

    private ListView _listView;
    private RKHBaseActivity _activity;
    private CommendFriendListAdapter _adapter;
    private List<UserInfo> _dataList;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        _activity = (RKHBaseActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_moment_message_list, container, false);

        initViews(view);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps the fields across configuration changes, while onCreateView
        // still runs again and rebuilds the views and the adapter.
        setRetainInstance(true);
    }

    private void initViews(View view) {
        // The caller must set arguments holding an ArrayList of UserInfo under this key; without
        // arguments this line throws, and another list type fails the cast.
        _dataList = (ArrayList<UserInfo>) getArguments().getSerializable("user_info_list");

        NavigationBar navigationBar = (NavigationBar) view.findViewById(R.id.navigationBar);
        navigationBar.setTitle("推荐好友");



        _listView = (ListView) view.findViewById(R.id.lv_moment_message);

        // The position is used as a direct index into _dataList, which holds only because the
        // adapter wraps this same list and the ListView has no header rows.
        _listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                UserInfo userInfo = _dataList.get(position);
                String uid = userInfo.getId();
                ContactDetailFragment contactDetailFragment = new ContactDetailFragment();
                Bundle args = new Bundle();
                // The user ID is the only data the detail screen receives.
                args.putString("uid",uid);
                contactDetailFragment.setArguments(args);
                FragmentManagerUtil.add(CommendFriendListFragment.this.getFragmentManager(), R.id.fl_content, CommendFriendListFragment.this, contactDetailFragment);

            }
        });

        _adapter = new CommendFriendListAdapter(_activity, _dataList);

        _listView.setAdapter(_adapter);
    }

    private class CommendFriendListAdapter extends BaseAdapter {
        private Context mContext;

        private List<UserInfo> list = null;

        public CommendFriendListAdapter(Context context, List<UserInfo> list) {
            this.mContext = context;
            this.list = list;
        }

        /**
         * Replaces only the adapter's reference; the fragment's click listener still reads
         * _dataList, so a caller must keep both pointing at the same list for positions to match.
         */
        public void updateListView(List<UserInfo> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.list.size();
        }

        @Override
        public UserInfo getItem(int position) {
            return this.list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The ID is just the position, so IDs are not stable when the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A row is inflated and its child views looked up only when no recycled view is
            // offered; the ViewHolder stored in the tag lets recycled rows skip findViewById.
            if (convertView == null) {
                viewHolder = new ViewHolder();

                convertView = LayoutInflater.from(this.mContext).inflate(R.layout.item_commend_friend_list, null);
                viewHolder.ivIcon = ((ImageView) convertView
                        .findViewById(R.id.iv_avatar));
                viewHolder.tvName = ((TextView) convertView
                        .findViewById(R.id.title));
                viewHolder.tvIdentity = ((TextView) convertView
                        .findViewById(R.id.label));
                viewHolder.ivLevel = ((ImageView) convertView.findViewById(R.id.iv_v));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            UserInfo userInfo = this.list.get(position);

            // The avatar is loaded from the user ID, not from a field of UserInfo.
            ImageLoaderUtil.loadRosterPersonLogoByUid(viewHolder.ivIcon, userInfo.getId());

            viewHolder.tvName.setText(userInfo.getName());

            viewHolder.tvIdentity.setText(userInfo.getSocialIdentity());

            // Both branches set visibility because a recycled row keeps the badge state of the
            // user it showed before; only group 4 shows the badge.
            if (userInfo.getGroup() == 4) {
                viewHolder.ivLevel.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ivLevel.setVisibility(View.GONE);
            }

            return convertView;
        }

        class ViewHolder {
            ImageView ivIcon;
            ImageView ivLevel;
            TextView tvIdentity;
            TextView tvName;
        }
    }
}
