package com.raldebex.android.modules.login_register.controllers;

import android.os.Bundle;

import com.raldebex.android.R;
import com.raldebex.android.modules.common.controllers.RKHBaseActivity;
import com.raldebex.android.util.FragmentManagerUtil;

/**
 * Description ：登录注册activity
 */
public class LoginRegisterActivity extends RKHBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        LoginFragment loginFragment = new LoginFragment();
        FragmentManagerUtil.replace(getSupportFragmentManager(), R.id.fl_content, loginFragment);
    }

    /**
     * A logout that comes after the login screen has opened (a second stale-session answer) leaves it open.
     */
    @Override
    public void onLogout() {
    }

}
