/*
 * Signs a user in by phone number and password, then loads the user's own profile before choosing
 * the next screen. A login tap validates both fields and sends the login request. A successful
 * answer becomes a User and is followed at once by a request for the user's own info. That second
 * answer stores the profile and the User, then opens either the personal-info screen or the main
 * screen. The register and forgot-password buttons put their fragments into the same fl_content
 * container. Answers reach callBackUIListener only from onActivityCreated to onDestroyView, while
 * the fragment is registered.
 */
package com.raldebex.android.modules.login_register.controllers;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.raldebex.android.GlobalApplication;
import com.raldebex.android.R;
import com.raldebex.android.config.CommonConfig;
import com.raldebex.android.entity.DataPackage;
import com.raldebex.android.entity.User;
import com.raldebex.android.entity.UserInfo;
import com.raldebex.android.http.HttpUiMessage;
import com.raldebex.android.manager.UserManager;
import com.raldebex.android.modules.common.personal_info.controllers.PersonInfoActivity;
import com.raldebex.android.modules.launcher.controllers.MainActivity;
import com.raldebex.android.modules.login_register.utils.CheckTextFormatUtils;
import com.raldebex.android.util.EditUtil;
import com.raldebex.android.util.FragmentManagerUtil;
import com.raldebex.android.util.GsonUtil;
import com.raldebex.android.util.JpushUtil;
import com.raldebex.android.util.ToastUtil;

import common.android.lib.http.internal.HttpCallbackManager;
import common.android.lib.http.internal.HttpUICallbackListener;
import common.android.lib.http.internal.Response;
import common.android.lib.manager.imp.EventCenter;
import common.android.lib.manager.imp.EventType;
import common.android.lib.ui.base.BaseFragment;
import common.android.lib.util.AutoJumpNextEditText;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description ：登录界面
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener, HttpUICallbackListener {

    protected String TAG = getClass().getSimpleName();

    private LoginRegisterActivity activity;

    private EditText _accountNameEditText;
    private EditText _passwordEditText;

    private String requestId;
    /**
     * Carries the User from the login answer to the user-info answer; it is null until the first
     * successful login answer.
     */
    private User user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (LoginRegisterActivity) getActivity();
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        _accountNameEditText = (EditText) rootView.findViewById(R.id.et_account_name);
        // Prefills the account field with the last mobile saved under this key. The key is written
        // here after each successful profile load and by the register screen after a successful
        // registration.
        _accountNameEditText.setText(CommonConfig.getInstance().getString("key.last.login.mobile", null));
        _passwordEditText = (EditText) rootView.findViewById(R.id.et_password);
        rootView.findViewById(R.id.btn_login).setOnClickListener(this);
        rootView.findViewById(R.id.btn_register).setOnClickListener(this);
        rootView.findViewById(R.id.btn_forget_password).setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        HttpCallbackManager.getInstance().registerUIHttpResultListener(this);
        // Links the account field to the password field. This is done here because initViews has
        // already created the fields in onCreateView.
        _accountNameEditText.addTextChangedListener(new AutoJumpNextEditText(_passwordEditText, 11));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels only the latest request, because the user-info request overwrites the login
        // request's id.
        GlobalApplication.getHttpKit().cancelOperation(requestId);
        HttpCallbackManager.getInstance().unRegisterUIHttpResultListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                String accountName = EditUtil.getContent(_accountNameEditText);
                String password = EditUtil.getContent(_passwordEditText);
                // The phone is checked before the password; the first failure shows a message,
                // focuses that field and sends nothing.
                if (!CheckTextFormatUtils.checkPhoneNumberFormat(accountName)) {
                    activity.showToastMessage("电话号码填写错误");
                    _accountNameEditText.requestFocus();
                } else if (!CheckTextFormatUtils.checkPasswordFormat(password)) {
                    activity.showToastMessage("密码填写错误");
                    _passwordEditText.requestFocus();
                } else {
                    // This dialog stays open across both the login and the user-info request. Only
                    // the failure branch of the login answer or the user-info answer closes it.
                    activity.showProgressDialog("登录中...");
                    requestId = GlobalApplication.getHttpKit().login(accountName, password);
                }
                break;

            case R.id.btn_register:
                RegisterFragment registerFragment = new RegisterFragment();
                FragmentManagerUtil.add(getFragmentManager(), R.id.fl_content, this, registerFragment);
                break;

            case R.id.btn_forget_password:
                ForgetPasswordFragment forgetPasswordFragment = new ForgetPasswordFragment();
                FragmentManagerUtil.add(getFragmentManager(), R.id.fl_content, this, forgetPasswordFragment);
                break;
        }
    }

    @Override
    public void callBackUIListener(Response response) {
        switch (response.getType()) {
            // login
            case HttpUiMessage.TYPE_LOGIN:
                if (response.getResultCode() == 0) {
                    TypeToken<DataPackage<User>> token = new TypeToken<DataPackage<User>>() {
                    };
                    // The body of the DataPackage holds the User, whose uid and session the next
                    // request uses.
                    DataPackage<User> dataPackage = GsonUtil.fromJson(response.getJsonValue(), token);
                    user = dataPackage.getBody();
                    // The mobile and password are read from the input fields when the answer
                    // arrives, not when the button was tapped, and are stored on the User.
                    user.setMobile(EditUtil.getContent(_accountNameEditText));
                    user.setPassword(EditUtil.getContent(_passwordEditText));
                    // Chains the user-info request from the login answer; its id replaces the
                    // login request's id.
                    requestId = GlobalApplication.getHttpKit().getMyUserInfo(user.getUid(), user.getSession());
                } else {
                    activity.hideProgressDialog();
                    ToastUtil.makeText(getContext(), response);
                }
                break;
            // own user info
            case HttpUiMessage.TYPE_GET_MY_USERINFO:
                activity.hideProgressDialog();
                if (response.getResultCode() == 0) {
                    // A mobile that differs from the last stored one wipes all saved user data
                    // before the new account's data is written, so one account's data is not mixed
                    // with another's.
                    if (!user.getMobile().equals(CommonConfig.getInstance().getString("key.last.login.mobile", ""))) {
                        UserManager.getInstance().clearAllData();
                    }
                    CommonConfig.getInstance().put("key.last.login.mobile", user.getMobile());
                    try {
                        // Takes the first element of the re_result array as the profile. A parse
                        // failure is only printed, so the User is still saved and navigation still
                        // goes ahead without a stored UserInfo.
                        JSONObject jsonObject=new JSONObject(response.getJsonValue());
                        JSONArray jsonArray=jsonObject.getJSONArray("re_result");
                        jsonObject=jsonArray.getJSONObject(0);
                        UserInfo userInfo = UserInfo.parse(jsonObject);
                        UserManager.getInstance().saveUserInfo(userInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    UserManager.getInstance().saveUser(user);
                    // An empty nickname sends the user to the personal-info screen; push and the
                    // start-work event are started only in the other branch.
                    if(TextUtils.isEmpty(user.getNickName())){
                        //首次登录 没有个人信息 跳转到个人信息页面
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), PersonInfoActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    }else {
                        //登录成功;
                        Intent intent = new Intent(getContext(), MainActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                        // Push is started with the user's uid, and the SYSTEM_START_WORK message
                        // is posted on the login/register topic after the main screen has been
                        // started.
                        JpushUtil.startPush(user.getUid());
                        Message mg = Message.obtain();
                        mg.what = EventType.SYSTEM_START_WORK;
                        EventCenter.postNoUi("__LOGIN_REGISTER_TOPIC__", mg);
                    }
                } else {
                    ToastUtil.makeText(getContext(), response);
                }
                break;
        }
    }
}
