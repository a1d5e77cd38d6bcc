/*
 * Hosts CreateMultiChatFragment in fl_content. It moves the launching intent's extras into the
 * fragment's arguments and keeps a reference to the layout's HorizontalAddContactsView. Callers
 * reach that view through getHorizontalAddContactsView.
 */
package com.raldebex.android.modules.message.controllers;

import android.os.Bundle;

import com.raldebex.android.R;
import com.raldebex.android.modules.common.controllers.RKHBaseActivity;
import com.raldebex.android.modules.message.views.HorizontalAddContactsView;
import com.raldebex.android.util.FragmentManagerUtil;

public class CreateMultiChatActivity extends RKHBaseActivity {

    private HorizontalAddContactsView _horizontalAddContactsView;

    /**
     * Returns null until onCreate has looked up the view.
     */
    public HorizontalAddContactsView getHorizontalAddContactsView() {
        return _horizontalAddContactsView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_multi_chat);


        CreateMultiChatFragment createMultiChatFragment = new CreateMultiChatFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("exist_list",getIntent().getSerializableExtra("exist_list"));
        bundle.putSerializable("select_list",getIntent().getSerializableExtra("select_list"));
        // Defaults for missing extras: max_num becomes Integer.MAX_VALUE and action becomes 0. A
        // missing conv_id is stored as null.
        bundle.putInt("max_num",getIntent().getIntExtra("max_num",Integer.MAX_VALUE));
        bundle.putInt("action",getIntent().getIntExtra("action",0));
        bundle.putString("conv_id",getIntent().getStringExtra("conv_id"));

        createMultiChatFragment.setArguments(bundle);

        FragmentManagerUtil.replaceNoAnimation(getSupportFragmentManager(), R.id.fl_content, createMultiChatFragment);



        // The view comes from this activity's own layout rather than the fragment's, so it is
        // there once setContentView has run.
        _horizontalAddContactsView = (HorizontalAddContactsView)findViewById(R.id.horizontal_add_contacts_view);
    }


}
