package com.raldebex.android.modules.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.raldebex.android.R;
import com.raldebex.android.entity.UserInfo;
import com.raldebex.android.manager.UserManager;
import com.raldebex.android.modules.common.views.NavigationBar;

import common.android.lib.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * One of the user's privacy lists, by the argument KEY_TYPE: 0 = users kept from seeing my
 * moments (uids_noseeu), 1 = users whose moments I don't see (uids_noseei), 2 = the black list.
 */
public class SettingShowBlackListFragment extends BaseFragment {
    private static final String[] TITLES = {"不让他看我的圈子动态", "不看他的圈子动态", "黑名单"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_show_black_list, container, false);
        int type = getArguments().getInt("KEY_TYPE", 0);
        ((NavigationBar) view.findViewById(R.id.navigationBar)).setTitle(TITLES[type]);
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        List<UserInfo.UidInfo> uids = type == 0 ? userInfo.getUidsNoseeu()
                : type == 1 ? userInfo.getUidsNoseei() : userInfo.getUidsBlack();
        List<String> names = new ArrayList<String>();
        for (UserInfo.UidInfo uid : uids) {
            names.add(uid.getNickName());
        }
        ((ListView) view.findViewById(R.id.lv_contacts)).setAdapter(
                new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
        return view;
    }
}
