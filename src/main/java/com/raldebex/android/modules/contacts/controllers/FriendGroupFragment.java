/*
 * Shows the user's friend groups in a list sorted by the first pinyin letter of each name, and
 * each row shows the group's member count. The data comes from ContactsManager when the view is
 * built, and again each time the fragment is shown after being hidden. One _dataList backs both
 * the adapter and the row click handler. Tapping a row opens EditFriendGroupFragment for that
 * group. The new button first lets the user pick friends in SelectFriendsActivity, then opens
 * EditFriendGroupFragment with the picked contacts. Both paths add the editor into fl_content
 * through FragmentManagerUtil.
 */
package com.raldebex.android.modules.contacts.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.raldebex.android.R;
import com.raldebex.android.entity.UserInfo;
import com.raldebex.android.modules.common.controllers.RKHBaseActivity;
import com.raldebex.android.modules.common.views.NavigationBar;
import com.raldebex.android.modules.contacts.ContactsManager;
import com.raldebex.android.modules.contacts.models.FriendGroup;
import com.raldebex.android.util.DensityUtil;
import com.raldebex.android.util.FragmentManagerUtil;
import com.raldebex.android.util.PinYinSortUtils;

import common.android.lib.ui.base.BaseFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FriendGroupFragment extends BaseFragment {

    private RKHBaseActivity _activity;
    private ListView sortListView;
    private SortAdapter adapter;
    /**
     * Reassigned on every reload. The click handler indexes it by position, so it must stay the
     * same list, in the same order, that the adapter shows.
     */
    private List<FriendGroup> _dataList;
    /**
     * Request code that ties the SelectFriendsActivity result back to onActivityResult.
     */
    private static final int CHOOSE_PERSON = 10001;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _activity = (RKHBaseActivity) getActivity();
        View rootView = inflater.inflate(R.layout.fragment_friend_group, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Reloads so that changes made while this fragment was hidden appear when it is shown
            // again.
            _dataList = ContactsManager.getInstance().queryFriendGroup();
            // The list is sorted before the adapter receives it, so row order matches the
            // _dataList indexes used on click.
            PinYinSortUtils.sortDataForPinYinFirstLetters(_dataList);
            adapter.updateListView(_dataList);
        }
    }

    private void initViews(View rootView) {
        NavigationBar navigationBar = (NavigationBar) rootView.findViewById(R.id.navigationBar);
        navigationBar.setTitle("好友分组");
        TextView newGroup = new TextView(_activity);
        newGroup.setPadding(DensityUtil.dip2px(getContext(), 10), 0, DensityUtil.dip2px(getContext(), 8), 0);
        newGroup.setText("新建");
        newGroup.setTextSize(15);
        newGroup.setTextColor(getResources().getColor(R.color.them_color));
        navigationBar.addRightView(newGroup);
        newGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(_activity, SelectFriendsActivity.class), CHOOSE_PERSON);
            }
        });

        // 设置listview
        sortListView = (ListView) rootView.findViewById(R.id.lv_contacts);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                EditFriendGroupFragment editFriendGroupFragment = new EditFriendGroupFragment();
                Bundle bundle = new Bundle();
                // The group goes under the "friend_group" key. The position indexes _dataList
                // directly, which matches because getItemId is just the position.
                bundle.putSerializable("friend_group",(Serializable) _dataList.get(position));
                editFriendGroupFragment.setArguments(bundle);
                FragmentManagerUtil.add(getFragmentManager(), R.id.fl_content, FriendGroupFragment.this,editFriendGroupFragment);
            }
        });

        // 读取好友分组数据
        _dataList = ContactsManager.getInstance().queryFriendGroup();
        PinYinSortUtils.sortDataForPinYinFirstLetters(_dataList);
        adapter = new SortAdapter(_activity, _dataList);
        sortListView.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and results for other request codes are ignored.
        if (Activity.RESULT_OK == resultCode && requestCode == CHOOSE_PERSON) {
            // Unlike a row tap, this bundle carries the picked contacts under "contacts_list" and
            // has no "friend_group" entry.
            ArrayList<UserInfo> _selectedList = (ArrayList<UserInfo>) data.getSerializableExtra("contacts_list");
            EditFriendGroupFragment editFriendGroupFragment = new EditFriendGroupFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("contacts_list",_selectedList);
            editFriendGroupFragment.setArguments(bundle);
            FragmentManagerUtil.add(getFragmentManager(), R.id.fl_content, FriendGroupFragment.this,editFriendGroupFragment);
        }
    }

    /**
     * Adapter over a FriendGroup list that reuses row views through a ViewHolder stored as the
     * view tag.
     */
    private class SortAdapter extends BaseAdapter {
        private List<FriendGroup> list = null;
        private Context mContext;

        public SortAdapter(Context mContext, List<FriendGroup> list) {
            this.mContext = mContext;
            this.list = list;
        }

        /**
         * 当ListView数据发生变化时,调用此方法来更新ListView
         *
         * @param list
         */
        public void updateListView(List<FriendGroup> list) {
            // Keeps the passed reference instead of copying it, then asks the ListView to redraw.
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is only the position, so it changes whenever the list is reloaded or
            // resorted.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            FriendGroup mContent = list.get(position);
            ViewHolder viewHolder;
            // A null view means there is no recycled row to reuse, so a new row is inflated and
            // its holder saved as the tag. Otherwise the holder is read back from the tag.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.item_friend_group, null);
                viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // uids holds a JSON array string, and the title shows the name with the member count.
            // For example, name "同事" with uids ["a","b","c"] shows as "同事(3)". On a parse error
            // the title shows the name with a count of 0.
            try {
                JSONArray jsonArray = new JSONArray(mContent.getUids());
                viewHolder.tvTitle.setText(mContent.getName() + "(" + jsonArray.length() + ")");
            } catch (JSONException e) {
                e.printStackTrace();
                viewHolder.tvTitle.setText(mContent.getName() + "(0)");
            }

            return view;
        }

        class ViewHolder {
            TextView tvTitle;
        }

    }

}
