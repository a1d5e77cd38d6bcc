/*
 * Shows a report form for a target taken from the fragment arguments ("uid", and "type" defaulting
 * to 0), made of a radio group of reasons and a free-text field. Tapping "提交" in the navigation
 * bar builds the report text, shows the host activity's progress dialog and sends it. On a
 * TYPE_REPORT result the dialog is hidden; success shows a toast and pops this fragment off the
 * back stack, and failure toasts the response. The UI listener is registered in onCreateView and
 * removed in onDestroyView, which also cancels the request.
 */
package com.raldebex.android.modules.contacts.controllers;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.raldebex.android.GlobalApplication;
import com.raldebex.android.R;
import com.raldebex.android.http.HttpUiMessage;
import com.raldebex.android.modules.common.controllers.RKHBaseActivity;
import com.raldebex.android.modules.common.views.NavigationBar;
import com.raldebex.android.util.DensityUtil;
import com.raldebex.android.util.EditUtil;
import com.raldebex.android.util.ToastUtil;

import common.android.lib.http.internal.HttpCallbackManager;
import common.android.lib.http.internal.HttpUICallbackListener;
import common.android.lib.http.internal.Response;
import common.android.lib.ui.base.BaseFragment;

public class ReportFragment extends BaseFragment implements HttpUICallbackListener {
    private EditText Edit_report;
    private RadioGroup RP_report;
    private RKHBaseActivity activity;
    private String requestId = "";
    private String id;
    private int type;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must be set and should hold "uid"; a missing "type" becomes 0.
        id = getArguments().getString("uid");
        type = getArguments().getInt("type", 0);
        // The host must be an RKHBaseActivity, whose progress-dialog methods are used on submit
        // and on the result.
        activity = ((RKHBaseActivity) getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        HttpCallbackManager.getInstance().registerUIHttpResultListener(this);
        return inflater.inflate(R.layout.activity_report, container, false);
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Edit_report = (EditText) get(R.id.Edit_report);
        RP_report = (RadioGroup) get(R.id.RP_report);
        // Initial value only; it is read again on each tap, because the selection can change.
        radioButton = (RadioButton) get(RP_report.getCheckedRadioButtonId());
        NavigationBar navigationBar = (NavigationBar) get(R.id.navigationBar);
        navigationBar.setTitle("举报");
        TextView addButton = new TextView(getContext());
        // The horizontal padding is 8 dp converted to pixels; the vertical padding is 4 raw
        // pixels.
        addButton.setPadding(DensityUtil.dip2px(getContext(), 8), 4, DensityUtil.dip2px(getContext(), 8), 4);
        addButton.setBackground(getResources().getDrawable(R.drawable.login_btn_bg));
        addButton.setText("提交");
        addButton.setTextColor(Color.WHITE);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioButton = (RadioButton) get(RP_report.getCheckedRadioButtonId());
                String content = null;
                if (radioButton != null) {
                    content = radioButton.getText().toString();
                }
                // Example: reason "Spam" with text "fake" gives "Spam|fake"; text alone gives
                // "|fake"; a reason alone gives "Spam"; with neither, content stays null and the
                // toast below is shown.
                if (!TextUtils.isEmpty(EditUtil.getContent(Edit_report))) {
                    content = (content != null ? content : "") + "|" + EditUtil.getContent(Edit_report);
                }
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.makeText(getContext(), "请选择填写举报内容.");
                } else {
                    activity.showProgressDialog("请稍后...");
                    // Kept so onDestroyView can cancel the request.
                    requestId = GlobalApplication.getHttpKit().
                            report(id, type, content);
                }

            }
        });
        navigationBar.addRightView(addButton);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // requestId starts as an empty string, so this call is also made when no report was sent.
        GlobalApplication.getHttpKit().cancelOperation(requestId);
        HttpCallbackManager.getInstance().unRegisterUIHttpResultListener(this);
    }


    RadioButton radioButton;

    @Override
    public void callBackUIListener(Response response) {
        switch (response.getType()) {
            case HttpUiMessage.TYPE_REPORT:
                // The dialog is hidden before the result code is checked, so it closes on both
                // success and failure.
                activity.hideProgressDialog();
                if (response.getResultCode() == 0) {
                    ToastUtil.makeText(activity, "提交成功");
                    getFragmentManager().popBackStack();
                } else {
                    ToastUtil.makeText(activity, response);
                }
                break;
        }
    }
}
