/*
 * Lets the user reset a password by phone number: one button asks the server to text a
 * verification code, and another sends the number, the code and the new password. Both requests go
 * through GlobalApplication's HTTP kit and answer later through callBackUIListener, which this
 * activity receives because onCreate registers it with HttpCallbackManager and onDestroy
 * unregisters it. Each request shows a progress dialog, and the response of the matching type
 * hides it. The countdown on the code button starts only once the code request succeeds, and a
 * successful reset closes the activity.
 */
package com.raldebex.android.modules.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.raldebex.android.GlobalApplication;
import com.raldebex.android.R;
import com.raldebex.android.http.HttpUiMessage;
import com.raldebex.android.modules.common.controllers.RKHBaseActivity;
import com.raldebex.android.modules.common.views.NavigationBar;
import com.raldebex.android.modules.login_register.utils.CheckTextFormatUtils;
import com.raldebex.android.util.DensityUtil;
import com.raldebex.android.util.EditUtil;
import com.raldebex.android.util.ToastUtil;

import common.android.lib.http.internal.HttpCallbackManager;
import common.android.lib.http.internal.HttpUICallbackListener;
import common.android.lib.http.internal.Response;
import common.android.lib.util.SMSCountDown;

public class ChangePasswordActivity extends RKHBaseActivity implements HttpUICallbackListener, Handler.Callback,View.OnClickListener {
    private NavigationBar navigationbar;
    private Button btn_code,btn_commit;
    private EditText edit_account_name,edit_code,edit_newpassword;
    private SMSCountDown smsCountDown;
    /**
     * Id returned by the most recent request and overwritten by each new one; callBackUIListener
     * tells responses apart by their type, not by this id.
     */
    private String requestId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(android.R.style.Theme_DeviceDefault_NoActionBar);
        setContentView(R.layout.activity_change_password);
        // Paired with the unregister in onDestroy, so results arrive only while this activity
        // exists.
        HttpCallbackManager.getInstance().registerUIHttpResultListener(this);
        initView();

    }
    public void initView() {
        navigationbar = (NavigationBar) findViewById(R.id.navigationBar);

        navigationbar.setTitle("修改密码");
        TextView rightText = new TextView(this);
        rightText.setPadding(DensityUtil.dip2px(this, 8), 5, DensityUtil.dip2px(this, 10), 5);
        rightText.setText("完成");
        rightText.setTextColor(getResources().getColor(R.color.them_color));
        // Added but INVISIBLE, so it keeps its space in the bar without being shown.
        rightText.setVisibility(View.INVISIBLE);
        navigationbar.addRightView(rightText);

        btn_code=(Button)findViewById(R.id.btn_code);
        edit_account_name=(EditText)findViewById(R.id.edit_account_name);
        edit_code=(EditText)findViewById(R.id.edit_code);
        edit_newpassword=(EditText)findViewById(R.id.edit_newpassword);
        btn_commit=(Button)findViewById(R.id.btn_commit);
        btn_commit.setOnClickListener(this);
        btn_code.setOnClickListener(this);
        edit_account_name.setOnClickListener(this);
        edit_code.setOnClickListener(this);
        edit_newpassword.setOnClickListener(this);
        edit_account_name.setOnKeyListener(new DoneLisenter());
        edit_code.setOnKeyListener(new DoneLisenter());
        edit_newpassword.setOnKeyListener(new DoneLisenter());


        // 60000L is 60 seconds; the countdown is not started here but in callBackUIListener after
        // a successful code request.
        smsCountDown = new SMSCountDown(btn_code, 60000L);


    }


    /**
     * Shared Enter-key behaviour for the three input fields; it holds no state, so each field gets
     * its own instance.
     */
    class DoneLisenter implements View.OnKeyListener{
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            InputMethodManager imm = (InputMethodManager)
                    v.getContext().getSystemService(
                            INPUT_METHOD_SERVICE);
            // 66 is KeyEvent.KEYCODE_ENTER; the action is not checked, so both the down and the up
            // event are consumed. Enter hides the keyboard on the account and new-password fields
            // and moves focus from the code field to the new-password field.
            if(keyCode==66) {
                switch (v.getId()) {
                    case R.id.edit_account_name://done
                        if (imm.isActive()) {
                            imm.hideSoftInputFromWindow(
                                    v.getApplicationWindowToken(),0);
                        }
                        break;
                    case R.id.edit_code:
                        // The field is made focusable before requestFocus, since requestFocus does
                        // nothing on a view that cannot take focus.
                        edit_newpassword.setFocusable(true);
                        edit_newpassword.setFocusableInTouchMode(true);
                        edit_newpassword.requestFocus();
                        break;
                    case R.id.edit_newpassword://done
                        if (imm.isActive()) {
                            imm.hideSoftInputFromWindow(
                                    v.getApplicationWindowToken(),0);
                        }
                        break;
                }
                return true;
            }
            // Any other key is left to the EditText, so normal typing still works.
            return false;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // smsCountDown is always created in onCreate, so stopping it here cannot hit null.
        smsCountDown.stop();
        HttpCallbackManager.getInstance().unRegisterUIHttpResultListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_code:
                // The number is checked before any request; on failure the field is refocused and
                // nothing is sent.
                String phoneNumber=EditUtil.getContent(edit_account_name);
                if (!CheckTextFormatUtils.checkPhoneNumberFormat(phoneNumber)) {
                    showToastMessage("手机号码格式不正确");
                    edit_account_name.requestFocus();
                    return;
                }

                showProgressDialog("请稍后...");
                requestId = GlobalApplication.getHttpKit().getSmsPincode(phoneNumber, 2);
                break;
            case R.id.btn_commit:
                String commitPhoneNumber=EditUtil.getContent(edit_account_name);
                // Only the password is trimmed; the number and the code are sent as EditUtil
                // returns them.
                String commitPassword=EditUtil.getContent(edit_newpassword).trim();
                String commitCode=EditUtil.getContent(edit_code);
                // The checks run in field order, and the first failure shows its message, focuses
                // its field and returns, so one tap shows at most one error.
                if (!CheckTextFormatUtils.checkPhoneNumberFormat(commitPhoneNumber)) {
                    showToastMessage("电话号码填写错误");
                    edit_account_name.requestFocus();
                    return;
                }

                if (!CheckTextFormatUtils.checkVerificationCodeFormat(commitCode)) {
                    showToastMessage("验证码填写错误");
                    edit_code.requestFocus();
                    return;
                }

                if (!CheckTextFormatUtils.checkPasswordFormat(commitPassword)) {
                    showToastMessage("密码输入不合法");
                    edit_newpassword.requestFocus();
                    return;
                }

                showProgressDialog("请稍后...");
                requestId = GlobalApplication.getHttpKit().resetPassword(commitPhoneNumber, commitPassword, commitCode);
                break;
        }

    }

    @Override
    public void callBackUIListener(Response response) {
        switch (response.getType()) {
            case HttpUiMessage.TYPE_GET_SMS_PINCODE:
                hideProgressDialog();
                // A resultCode of 0 means success; any other code hands the whole response to
                // ToastUtil to show.
                if (response.getResultCode() == 0) {
                    showToastMessage("验证码已发送");
                    smsCountDown.start();
                } else {
                    ToastUtil.makeText(this, response);
                }
                break;
            // The reset request answers with TYPE_FORGET_PASSWORD.
            case HttpUiMessage.TYPE_FORGET_PASSWORD:
                hideProgressDialog();
                if (response.getResultCode() == 0) {
                    ToastUtil.makeText(this, "修改密码成功！");
                    finish();
                } else {
                    ToastUtil.makeText(this, response);
                }
                break;

        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
