/*
 * Hosts SelectFriendsFragment in R.id.fl_content, passing any "contacts_list" extra from the
 * launching intent on as the fragment's "contacts_list" argument. It also exposes the layout's
 * horizontal contacts view through getHorizontalAddContactsView.
 */
package com.raldebex.android.modules.contacts.controllers;

import android.os.Bundle;

import com.raldebex.android.R;
import com.raldebex.android.modules.common.controllers.RKHBaseActivity;
import com.raldebex.android.modules.message.views.HorizontalAddContactsView;
import com.raldebex.android.util.FragmentManagerUtil;

import java.io.Serializable;

public class SelectFriendsActivity extends RKHBaseActivity {
    private HorizontalAddContactsView _horizontalAddContactsView;

    public HorizontalAddContactsView getHorizontalAddContactsView() {
        return _horizontalAddContactsView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_multi_chat);

        Serializable obj = getIntent().getSerializableExtra("contacts_list");
        SelectFriendsFragment selectFriendsFragment = new SelectFriendsFragment();
        Bundle bundle = new Bundle();
        // The extra is copied only when present; otherwise the fragment gets an empty bundle.
        if (obj != null){
            bundle.putSerializable("contacts_list", obj);
        }
        selectFriendsFragment.setArguments(bundle);
        FragmentManagerUtil.replaceNoAnimation(getSupportFragmentManager(), R.id.fl_content, selectFriendsFragment);

        // Looked up after the fragment is placed; the getter returns null until onCreate reaches
        // this line.
        _horizontalAddContactsView = (HorizontalAddContactsView)findViewById(R.id.horizontal_add_contacts_view);
    }
}
