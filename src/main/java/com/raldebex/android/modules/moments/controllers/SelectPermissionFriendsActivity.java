/*
 * Shows SelectPermissionFriendsFragment as the whole screen. It sets a layout with one content
 * frame, fl_content, and puts a new instance of the fragment there through
 * FragmentManagerUtil.replace on every onCreate.
 */
package com.raldebex.android.modules.moments.controllers;

import android.os.Bundle;

import com.raldebex.android.R;
import com.raldebex.android.modules.common.controllers.RKHBaseActivity;
import com.raldebex.android.util.FragmentManagerUtil;

public class SelectPermissionFriendsActivity extends RKHBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        SelectPermissionFriendsFragment selectPermissionFriendsFragment = new SelectPermissionFriendsFragment();
        FragmentManagerUtil.replace(getSupportFragmentManager(), R.id.fl_content, selectPermissionFriendsFragment);
    }
}
