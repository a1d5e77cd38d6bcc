/*
 * Settings menu screen: each row either opens a sub-settings activity, starts a contact sync, or
 * asks to confirm logout. Clicks from all six rows go to one onClick switch on the view id. A sync
 * shows a progress dialog that stays up until handleMessage receives the sync-result message, then
 * hides it and toasts the outcome. The activity is registered on the contact topic from onCreate
 * until onDestroy.
 */
package com.raldebex.android.modules.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldebex.android.R;
import com.raldebex.android.manager.SyncContactManager;
import com.raldebex.android.manager.UserManager;
import com.raldebex.android.modules.common.controllers.RKHBaseActivity;
import com.raldebex.android.modules.common.views.NavigationBar;
import com.raldebex.android.modules.setting.view.ExitDialog;
import com.raldebex.android.util.DensityUtil;
import com.raldebex.android.util.ToastUtil;

import common.android.lib.http.internal.Response;
import common.android.lib.manager.imp.EventCenter;
import common.android.lib.manager.imp.EventType;

public class SettingMainActivity extends RKHBaseActivity implements View.OnClickListener,Handler.Callback{
	private NavigationBar navigationbar;
	private RelativeLayout RelativeLayout_Common_Setting;//通用设置
	private RelativeLayout RelativeLayout_Private_Setting;//隐私设置
	private RelativeLayout RelativeLayout_AccountSecurity;//账户安全
	private RelativeLayout RelativeLayout_AboutRaldeBex;//关于融客汇
	private RelativeLayout RelativeLayout_Contacts_Sync;//通讯录更新
	LinearLayout Linerlayout_outLogin;//退出登陆

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView so the layout is inflated under the no-action-bar
		// theme.
		setTheme(android.R.style.Theme_DeviceDefault_NoActionBar);
		setContentView(R.layout.activity_setting_main);
		// This registration is paired with the unSubscribe in onDestroy; both must use the same
		// topic string and the same instance.
		EventCenter.subscribe("__CONTACT_TOPIC__", this);
		InitUi();
	}

	/**
	 * Builds the header and wires every row to this activity's onClick; the rows must be found
	 * before their listeners are set.
	 */
	public void InitUi() {
		// 初始化头部
		navigationbar = (NavigationBar) findViewById(R.id.navigationBar);
		navigationbar.setTitle("设置");
		TextView addButton = new TextView(this);
		// Horizontal padding is converted from dp to pixels, while the vertical padding of 5 is
		// passed as raw pixels.
		addButton.setPadding(DensityUtil.dip2px(this, 8), 5, DensityUtil.dip2px(this, 10), 5);
		addButton.setText("完成");
		addButton.setTextColor(getResources().getColor(R.color.them_color));
		// The right-hand button is added but INVISIBLE, so it takes layout space but is neither
		// drawn nor clickable.
		addButton.setVisibility(View.INVISIBLE);
		navigationbar.addRightView(addButton);
		RelativeLayout_Common_Setting = (RelativeLayout) findViewById(R.id.RelativeLayout_Common_Setting);
		RelativeLayout_Private_Setting =  (RelativeLayout) findViewById(R.id.RelativeLayout_Private_Setting);
		RelativeLayout_AccountSecurity = (RelativeLayout) findViewById(R.id.RelativeLayout_AccountSecurity);
		RelativeLayout_AboutRaldeBex = (RelativeLayout) findViewById(R.id.RelativeLayout_AboutRaldeBex);
		RelativeLayout_Contacts_Sync = (RelativeLayout) findViewById(R.id.RelativeLayout_Contacts_Sync);
		Linerlayout_outLogin = (LinearLayout) findViewById(R.id.Linerlayout_outLogin);
		RelativeLayout_Common_Setting.setOnClickListener(this);
		RelativeLayout_Private_Setting.setOnClickListener(this);
		RelativeLayout_AccountSecurity.setOnClickListener(this);
		RelativeLayout_AboutRaldeBex.setOnClickListener(this);
		RelativeLayout_Contacts_Sync.setOnClickListener(this);
		Linerlayout_outLogin.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press finishes the screen; repeat events from a held key have a
		// repeat count above 0 and go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Each settings row opens its own activity; the contact row and the logout row stay on this
	 * screen and work through a progress dialog or a confirmation dialog.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.RelativeLayout_Common_Setting://通用设置
			intent = new Intent(this, CommonSettingActivity.class);
		    startActivity(intent);
		    break;
		case R.id.RelativeLayout_Private_Setting://隐私设置
			intent = new Intent(this, PrivateSettingActivity.class);
		    startActivity(intent);
		    break;
		case R.id.RelativeLayout_AccountSecurity://账户安全
			intent = new Intent(this, AccountSecurityActivity.class);
		    startActivity(intent);
		    break;
		case R.id.RelativeLayout_AboutRaldeBex://关于融客汇
			intent = new Intent(this, AboutRaldeBexActivity.class);
		    startActivity(intent);
			break;
		case R.id.RelativeLayout_Contacts_Sync://通讯录更新
			// The progress dialog is hidden only in handleMessage when the sync result arrives.
			showProgressDialog("正在同步,请稍后...");
			SyncContactManager.getInstance().syncNow();
		    break;
		case R.id.Linerlayout_outLogin://退出登陆
			getDialog(this, "退出登录", "您确定退出登录吗？");
		    break;
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		// Removes the registration made in onCreate.
		super.onDestroy();
		// 取消订阅
		EventCenter.unSubscribe("__CONTACT_TOPIC__", this);
	}
	/**
	 * Reads the Response from the message bundle under "key.http.response"; result code 0 shows
	 * the success toast, and any other code passes the whole response to ToastUtil. Returning
	 * false lets the Handler's own handleMessage run as well.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case EventType.ContactType.WHAT_SYNC_SYSTEM_CONTACT_RESULT:
			hideProgressDialog();
			Bundle base = msg.getData();
			Response response = (Response) base.getSerializable("key.http.response");
			if (response.getResultCode() == 0) {
				ToastUtil.makeText(this, "通讯录更新完成");
			}else {
				ToastUtil.makeText(this, response);
			}
			break;
		default:
			break;
		}
		return false;
	}
	/**
	 * 获取自定义对话框
	 * @param context 上下文
	 * @param title 对话框标题 
	 * @param message 对话框内容
	 */
	public void getDialog(Context context,String title,String message) {
		// Builds and shows the logout confirmation; only the positive button logs out, and the
		// negative button just dismisses the dialog.
		ExitDialog.Builder builder = new ExitDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		// 设置确定按钮
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which) {
				// 点击退出
				UserManager.getInstance().logout();
				// Closes the settings screen only after logout has been requested.
				finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
