package com.raldebex.android.modules.message.controllers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raldebex.android.R;
import com.raldebex.android.entity.UserInfo;
import com.raldebex.android.modules.common.sort_list.ClearEditText;
import com.raldebex.android.modules.common.sort_list.SideBar;
import com.raldebex.android.modules.common.views.NavigationBar;
import com.raldebex.android.modules.contacts.ContactsManager;
import com.raldebex.android.util.ImageLoaderUtil;
import com.raldebex.android.util.PinYinSortUtils;

import common.android.lib.ui.base.BaseFragment;
import common.android.lib.ui.base.CustBaseAdapter;

import java.util.List;

/**
 * 选择一个好友：点中后以 extra "contacts"（UserInfo）返回 RESULT_OK 并关闭所在的 Activity。
 */
public class CreateSingleChatFragment extends BaseFragment {

    private ListView sortListView;
    private SortAdapter adapter;
    private List<UserInfo> _dataList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_create_single_chat, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        NavigationBar navigationBar = (NavigationBar) rootView.findViewById(R.id.navigationBar);
        navigationBar.setTitle("选择联系人");

        SideBar sideBar = (SideBar) rootView.findViewById(R.id.sidrbar);
        sideBar.setTextView((TextView) rootView.findViewById(R.id.dialog));
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position);
                }
            }
        });

        _dataList = ContactsManager.getInstance().queryFriends();
        PinYinSortUtils.sortDataForPinYinFirstLetters(_dataList);
        adapter = new SortAdapter(_dataList);
        sortListView = (ListView) rootView.findViewById(R.id.lv_contacts);
        sortListView.setAdapter(adapter);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("contacts", adapter.getItem(position));
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        });

        ClearEditText clearEditText = (ClearEditText) rootView.findViewById(R.id.filter_edit);
        clearEditText.addTextChangedListener(new TextWatcher() {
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

    private class SortAdapter extends CustBaseAdapter {
        private List<UserInfo> list;

        SortAdapter(List<UserInfo> list) {
            this.list = list;
        }

        void updateListView(List<UserInfo> list) {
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
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_multi_select_contacts, parent, false);
                get(convertView, R.id.cb).setVisibility(View.GONE);
            }
            UserInfo user = list.get(position);
            TextView catalog = (TextView) get(convertView, R.id.catalog);
            // 每个首字母的第一行显示字母标题
            if (position == getPositionForSection(user.getSortLetters().charAt(0))) {
                catalog.setVisibility(View.VISIBLE);
                catalog.setText(user.getSortLetters());
            } else {
                catalog.setVisibility(View.GONE);
            }
            ((TextView) get(convertView, R.id.title)).setText(user.getName());
            ((TextView) get(convertView, R.id.label)).setText(user.getSocialIdentity());
            ImageLoaderUtil.loadRosterPersonLogoByAvatarId((ImageView) get(convertView, R.id.iv_avatar), user.getAvatar());
            ImageView daV = (ImageView) get(convertView, R.id.da_v);
            daV.setVisibility(user.getGroup() == 4 || user.getGroup() == 1 ? View.VISIBLE : View.GONE);
            daV.setImageResource(user.getGroup() == 4 ? R.drawable.v : R.drawable.qianzai);
            return convertView;
        }

        /** 首字母为 section 的第一行，没有则为 -1 */
        int getPositionForSection(int section) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getSortLetters().toUpperCase().charAt(0) == section) {
                    return i;
                }
            }
            return -1;
        }
    }
}
