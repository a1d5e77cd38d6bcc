package com.raldebex.android.modules.contacts.controllers;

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
import com.raldebex.android.entity.UserInfo;
import com.raldebex.android.modules.common.sort_list.ClearEditText;
import com.raldebex.android.modules.common.sort_list.SideBar;
import com.raldebex.android.modules.common.views.NavigationBar;
import com.raldebex.android.modules.contacts.ContactsManager;
import com.raldebex.android.modules.message.views.HorizontalAddContactsView;
import com.raldebex.android.util.ImageLoaderUtil;
import com.raldebex.android.util.PinYinSortUtils;

import common.android.lib.ui.base.BaseFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Friend picker hosted by SelectFriendsActivity. Friends passed in "contacts_list" are already in
 * the group: they show as chosen and can't be toggled. A tap adds or removes any other friend on
 * the host's selection bar, whose done button returns the picks as "contacts_list".
 */
public class SelectFriendsFragment extends BaseFragment {

    private HorizontalAddContactsView _horizontalAddContactsView;
    private ArrayList<UserInfo> _existList = new ArrayList<>();
    private List<UserInfo> _dataList;
    private ListView sortListView;
    private SortAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Serializable serializable = getArguments().getSerializable("contacts_list");
        if (serializable != null) {
            _existList = (ArrayList<UserInfo>) serializable;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_create_multi_chat, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        NavigationBar navigationBar = get(R.id.navigationBar);
        navigationBar.setTitle("选择好友");
        _horizontalAddContactsView = ((SelectFriendsActivity) getActivity()).getHorizontalAddContactsView();
        _horizontalAddContactsView.setOnRemoveListener(new HorizontalAddContactsView.OnRemoveListener() {
            @Override
            public void onRemove(UserInfo friend) {
                adapter.notifyDataSetChanged();
            }
        });

        _dataList = ContactsManager.getInstance().queryFriends();
        PinYinSortUtils.sortDataForPinYinFirstLetters(_dataList);
        adapter = new SortAdapter(_dataList);
        sortListView = get(R.id.lv_contacts);
        sortListView.setAdapter(adapter);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserInfo user = adapter.getItem(position);
                if (_existList.contains(user)) {
                    return;
                }
                if (_horizontalAddContactsView.getDataList().contains(user)) {
                    _horizontalAddContactsView.removeContacts(user);
                } else {
                    _horizontalAddContactsView.addContacts(user);
                }
                adapter.notifyDataSetChanged();
            }
        });

        SideBar sideBar = get(R.id.sidrbar);
        sideBar.setTextView((TextView) get(R.id.dialog));
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position);
                }
            }
        });

        ClearEditText filterEdit = get(R.id.filter_edit);
        filterEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.updateListView((List) PinYinSortUtils.searchData(_dataList, s.toString()));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private class SortAdapter extends BaseAdapter {
        private List<UserInfo> list;

        public SortAdapter(List<UserInfo> list) {
            this.list = list;
        }

        public void updateListView(List<UserInfo> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        public int getCount() {
            return list.size();
        }

        public UserInfo getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_multi_select_contacts, parent, false);
            }
            UserInfo user = list.get(position);
            TextView letter = (TextView) view.findViewById(R.id.catalog);
            if (position == getPositionForSection(user.getSortLetters().charAt(0))) {
                letter.setVisibility(View.VISIBLE);
                letter.setText(user.getSortLetters());
            } else {
                letter.setVisibility(View.GONE);
            }
            ImageView daV = (ImageView) view.findViewById(R.id.da_v);
            daV.setVisibility(View.GONE);
            if (user.getGroup() == 4) {
                daV.setVisibility(View.VISIBLE);
                daV.setImageResource(R.drawable.v);
            } else if (user.getGroup() == 1) {
                daV.setVisibility(View.VISIBLE);
                daV.setImageResource(R.drawable.qianzai);
            }
            ImageLoaderUtil.loadRosterPersonLogoByAvatarId((ImageView) view.findViewById(R.id.iv_avatar), user.getAvatar());
            ((TextView) view.findViewById(R.id.title)).setText(user.getName());
            ((TextView) view.findViewById(R.id.label)).setText(user.getSocialIdentity());
            ImageView cb = (ImageView) view.findViewById(R.id.cb);
            if (_existList.contains(user)) {
                cb.setImageResource(R.drawable.yixuanzhong);
            } else if (_horizontalAddContactsView.getDataList().contains(user)) {
                cb.setImageResource(R.drawable.xuanzhong);
            } else {
                cb.setImageResource(R.drawable.meixuanzhong);
            }
            return view;
        }

        /**
         * First row whose upper-cased sort letter is section, or -1.
         */
        public int getPositionForSection(int section) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getSortLetters().toUpperCase().charAt(0) == section) {
                    return i;
                }
            }
            return -1;
        }
    }
}
