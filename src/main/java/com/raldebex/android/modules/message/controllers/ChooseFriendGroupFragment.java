/*
 * Shows the user's friend groups as a list sorted by pinyin first letters, each row titled with
 * the group name and its member count. The list comes from ContactsManager when the views are
 * built and is loaded again each time the fragment is shown after being hidden. The adapter and
 * the click handler both read the same sorted _dataList, so a row position always picks the group
 * drawn in that row. Tapping a group swaps this screen for ShowFriendGroupFragment and passes on
 * the selection arguments this fragment was given.
 */
package com.raldebex.android.modules.message.controllers;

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
import com.raldebex.android.modules.contacts.controllers.EditFriendGroupFragment;
import com.raldebex.android.modules.contacts.models.FriendGroup;
import com.raldebex.android.util.FragmentManagerUtil;
import com.raldebex.android.util.PinYinSortUtils;

import common.android.lib.ui.base.BaseFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ChooseFriendGroupFragment extends BaseFragment {
    private SortAdapter adapter;
    private List<FriendGroup> _dataList;
    private RKHBaseActivity _activity;
    private ListView sortListView;
    /**
     * Request code that onActivityResult checks before it treats the result as a list of chosen
     * contacts.
     */
    private static final int CHOOSE_PERSON = 10001;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The cast assumes the host is an RKHBaseActivity; any other host throws
        // ClassCastException here.
        _activity = (RKHBaseActivity)getActivity();
        final View rootView = inflater.inflate(R.layout.fragment_friend_group, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden){
            _dataList = ContactsManager.getInstance().queryFriendGroup();

            PinYinSortUtils.sortDataForPinYinFirstLetters(_dataList);

            adapter.updateListView(_dataList);

        }
    }

    private void initViews(View rootView) {
        NavigationBar navigationBar = (NavigationBar)rootView.findViewById(R.id.navigationBar);
        navigationBar.setTitle("选择好友分组");

        sortListView = (ListView) rootView.findViewById(R.id.lv_contacts);

        // position indexes _dataList directly; this is valid because the adapter holds the same
        // sorted list object.
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShowFriendGroupFragment showFriendGroupFragment = new ShowFriendGroupFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("friend_group",(Serializable) _dataList.get(position));
                // getArguments() must be non-null here; ChoostFriendGroupActivity sets
                // select_list, exist_list and max_num, and they are passed on unchanged.
                bundle.putSerializable("select_list",getArguments().getSerializable("select_list"));
                bundle.putSerializable("exist_list",getArguments().getSerializable("exist_list"));
                bundle.putInt("max_num",getArguments().getInt("max_num"));
                showFriendGroupFragment.setArguments(bundle);

                FragmentManagerUtil.replace(getFragmentManager(), R.id.fl_content, showFriendGroupFragment, false);

            }
        });

        //获取数据并设置adapter
        _dataList = ContactsManager.getInstance().queryFriendGroup();

        // Sorting happens in place before the adapter is built, because the adapter keeps this
        // same list reference and does not sort it.
        PinYinSortUtils.sortDataForPinYinFirstLetters(_dataList);

        // The adapter is created here, before any onHiddenChanged call that uses it.
        adapter = new SortAdapter(_activity, _dataList);

        sortListView.setAdapter(adapter);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for CHOOSE_PERSON is handled; other codes and cancelled results
        // are ignored.
        if (Activity.RESULT_OK == resultCode && requestCode == CHOOSE_PERSON) {
            ArrayList<UserInfo> _selectedList =
                    (ArrayList<UserInfo>) data.getSerializableExtra("contacts_list");

            EditFriendGroupFragment editFriendGroupFragment = new EditFriendGroupFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("contacts_list", _selectedList);
            editFriendGroupFragment.setArguments(bundle);

            // Both this fragment and the editor go to FragmentManagerUtil.add, which opens the
            // editor over the list with the returned contacts as its arguments.
            FragmentManagerUtil.add(getFragmentManager(), R.id.fl_content, this, editFriendGroupFragment);
        }
    }


    /**
     * Adapter for the group list. updateListView swaps in a new list and redraws, and each row's
     * id is its position.
     */
    private class SortAdapter extends BaseAdapter {

        private Context mContext;

        private List<FriendGroup> list = null;

        public SortAdapter(Context mContext, List<FriendGroup> list) {
            this.mContext = mContext;
            this.list = list;
        }

        public void updateListView(List<FriendGroup> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup arg2) {
            FriendGroup mContent = list.get(position);
            ViewHolder viewHolder = null;
            // Row 0 always gets a newly inflated view with its own ViewHolder. Other rows reuse
            // the recycled view and the ViewHolder stored in its tag.
            if (view == null || position == 0) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.item_friend_group, null);
                viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            JSONArray jsonArray = null;
            try {
                // getUids() is parsed as a JSON array, and the title shows its element count. For
                // example, name "Work" with uids "[5,8,9]" gives "Work(3)". If parsing fails, the
                // title shows the name with a count of 0.
                jsonArray = new JSONArray(mContent.getUids());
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
