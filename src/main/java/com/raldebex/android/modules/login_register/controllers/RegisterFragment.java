/*
 * Registers a new account by phone number, SMS code and password, then sends the new user to the
 * personal-info screen. The code button validates the number and requests an SMS code; the
 * register button validates all three fields and sends the registration. Both answers come back
 * through callBackUIListener while the fragment is registered with HttpCallbackManager, from
 * onActivityCreated to onDestroyView. A successful registration wipes local data, records the
 * number as the last login, saves the returned User and finishes the hosting activity. A link text
 * opens the service agreement in a web view.
 */
package com.raldebex.android.modules.login_register.controllers;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.raldebex.android.GlobalApplication;
import com.raldebex.android.R;
import com.raldebex.android.config.CommonConfig;
import com.raldebex.android.db.DatabaseHelper;
import com.raldebex.android.entity.DataPackage;
import com.raldebex.android.entity.User;
import com.raldebex.android.http.HttpUiMessage;
import com.raldebex.android.manager.UserManager;
import com.raldebex.android.modules.common.personal_info.controllers.PersonInfoActivity;
import com.raldebex.android.modules.common.views.NavigationBar;
import com.raldebex.android.modules.login_register.utils.CheckTextFormatUtils;
import com.raldebex.android.modules.webview.WebViewActivity;
import com.raldebex.android.util.DensityUtil;
import com.raldebex.android.util.EditUtil;
import com.raldebex.android.util.GsonUtil;
import com.raldebex.android.util.ToastUtil;

import common.android.lib.http.internal.HttpCallbackManager;
import common.android.lib.http.internal.HttpUICallbackListener;
import common.android.lib.http.internal.Response;
import common.android.lib.ui.base.BaseFragment;
import common.android.lib.util.AutoJumpNextEditText;
import common.android.lib.util.SMSCountDown;

/**
 * Description ：注册界面
 */
public class RegisterFragment extends BaseFragment implements View.OnClickListener, HttpUICallbackListener {

    /**
     * Set in onCreateView before initViews runs, because initViews uses it as the Context for the
     * extra bar view.
     */
    private LoginRegisterActivity activity;
    private EditText _accountNameEditText;
    private EditText _passwordEditText;
    private EditText _verifyCodeEditText;

    private Button pCode;
    /**
     * Built in onActivityCreated because pCode is assigned only once initViews has run in
     * onCreateView.
     */
    private SMSCountDown smsCountDown;

    /**
     * Holds only the latest request's id; each new request overwrites it, and onDestroyView
     * cancels that one.
     */
    private String requestId;
    /**
     * Filled from the register answer and saved through UserManager.
     */
    private User user;
    private TextView Txt_Services_Agreement;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (LoginRegisterActivity) getActivity();
        View rootView = inflater.inflate(R.layout.fragment_regisger, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        smsCountDown = new SMSCountDown(pCode, 60000L);
        HttpCallbackManager.getInstance().registerUIHttpResultListener(this);
        // Links the account field to the code field and the code field to the password field, the
        // same order in which register checks them.
        _accountNameEditText.addTextChangedListener(new AutoJumpNextEditText(_verifyCodeEditText, 11));
        _verifyCodeEditText.addTextChangedListener(new AutoJumpNextEditText(_passwordEditText, 6));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener is removed before the pending request is cancelled, so no answer reaches
        // views that are gone.
        smsCountDown.stop();
        HttpCallbackManager.getInstance().unRegisterUIHttpResultListener(this);
        GlobalApplication.getHttpKit().cancelOperation(requestId);
    }

    private void initViews(View rootView) {
        Txt_Services_Agreement = (TextView) rootView.findViewById(R.id.Txt_Services_Agreement);
        NavigationBar navigationBar = (NavigationBar) rootView.findViewById(R.id.navigationBar);
        navigationBar.setNavigationBarBackgroundColor(0xff1c1d18);
        navigationBar.setTitle("注册");

        TextView addButton = new TextView(activity);
        addButton.setPadding(DensityUtil.dip2px(activity, 8.0F), 5, DensityUtil.dip2px(activity, 10.0F), 5);
        addButton.setText("完成");
        addButton.setTextColor(getResources().getColor(R.color.them_color));
        addButton.setVisibility(View.INVISIBLE);
        navigationBar.addRightView(addButton);
        _accountNameEditText = (EditText) rootView.findViewById(R.id.et_account_name);
        _passwordEditText = (EditText) rootView.findViewById(R.id.et_password);
        _verifyCodeEditText = (EditText) rootView.findViewById(R.id.et_verify_code);
        rootView.findViewById(R.id.btn_verify_code).setOnClickListener(this);
        rootView.findViewById(R.id.btn_register).setOnClickListener(this);
        pCode = (Button) rootView.findViewById(R.id.btn_verify_code);

        // The agreement text uses the same click listener and has its own case in onClick.
        Txt_Services_Agreement.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Txt_Services_Agreement:
                String Url = "http://agreement.example/app/share/index.html#content.html?label=agreement";
                Intent intent = new Intent(activity, WebViewActivity.class);
                // The agreement address is passed to WebViewActivity as the intent's data Uri.
                intent.setData(Uri.parse(Url));
                startActivity(intent);
                break;
            case R.id.btn_verify_code:
                String accountName = EditUtil.getContent(_accountNameEditText);
                if (CheckTextFormatUtils.checkPhoneNumberFormat(accountName)) {
                    activity.showProgressDialog("请稍后...");
                    // Passes 1 as the second argument; the forgot-password screen passes 2 to the
                    // same call.
                    requestId = GlobalApplication.getHttpKit().getSmsPincode(accountName, 1);
                } else {
                    activity.showToastMessage("手机号码格式不正确");
                    _accountNameEditText.requestFocus();
                }
                break;
            case R.id.btn_register:
                // Reuses the variable declared in the code-button case, because all cases share
                // the switch's scope.
                accountName = EditUtil.getContent(_accountNameEditText);
                String password = EditUtil.getContent(_passwordEditText);
                String verifyCode = EditUtil.getContent(_verifyCodeEditText);

                // Checks run in the order phone, code, password; the first failure shows a
                // message, focuses that field and sends nothing. Unlike the forgot-password
                // screen, there is no second password field to compare.
                if (!CheckTextFormatUtils.checkPhoneNumberFormat(accountName)) {
                    activity.showToastMessage("手机号码填写错误");
                    _accountNameEditText.requestFocus();
                } else if (!CheckTextFormatUtils.checkVerificationCodeFormat(verifyCode)) {
                    activity.showToastMessage("验证码填写错误");
                    _verifyCodeEditText.requestFocus();
                } else if (!CheckTextFormatUtils.checkPasswordFormat(password)) {
                    activity.showToastMessage("密码填写错误");
                    _passwordEditText.requestFocus();
                } else {
                    // The dialog stays up until the TYPE_REGISTER answer arrives.
                    activity.showProgressDialog("请稍后...");
                    requestId = GlobalApplication.getHttpKit().register(accountName, password, verifyCode);
                }
                break;
        }
    }

    @Override
    public void callBackUIListener(Response response) {
        switch (response.getType()) {
            // register
            case HttpUiMessage.TYPE_REGISTER:
                // The dialog is hidden first, so both success and failure close it.
                activity.hideProgressDialog();
                if (response.getResultCode() == 0) {
                    // Local data is cleared and the number is stored as the last login before the
                    // User is parsed, so the login screen will prefill this number next time.
                    DatabaseHelper.getHelper().clearAllData();
                    CommonConfig.getInstance().put("key.last.login.mobile", EditUtil.getContent(_accountNameEditText));
                    TypeToken<DataPackage<User>> token = new TypeToken<DataPackage<User>>() {
                    };
                    DataPackage<User> dataPackage = GsonUtil.fromJson(response.getJsonValue(), token);
                    user = dataPackage.getBody();
                    // The mobile and password are taken from the input fields when the answer
                    // arrives, not from the server's answer.
                    user.setMobile(EditUtil.getContent(_accountNameEditText));
                    user.setPassword(EditUtil.getContent(_passwordEditText));
                    UserManager.getInstance().saveUser(user);
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), PersonInfoActivity.class);
                    startActivity(intent);
                    // Finishing the hosting activity removes it, so pressing back on the
                    // personal-info screen does not return to this activity.
                    getActivity().finish();
                } else {
                    ToastUtil.makeText(getContext(), response);
                }
                break;
            // SMS verification code
            case HttpUiMessage.TYPE_GET_SMS_PINCODE:
                activity.hideProgressDialog();
                if (response.getResultCode() == 0) {
                    activity.showToastMessage("验证码已发送");
                    // The countdown starts only after the server confirms the code was sent,
                    // together with a short notice.
                    smsCountDown.start();
                } else {
                    ToastUtil.makeText(getContext(), response);
                }
                break;

        }
    }
}
