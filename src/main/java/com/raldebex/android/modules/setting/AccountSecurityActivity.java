/*
 * Shows the account and security screen with the signed-in user's name and a row that opens
 * ChangePasswordActivity.
 */
package com.raldebex.android.modules.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldebex.android.R;
import com.raldebex.android.entity.UserInfo;
import com.raldebex.android.manager.UserManager;
import com.raldebex.android.modules.common.controllers.RKHBaseActivity;
import com.raldebex.android.modules.common.views.NavigationBar;
import com.raldebex.android.util.DensityUtil;

public class AccountSecurityActivity extends RKHBaseActivity implements View.OnClickListener {
    private NavigationBar navigationBar;
    private RelativeLayout RelativeLayout_usernumber;
    private RelativeLayout RelativeLayout_Change_Password;
    private TextView Txt_usernumber;
    UserInfo userinfo;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_security);
        InitUi();

    }

    public void InitUi() {
        Txt_usernumber = (TextView) findViewById(R.id.Txt_usernumber);
        RelativeLayout_usernumber = (RelativeLayout) findViewById(R.id.RelativeLayout_usernumber);
        RelativeLayout_Change_Password = (RelativeLayout) findViewById(R.id.RelativeLayout_Change_Password);
        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        navigationBar.setTitle("账号与安全");

        // An invisible label fills the navigation bar's right slot; INVISIBLE still takes up its
        // space.
        TextView addButton = new TextView(this);
        addButton.setPadding(DensityUtil.dip2px(this, 8), 5, DensityUtil.dip2px(this, 10), 5);
        addButton.setText("完成");
        addButton.setTextColor(getResources().getColor(R.color.them_color));
        addButton.setVisibility(View.INVISIBLE);
        navigationBar.addRightView(addButton);

        // UserInfo is read once when the screen is built and is not refreshed later; a null result
        // would throw a NullPointerException here when the user name is read.
        userinfo = UserManager.getInstance().getUserInfo();
        Txt_usernumber.setText(userinfo.getUserName());
        RelativeLayout_usernumber.setOnClickListener(this);
        RelativeLayout_Change_Password.setOnClickListener(this);
    }

    /**
     * A first back press finishes the screen and consumes the key; repeats from a held key go to
     * the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Only the change-password id starts another screen; every other id goes to the default
        // case and does nothing.
        switch (v.getId()) {
        case R.id.RelativeLayout_Change_Password:
            startActivity(new Intent(this, ChangePasswordActivity.class));
            break;

        default:
            break;
        }
    }
}
