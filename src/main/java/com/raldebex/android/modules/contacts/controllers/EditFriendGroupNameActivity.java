/*
 * Collects a friend-group name and returns it to the caller as an activity result. Tapping the
 * finish button in the navigation bar puts the edit field's text under the "friend_group_name"
 * extra, sets RESULT_OK and closes the screen.
 */
package com.raldebex.android.modules.contacts.controllers;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.raldebex.android.R;
import com.raldebex.android.modules.common.controllers.RKHBaseActivity;
import com.raldebex.android.modules.common.views.NavigationBar;

public class EditFriendGroupNameActivity extends RKHBaseActivity{

    /**
     * Read only in the finish button's click handler, and initViews assigns it before the user can
     * tap.
     */
    private EditText _infoEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_friend_group_name);
        initViews();
    }

    private void initViews(){
        NavigationBar navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        navigationBar.setTitle("分组名称");

        Button finishButton = new Button(this);
        finishButton.setText("完成");
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // An empty field yields an empty string, not null, because getText().toString()
                // never returns null.
                data.putExtra("friend_group_name",_infoEditText.getText().toString());
                setResult(RESULT_OK,data);
                EditFriendGroupNameActivity.this.finish();
            }
        });
        navigationBar.addRightView(finishButton);

        _infoEditText = (EditText) findViewById(R.id.et_account_name);
        _infoEditText.setHint("请输入分组名称");

    }


}
