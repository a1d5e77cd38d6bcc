/*
 * Collects feedback text and contact details and submits them through the app's HTTP kit. onCreate
 * registers the activity with HttpCallbackManager, so the result comes back through
 * callBackUIListener; onDestroy unregisters it and cancels the stored request. A send label added
 * to the navigation bar checks both fields, shows a progress dialog and keeps the request id that
 * the call returns.
 */
package com.raldebex.android.modules.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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

public class FeedBackActivity extends RKHBaseActivity implements View.OnClickListener,HttpUICallbackListener{
	
	private EditText Edit_Content;
	private EditText Edit_Contacts;
	
	private NavigationBar navigationbar;
	
	String tag="";
	/**
	 * Holds the id returned by Putfeedback; onDestroy passes it to cancelOperation.
	 */
	private String requestId = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_DeviceDefault_NoActionBar);
		setContentView(R.layout.activity_feedback);
		// Registration comes before any request can be sent, so the feedback response has a
		// listener to arrive at.
		HttpCallbackManager.getInstance().registerUIHttpResultListener(this);
		InitUi();
	}
	public void InitUi()
	{
		Edit_Content=(EditText)findViewById(R.id.Edit_Content);
		Edit_Contacts=(EditText)findViewById(R.id.Edit_Contacts);
		
		navigationbar = (NavigationBar)findViewById(R.id.navigationBar);
		navigationbar.setTitle("反馈意见");
		TextView add = new TextView(this);
		add.setPadding(DensityUtil.dip2px(this, 8), 5, DensityUtil.dip2px(this,10), 5);
		add.setText("发送");
		add.setTextColor(getResources().getColor(R.color.them_color));
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String content=EditUtil.getContent(Edit_Content);
				String contacts=EditUtil.getContent(Edit_Contacts);
				// Content is checked before contacts, so when both are empty only the content
				// message shows; no request is sent unless both are filled.
				if(TextUtils.isEmpty(content))
				{
					ToastUtil.makeText(FeedBackActivity.this,"反馈意见不能为空");
				}else 
					if(TextUtils.isEmpty(contacts))
					{
						ToastUtil.makeText(FeedBackActivity.this,"联系方式不能为空");
					}
					else 
				{
					FeedBackActivity.this.showProgressDialog("请稍后...");
					requestId =  GlobalApplication.getHttpKit().Putfeedback("0",content,contacts);
				}
			}
		});
		navigationbar.addRightView(add);
		
		
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		HttpCallbackManager.getInstance().unRegisterUIHttpResultListener(this);
		
		GlobalApplication.getHttpKit().cancelOperation(requestId);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		}
	}

	@Override
	public void callBackUIListener(Response response) {
		// Responses are matched by type only, not against requestId.
		switch (response.getType()) {
		case HttpUiMessage.TYPE_STATE__FEEDBACK:
			hideProgressDialog();
			// A result code of 0 shows a thanks toast and closes the screen; any other code shows
			// a toast built from the response, and the typed text is kept for another try.
			if (response.getResultCode() == 0) {
				ToastUtil.makeText(FeedBackActivity.this, "您的反馈已收到！");
				finish();
			}else
			{
				ToastUtil.makeText(this, response);
			}
		default:
			break;
		}
	}
}
