/*
 * Resets a forgotten password in two requests: the code button asks the server for an SMS code for
 * the typed phone number, and the commit button validates all four fields and sends the number,
 * new password and code. Both requests go out through the application's HTTP kit. Their answers
 * arrive in callBackUIListener, which this fragment receives only while it is registered with
 * HttpCallbackManager, from onActivityCreated to onDestroyView. A progress dialog is shown before
 * each request and hidden when its answer arrives. requestId is overwritten by each request, so
 * onDestroyView cancels only the latest one.
 */
package com.raldebex.android.modules.login_register.controllers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.raldebex.android.GlobalApplication;
import com.raldebex.android.R;
import com.raldebex.android.http.HttpUiMessage;
import com.raldebex.android.modules.common.views.NavigationBar;
import com.raldebex.android.modules.login_register.utils.CheckTextFormatUtils;
import com.raldebex.android.util.DensityUtil;
import com.raldebex.android.util.EditUtil;
import com.raldebex.android.util.ToastUtil;

import common.android.lib.http.internal.HttpCallbackManager;
import common.android.lib.http.internal.HttpUICallbackListener;
import common.android.lib.http.internal.Response;
import common.android.lib.ui.base.BaseFragment;
import common.android.lib.util.AutoJumpNextEditText;
import common.android.lib.util.SMSCountDown;

/**
 * Description ：找回密码
 */
public class ForgetPasswordFragment extends BaseFragment implements View.OnClickListener, HttpUICallbackListener {

    /**
     * Set in onCreateView before initViews runs, because initViews uses it as the Context for the
     * extra navigation-bar view.
     */
    private LoginRegisterActivity activity;
    private EditText _accountNameEditText;
    private EditText _passwordEditText;
    private EditText _againPasswordEditText;
    private EditText _verifyCodeEditText;

    private Button pCode;
    /**
     * Built in onActivityCreated, after initViews has assigned pCode, because the countdown is
     * given that button.
     */
    private SMSCountDown smsCountDown;

    private String requestId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (LoginRegisterActivity) getActivity();
        View rootView = inflater.inflate(R.layout.fragment_forget_password, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        smsCountDown = new SMSCountDown(pCode, 60000L);
        // Chains the watchers from the account field to the code field and from the code field to
        // the password field, the same order in which commit checks them.
        _accountNameEditText.addTextChangedListener(new AutoJumpNextEditText(_verifyCodeEditText, 11));
        _verifyCodeEditText.addTextChangedListener(new AutoJumpNextEditText(_passwordEditText, 6));
        HttpCallbackManager.getInstance().registerUIHttpResultListener(this);
    }

    private void initViews(View rootView) {
        NavigationBar navigationBar = (NavigationBar) rootView.findViewById(R.id.navigationBar);
        navigationBar.setNavigationBarBackgroundColor(0xff1c1d18);
        navigationBar.setTitle("找回密码");

        TextView addButton = new TextView(activity);
        addButton.setPadding(DensityUtil.dip2px(activity, 8.0F), 5, DensityUtil.dip2px(activity, 10.0F), 5);
        addButton.setText("完成");
        addButton.setTextColor(getResources().getColor(R.color.them_color));
        addButton.setVisibility(View.INVISIBLE);
        navigationBar.addRightView(addButton);

        _accountNameEditText = (EditText) rootView.findViewById(R.id.et_account_name);
        _passwordEditText = (EditText) rootView.findViewById(R.id.et_password);
        _againPasswordEditText = (EditText) rootView.findViewById(R.id.et_again_password);
        _verifyCodeEditText = (EditText) rootView.findViewById(R.id.et_verify_code);
        rootView.findViewById(R.id.btn_verify_code).setOnClickListener(this);
        rootView.findViewById(R.id.btn_commit).setOnClickListener(this);
        // This is the same button that gets the click listener above; it is kept so that the
        // countdown can be built on it.
        pCode = (Button) rootView.findViewById(R.id.btn_verify_code);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener is removed before the pending request is cancelled, so no late answer
        // reaches views that are gone.
        smsCountDown.stop();
        HttpCallbackManager.getInstance().unRegisterUIHttpResultListener(this);
        GlobalApplication.getHttpKit().cancelOperation(requestId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_commit:
                String accountName = EditUtil.getContent(_accountNameEditText);
                String password = EditUtil.getContent(_passwordEditText);
                String againPassword = EditUtil.getContent(_againPasswordEditText);
                String verifyCode = EditUtil.getContent(_verifyCodeEditText);
                // Checks run in the order phone, code, password, then repeat. The first failure
                // shows a message, moves focus to that field and sends nothing, so each tap shows
                // at most one message.
                if (!CheckTextFormatUtils.checkPhoneNumberFormat(accountName)) {
                    activity.showToastMessage("电话号码填写错误");
                    _accountNameEditText.requestFocus();
                } else if (!CheckTextFormatUtils.checkVerificationCodeFormat(verifyCode)) {
                    activity.showToastMessage("验证码填写错误");
                    _verifyCodeEditText.requestFocus();
                } else if (!CheckTextFormatUtils.checkPasswordFormat(password)) {
                    activity.showToastMessage("密码输入不合法");
                    _passwordEditText.requestFocus();
                } else if (!password.equals(againPassword)) {
                    activity.showToastMessage("两次密码输入不一致");
                    _againPasswordEditText.requestFocus();
                } else {
                    activity.showProgressDialog("请稍后...");
                    // The dialog stays up until callBackUIListener handles the
                    // TYPE_FORGET_PASSWORD answer.
                    requestId = GlobalApplication.getHttpKit().resetPassword(accountName, password, verifyCode);
                }
                break;
            case R.id.btn_verify_code:
                // Reuses the variable declared in the commit case, because all cases of a Java
                // switch share one scope.
                accountName = EditUtil.getContent(_accountNameEditText);
                if (CheckTextFormatUtils.checkPhoneNumberFormat(accountName)) {
                    activity.showProgressDialog("请稍后...");
                    // Passes 2 as the second argument; the register screen passes 1 to the same
                    // call.
                    requestId = GlobalApplication.getHttpKit().getSmsPincode(accountName, 2);
                } else {
                    activity.showToastMessage("手机号码格式不是正确");
                    _accountNameEditText.requestFocus();
                }
                break;
        }
    }

    @Override
    public void callBackUIListener(Response response) {
        // Any other response type is ignored.
        switch (response.getType()) {
            // reset password
            case HttpUiMessage.TYPE_FORGET_PASSWORD:
                activity.hideProgressDialog();
                if (response.getResultCode() == 0) {
                    ToastUtil.makeText(getContext(), "密码重置成功，请用新密码登录");
                    // On success the fragment pops the back stack after showing the notice.
                    getFragmentManager().popBackStack();
                } else {
                    // On failure the whole response is handed to ToastUtil to report it.
                    ToastUtil.makeText(getContext(), response);
                }
                break;
            // SMS verification code
            case HttpUiMessage.TYPE_GET_SMS_PINCODE:
                activity.hideProgressDialog();
                if (response.getResultCode() == 0) {
                    // The countdown on the code button starts only after the server confirms the
                    // code was sent, so a failed request leaves the button as it was.
                    smsCountDown.start();
                } else {
                    ToastUtil.makeText(getContext(), response);
                }
                break;

        }
    }
}
