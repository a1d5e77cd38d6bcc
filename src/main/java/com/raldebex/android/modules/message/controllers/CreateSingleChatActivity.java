/*
 * Hosts the single-chat creation screen by placing a new CreateSingleChatFragment, without
 * animation, into the fl_content container of the shared fragment layout.
 */
package com.raldebex.android.modules.message.controllers;

import android.os.Bundle;

import com.raldebex.android.R;
import com.raldebex.android.modules.common.controllers.RKHBaseActivity;
import com.raldebex.android.util.FragmentManagerUtil;

/**
 * 新建单聊{@code Activity}
 */
public class CreateSingleChatActivity extends RKHBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        /**替换创建单聊的{@code Fragment}*/
        CreateSingleChatFragment createSingleChatFragment = new CreateSingleChatFragment();
        // Each call of onCreate, recreation included, builds and inserts a fresh fragment
        // instance.
        FragmentManagerUtil.replaceNoAnimation(getSupportFragmentManager(), R.id.fl_content, createSingleChatFragment);

    }
}
