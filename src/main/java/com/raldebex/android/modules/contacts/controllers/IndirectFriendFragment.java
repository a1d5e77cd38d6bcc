/*
 * Lists indirect friends from ContactsManager, sorted by the first pinyin letter of each name,
 * with a search field that filters the rows as the user types. Each row shows an avatar, the name,
 * the social identity, a common-friend count and, for two group values, a badge. Tapping a row
 * opens ContactDetailFragment in fl_content for that user's id. Showing the fragment again after
 * it was hidden reloads and resorts the data. A MengCengDialog is shown while a UserConfig flag is
 * still true, and the flag is then cleared.
 */
package com.raldebex.android.modules.contacts.controllers;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raldebex.android.R;
import com.raldebex.android.config.UserConfig;
import com.raldebex.android.entity.UserInfo;
import com.raldebex.android.modules.common.controllers.RKHBaseActivity;
import com.raldebex.android.modules.common.sort_list.ClearEditText;
import com.raldebex.android.modules.common.views.NavigationBar;
import com.raldebex.android.modules.contacts.ContactsManager;
import com.raldebex.android.modules.setting.view.MengCengDialog;
import com.raldebex.android.util.FragmentManagerUtil;
import com.raldebex.android.util.ImageLoaderUtil;
import com.raldebex.android.util.PinYinSortUtils;

import common.android.lib.ui.base.BaseFragment;

import java.util.List;

public class IndirectFriendFragment extends BaseFragment {

    private RKHBaseActivity _activity;
    /**
     * Always holds the full sorted list, and search results go only to the adapter. Each new query
     * therefore filters the full list rather than the previous result.
     */
    private List<UserInfo> _dataList;
    private ClearEditText mClearEditText;
    private ListView sortListView;
    private SortAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _activity = (RKHBaseActivity) getActivity();
        View rootView = inflater.inflate(R.layout.fragment_indirect_friend, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            _dataList = ContactsManager.getInstance().queryIndirectFriends();
            // Sorting is skipped when the query returns null.
            if (null != _dataList) {
                PinYinSortUtils.sortDataForPinYinFirstLetters(_dataList);
            }
            adapter.updateListView(_dataList);
        }
    }

    private void initViews(View rootView) {
        NavigationBar navigationBar = (NavigationBar) rootView.findViewById(R.id.navigationBar);
        navigationBar.setTitle("间接好友");

        // 设置listview
        sortListView = (ListView) rootView.findViewById(R.id.lv_contacts);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem reads the adapter's current list, so while a search is active the
                // position refers to the filtered results, not to _dataList.
                UserInfo userInfo = adapter.getItem(position);
                ContactDetailFragment contactDetailFragment = new ContactDetailFragment();
                Bundle bundle = new Bundle();
                // Only the user's id is passed, under the "uid" key.
                bundle.putString("uid", userInfo.getId());
                contactDetailFragment.setArguments(bundle);
                FragmentManagerUtil.add(getFragmentManager(),R.id.fl_content,IndirectFriendFragment.this,contactDetailFragment);
            }
        });

        // 读取间接好友数据
        _dataList = ContactsManager.getInstance().queryIndirectFriends();
        // The adapter is created and attached only when the query returns a list.
        if (null != _dataList) {
            PinYinSortUtils.sortDataForPinYinFirstLetters(_dataList);
            adapter = new SortAdapter(_activity, _dataList);
            sortListView.setAdapter(adapter);
        }

        // 根据输入框输入值的改变来过滤搜索
        mClearEditText = (ClearEditText) rootView.findViewById(R.id.filter_edit);
        mClearEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change, deletions included, and each run searches the full
                // _dataList.
                adapter.updateListView((List) PinYinSortUtils.searchData(_dataList, s.toString()));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 二度人脉 弹出遮罩提示
        boolean mengcengxianshi = UserConfig.getInstance().getBoolean("key.erdurenmai", true);
        if (mengcengxianshi) {
            new MengCengDialog.Builder(_activity).create(R.drawable.erdurenmai).show();
            UserConfig.getInstance().put("key.erdurenmai", false);
        }
    }

    /**
     * Same shape as the adapter in FriendGroupFragment but over UserInfo. getItem is typed to
     * return UserInfo, so the click handler needs no cast.
     */
    private class SortAdapter extends BaseAdapter {
        private List<UserInfo> list = null;
        private Context mContext;

        public SortAdapter(Context mContext, List<UserInfo> list) {
            this.mContext = mContext;
            this.list = list;
        }

        /**
         * 当ListView数据发生变化时,调用此方法来更新ListView
         *
         * @param list
         */
        public void updateListView(List<UserInfo> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public UserInfo getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            UserInfo mContent = list.get(position);
            ViewHolder viewHolder;
            // Row 0 is always inflated fresh. Every other row reuses the recycled view and its
            // ViewHolder tag when one is passed in.
            if (view == null || position == 0) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.item_indirect_friend, null);
                viewHolder.ivIcon = (ImageView) view.findViewById(R.id.iv_avatar);
                viewHolder.tvName = (TextView) view.findViewById(R.id.tv_name);
                viewHolder.tvIdentity = (TextView) view.findViewById(R.id.tv_identity);
                viewHolder.tvCommonFriendCount = (TextView) view.findViewById(R.id.tv_common_friend);
                viewHolder.daV = (ImageView) view.findViewById(R.id.da_v);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // The badge is hidden first so a reused row does not keep the previous user's badge.
            // Only group 4 or group 1 makes it visible again below.
            viewHolder.daV.setVisibility(View.GONE);
            viewHolder.tvName.setText(mContent.getName());
            viewHolder.tvIdentity.setText(mContent.getSocialIdentity());
            ImageLoaderUtil.loadRosterPersonLogoByAvatarId(viewHolder.ivIcon, mContent.getAvatar());
            // For example, a count of 3 shows as "3个共同好友".
            viewHolder.tvCommonFriendCount.setText(mContent.getSampFriendCount() + "个共同好友");

            // Group 4 shows the v drawable and group 1 the qianzai drawable. Any other group
            // leaves the badge hidden.
            if (mContent.getGroup() == 4) {
                viewHolder.daV.setVisibility(View.VISIBLE);
                viewHolder.daV.setImageResource(R.drawable.v);
            } else if(mContent.getGroup() == 1){
                viewHolder.daV.setVisibility(View.VISIBLE);
                viewHolder.daV.setImageResource(R.drawable.qianzai);
            }
            return view;
        }

        class ViewHolder {
            TextView tvName;
            TextView tvIdentity;
            TextView tvCommonFriendCount;
            ImageView ivIcon;
            ImageView daV;
        }

    }

}
