/*
 * Hosts the contacts screen. It places a ContactsFragment in fl_content without animation and
 * keeps the "from" intent extra, so fragments can ask which screen opened it.
 */
package com.raldebex.android.modules.contacts.controllers;

import android.os.Bundle;

import com.raldebex.android.R;
import com.raldebex.android.modules.common.controllers.RKHBaseActivity;
import com.raldebex.android.util.FragmentManagerUtil;

public class ContactsActivity extends RKHBaseActivity {

    /**
     * Null when the launching intent had no "from" extra.
     */
    public String getFromTag() {
        return _fromTag;
    }

    private String _fromTag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        ContactsFragment indexFragment = new ContactsFragment();
        FragmentManagerUtil.replaceNoAnimation(getSupportFragmentManager(), R.id.fl_content, indexFragment);

        //获取从何界面跳转过来的
        _fromTag = this.getIntent().getStringExtra("from");
    }
}
