/*
 * Shows the signed-in user's friends as a pinyin-sorted list with a letter sidebar, headed by
 * three fixed entry rows. initViews builds the navigation bar, the sidebar and the list, then
 * queries and sorts the friends once and hands them to SortAdapter. Every row tap and the add
 * button open a new fragment in fl_content through FragmentManagerUtil. onHiddenChanged re-queries
 * and re-sorts whenever the fragment is shown again, so it needs initViews to have created the
 * adapter. Adapter rows 0–2 are the fixed entries, and row n + 3 is friend n.
 */
package com.raldebex.android.modules.contacts.controllers;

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
import com.raldebex.android.modules.add_friend.controllers.AddFriendFragment;
import com.raldebex.android.modules.common.sort_list.SideBar;
import com.raldebex.android.modules.common.views.NavigationBar;
import com.raldebex.android.modules.contacts.ContactsManager;
import com.raldebex.android.util.DensityUtil;
import com.raldebex.android.util.FragmentManagerUtil;
import com.raldebex.android.util.ImageLoaderUtil;
import com.raldebex.android.util.PinYinSortUtils;

import java.util.List;

public class ContactsFragment extends Fragment {

    private ContactsActivity _activity;
    private SideBar sideBar;
    private TextView dialog;
    private SortAdapter adapter;
    private ListView sortListView;
    /**
     * Friends in pinyin order; the adapter reads this same list object until onHiddenChanged swaps
     * in a newly queried one.
     */
    private List<UserInfo> _dataList;

    public ContactsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the host activity to be a ContactsActivity; the add button is built
        // with it.
        _activity = (ContactsActivity) getActivity();
        View rootView = inflater.inflate(R.layout.fragment_contacts, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only a hide-to-show change refreshes, so the list matches what ContactsManager holds
        // when the page comes back into view.
        if (!hidden) {

            _dataList = ContactsManager.getInstance().queryFriends();
            PinYinSortUtils.sortDataForPinYinFirstLetters(_dataList);
            // Uses the adapter built in initViews, which replaces its list and redraws.
            adapter.updateListView(_dataList);
        }
    }

    private void initViews(View rootView) {

        NavigationBar navigationBar = (NavigationBar) rootView.findViewById(R.id.navigationBar);
        navigationBar.setTitle("我的好友");
        ImageView addButton = new ImageView(_activity);
        // Padding is 8dp on the left and 10dp on the right, converted to pixels for this device.
        addButton.setPadding(DensityUtil.dip2px(getContext(), 8), 0, DensityUtil.dip2px(getContext(), 10), 0);
        addButton.setImageResource(R.drawable.contact_useradd);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManagerUtil.add(getFragmentManager(), R.id.fl_content, ContactsFragment.this,
                        new AddFriendFragment());
            }
        });
        navigationBar.addRightView(addButton);

        sideBar = (SideBar) rootView.findViewById(R.id.sidrbar);
        dialog = (TextView) rootView.findViewById(R.id.dialog);
        sideBar.setTextView(dialog);

        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                // getPositionForSection returns an index into the friend list, not an adapter row,
                // or -1 when no friend has that letter. Adding 3 skips the fixed rows, so a first
                // "C" friend at index 4 is scrolled to row 7.
                if (position != -1) {
                    sortListView.setSelection(position + 3);
                }

            }
        });

        sortListView = (ListView) rootView.findViewById(R.id.lv_contacts);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 前三项为固定入口，其后为好友
                switch (position) {
                    // Cases 0–2 match the three fixed rows that getView draws before any friend.
                    case 0:
                        FragmentManagerUtil.add(getFragmentManager(), R.id.fl_content, ContactsFragment.this,
                                new FriendGroupFragment());
                        break;

                    case 1:
                        FragmentManagerUtil.add(getFragmentManager(), R.id.fl_content, ContactsFragment.this,
                                new MyGroupChat());

                        break;
                    case 2:
                        FragmentManagerUtil.add(getFragmentManager(), R.id.fl_content, ContactsFragment.this,
                                new IndirectFriendFragment());
                        break;

                    default:
                        // getItem subtracts 3, so row 5 opens friend 2; it is never reached for
                        // rows 0–2.
                        UserInfo userInfo = adapter.getItem(position);
                        ContactDetailFragment contactDetailFragment = new ContactDetailFragment();
                        Bundle bundle = new Bundle();
                        // The detail page gets the friend's id under the "uid" key.
                        bundle.putString("uid", userInfo.getId());
                        contactDetailFragment.setArguments(bundle);
                        FragmentManagerUtil.add(getFragmentManager(), R.id.fl_content, ContactsFragment.this,
                                contactDetailFragment);
                        break;
                }
            }
        });

        //按拼音首字母排序源数据
        _dataList = ContactsManager.getInstance().queryFriends();
        // Sorting must happen before the adapter is built, because getPositionForSection finds the
        // first row for a letter by scanning from the top.
        PinYinSortUtils.sortDataForPinYinFirstLetters(_dataList);
        // The adapter is created last; the sidebar listener and onHiddenChanged only read it after
        // this point.
        adapter = new SortAdapter(_activity, _dataList);
        sortListView.setAdapter(adapter);
    }

    /**
     * Adapter for the friend list that prefixes three fixed rows and shows a letter header on the
     * first friend of each sort letter.
     */
    private class SortAdapter extends BaseAdapter {

        private Context mContext;

        private List<UserInfo> list = null;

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

        public int getCount() {
            // Three more rows than friends; an empty friend list still shows the three entries.
            return list.size() + 3;
        }

        public UserInfo getItem(int position) {
            // Fixed rows have no UserInfo and return null; later rows map back to list indices by
            // subtracting 3.
            if (position > 2) {
                return list.get(position - 3);
            } else {
                return null;
            }
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View view, ViewGroup arg2) {
            // A new row is inflated on every call and the passed view is not reused, so the
            // defaults below are set for each fresh row.
            view = LayoutInflater.from(mContext).inflate(R.layout.item_contacts, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.ivIcon = (ImageView) view.findViewById(R.id.iv_avatar);
            viewHolder.tvName = (TextView) view.findViewById(R.id.title);
            viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
            viewHolder.label = (TextView) view.findViewById(R.id.label);
            viewHolder.daV = (ImageView) view.findViewById(R.id.da_v);
            view.setTag(viewHolder);
            // Header and badge start hidden and the label empty; only the friend branch turns them
            // on.
            viewHolder.tvLetter.setVisibility(View.GONE);
            viewHolder.daV.setVisibility(View.GONE);
            viewHolder.label.setText("");
            switch (position) {
                case 0:
                    viewHolder.tvName.setText("好友分组");
                    viewHolder.ivIcon.setImageResource(R.drawable.haoyoufenzu);
                    break;
                case 1:
                    viewHolder.tvName.setText("我的群聊");
                    viewHolder.ivIcon.setImageResource(R.drawable.qunliao);
                    break;
                case 2:
                    viewHolder.tvName.setText("间接好友");
                    viewHolder.ivIcon.setImageResource(R.drawable.jianjiehaoyou);
                    break;
                default:
                    UserInfo friend = list.get(position - 3);
                    // The section is the character code of the friend's first sort letter, e.g.
                    // "B" gives 66.
                    int section = getSectionForPosition(position - 3);
                    //如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
                    if (position - 3 == getPositionForSection(section)) {
                        // The header shows only on the first friend of a letter: with sort letters
                        // A, A, B, list index 2 (row 5) gets a "B" header and index 1 gets none.
                        viewHolder.tvLetter.setVisibility(View.VISIBLE);
                        viewHolder.tvLetter.setText(friend.getSortLetters());
                    } else {
                        viewHolder.tvLetter.setVisibility(View.GONE);
                    }

                    // A group value of 4 or 1 picks one of two badge icons; any other value leaves
                    // the badge hidden.
                    if (friend.getGroup() == 4) {
                        viewHolder.daV.setVisibility(View.VISIBLE);
                        viewHolder.daV.setImageResource(R.drawable.v);
                    } else if (friend.getGroup() == 1) {
                        viewHolder.daV.setVisibility(View.VISIBLE);
                        viewHolder.daV.setImageResource(R.drawable.qianzai);
                    }
                    ImageLoaderUtil.loadRosterPersonLogoByAvatarId(viewHolder.ivIcon, friend.getAvatar());
                    viewHolder.tvName.setText(friend.getName());
                    viewHolder.label.setText(friend.getSocialIdentity());
                    break;
            }

            return view;
        }

        class ViewHolder {
            ImageView ivIcon;
            TextView tvName;
            TextView tvLetter;
            TextView label;
            ImageView daV;
        }

        public int getSectionForPosition(int position) {
            // Returns the first character as an int so it can be compared directly with the char
            // passed to getPositionForSection.
            return list.get(position).getSortLetters().charAt(0);
        }

        public int getPositionForSection(int section) {
            // A linear scan that stops at the first match, comparing the uppercased first letter;
            // it runs once per friend row drawn.
            for (int i = 0; i < list.size(); i++) {
                String sortStr = list.get(i).getSortLetters();
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }

            return -1;
        }

    }

}
