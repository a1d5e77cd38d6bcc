/*
 * Hosts ChooseFriendGroupFragment. It copies the select_list, exist_list and max_num extras from
 * the launching intent into the fragment's arguments, then puts the fragment into fl_content
 * without animation.
 */
package com.raldebex.android.modules.message.controllers;

import android.os.Bundle;

import com.raldebex.android.R;
import com.raldebex.android.modules.common.controllers.RKHBaseActivity;
import com.raldebex.android.util.FragmentManagerUtil;

public class ChoostFriendGroupActivity extends RKHBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_friend_group);


        ChooseFriendGroupFragment chooseFriendGroupFragment = new ChooseFriendGroupFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("select_list",getIntent().getSerializableExtra("select_list"));
        bundle.putSerializable("exist_list",getIntent().getSerializableExtra("exist_list"));
        // If the caller leaves out max_num, Integer.MAX_VALUE is passed on, so no smaller bound is
        // set.
        bundle.putInt("max_num",getIntent().getIntExtra("max_num",Integer.MAX_VALUE));

        chooseFriendGroupFragment.setArguments(bundle);

        FragmentManagerUtil.replaceNoAnimation(getSupportFragmentManager(), R.id.fl_content,chooseFriendGroupFragment);
    }
}
