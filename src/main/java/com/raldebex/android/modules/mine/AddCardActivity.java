/*
 * Collects a real name, ID number, bank card number and, when needed, a phone number and SMS code,
 * then sends them through the shared HTTP kit to bind a card. Results arrive later in
 * callBackUIListener and are matched by response type. A successful SMS request starts a 60-second
 * countdown on the code button. A successful bind either jumps to MainActivity when the screen was
 * opened with tag "REGISTER", or shows a dialog whose buttons reload the user profile.
 * handleMessage finishes the activity once that reload for the current user succeeds.
 */
package com.raldebex.android.modules.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldebex.android.GlobalApplication;
import com.raldebex.android.R;
import com.raldebex.android.entity.UserInfo;
import com.raldebex.android.http.HttpUiMessage;
import com.raldebex.android.manager.UserManager;
import com.raldebex.android.manager.UserProfileManager;
import com.raldebex.android.modules.common.controllers.RKHBaseActivity;
import com.raldebex.android.modules.common.views.NavigationBar;
import com.raldebex.android.modules.launcher.controllers.MainActivity;
import com.raldebex.android.modules.login_register.utils.CheckTextFormatUtils;
import com.raldebex.android.modules.webview.WebViewActivity;
import com.raldebex.android.util.DateTimePickDialogUtil;
import com.raldebex.android.util.DensityUtil;
import com.raldebex.android.util.EditUtil;
import com.raldebex.android.util.ToastUtil;

import common.android.lib.http.internal.HttpCallbackManager;
import common.android.lib.http.internal.HttpUICallbackListener;
import common.android.lib.http.internal.Response;
import common.android.lib.manager.imp.EventCenter;
import common.android.lib.manager.imp.EventType;
import common.android.lib.util.SMSCountDown;

import java.util.List;
import java.util.Set;

public class AddCardActivity extends RKHBaseActivity implements View.OnClickListener,
		HttpUICallbackListener,Handler.Callback {
	
	private NavigationBar navigationbar;
	private RelativeLayout RelativeLayout_forget_id_card,RelativeLayout_trueName;
	private EditText Edit_forget_card_number,Edit_true_Name,Edit_forget_id_card;
    private EditText Edit_card_pincode,Edit_phone_number;
    private RelativeLayout Relativelayout_pincode,RelativeLayout_phone_number;
	private Button btn_comfir,btn_forget_get_pincode;
	/**
	 * Drives the countdown on the code button; it is created at the end of InitUi, and onDestroy
	 * stops it without a null check, so InitUi must run in onCreate.
	 */
	private SMSCountDown smsCountDown;
	/**
	 * Id of the most recent HTTP request; each send overwrites it, so onDestroy can cancel only
	 * the latest request.
	 */
	private String requestId = "";
	private Intent intent;
	/**
	 * Where the screen was opened from, read from the intent extra; "REGISTER" adds a skip button
	 * and sends a successful bind straight to MainActivity.
	 */
	String tag = "";
	UserInfo userinfo;
	/**
	 * True when the cached user info already has at least one credit entry; the name and ID are
	 * then prefilled, the phone and ID rows are hidden, and no phone number or SMS code is
	 * required.
	 */
	private boolean Card = false;
	 /**
	  * Registers for HTTP results and for profile-topic events, which reach handleMessage through
	  * the Handler.Callback this class implements; onDestroy removes both registrations.
	  */
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 // The theme is set before setContentView so that the inflated views use it.
		 setTheme(android.R.style.Theme_DeviceDefault_NoActionBar);
		 setContentView(R.layout.activity_add_card);
		 HttpCallbackManager.getInstance().registerUIHttpResultListener(this);
		 EventCenter.subscribe("__USER_PROFILE_TOPIC__", this);
		 InitUi();
	 }
	 public void InitUi(){
		  intent = getIntent();
		  RelativeLayout_phone_number = (RelativeLayout) findViewById(R.id.RelativeLayout_phone_number);
		  Relativelayout_pincode = (RelativeLayout) findViewById(R.id.Relativelayout_pincode);
		   navigationbar = (NavigationBar) findViewById(R.id.navigationBar);
		   navigationbar.setTitle("添加银行卡");
		   // The extra may be absent, and every comparison is written as "REGISTER".equals(tag),
		   // so a null tag just takes the non-register path.
		   tag =  intent.getStringExtra(DateTimePickDialogUtil.ADDCARDFROM);
		   if("REGISTER".equals(tag)){
			   // Only the register flow gets this text button; it opens getDialog, whose confirm
			   // button goes to MainActivity without binding a card.
			   TextView addButton = new TextView(this);
				addButton.setPadding(DensityUtil.dip2px(this, 8), 5, DensityUtil.dip2px(this, 10), 5);
				addButton.setText("跳过");
				addButton.setTextColor(getResources().getColor(R.color.them_color));
				addButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getDialog("提醒", "跳过会造成部分功能无法使用，您确定不进行荟员认证吗？");
					}
				});
			   navigationbar.addRightView(addButton);
		   }
		  Edit_true_Name = (EditText) findViewById(R.id.Edit_true_Name);
		  Edit_phone_number = (EditText) findViewById(R.id.Edit_phone_number);
          Edit_card_pincode = (EditText) findViewById(R.id.Edit_card_pincode);
          Edit_forget_card_number = (EditText) findViewById(R.id.Edit_forget_card_number);
          Edit_forget_id_card = (EditText) findViewById(R.id.Edit_forget_id_card);
         
          btn_forget_get_pincode = (Button) findViewById(R.id.btn_forget_get_pincode);
          btn_comfir = (Button) findViewById(R.id.btn_comfir);
         RelativeLayout_trueName = (RelativeLayout) findViewById(R.id.RelativeLayout_trueName);
         RelativeLayout_forget_id_card = (RelativeLayout) findViewById(R.id.RelativeLayout_forget_id_card);
          btn_forget_get_pincode.setOnClickListener(this);
          btn_comfir.setOnClickListener(this);
          userinfo = UserManager.getInstance().getUserInfo();
          // With no cached user info, Card stays false and every field must be filled in by hand.
          if(userinfo != null){
    		 List<UserInfo.Credits> credits_list = userinfo.getCredits();
    		 if(credits_list.size()>0){
    			 Card = true;
    		 }
    		 // Example: a user with one stored credit gets Card = true, so the name field becomes
    		 // non-focusable and grey, the ID is filled in, and the phone and ID rows are hidden.
    		 if(Card){
    			 Edit_true_Name.setText(userinfo.getProfile().getRealName());
    			 Edit_true_Name.setFocusable(false);
    			 Edit_true_Name.setTextColor(getResources().getColor(R.color.hint));
    			 Edit_forget_id_card.setText(userinfo.getProfile().getCard());
    			 RelativeLayout_phone_number.setVisibility(View.GONE);
    			 RelativeLayout_forget_id_card.setVisibility(View.GONE);
    		 }
    		
    	}
    	// The 60000 ms countdown is only built here; it is started in callBackUIListener once the
    	// server confirms the code was sent.
    	smsCountDown = new SMSCountDown(btn_forget_get_pincode,
    		60*1000);
	 
	 }
	 @Override
	public void onDestroy() {
		super.onDestroy();
		smsCountDown.stop();
		HttpCallbackManager.getInstance().unRegisterUIHttpResultListener(this);
		EventCenter.unSubscribe("__USER_PROFILE_TOPIC__", this);
		// Cancels the pending request so its result is not delivered after the listener
		// registration is gone.
		GlobalApplication.getHttpKit().cancelOperation(requestId);
	}
	 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	    case R.id.btn_forget_get_pincode:
	    	String phoneNumber = EditUtil.getContent(Edit_phone_number);
			// The phone format is checked locally before any request is made; on failure focus
			// moves back to the phone field.
			if(CheckTextFormatUtils.checkPhoneNumberFormat(phoneNumber)){
				showProgressDialog("请稍后...");
				requestId = GlobalApplication.getHttpKit().getSmsPincode(phoneNumber, 3);
			}else{
				showToastMessage("手机号码格式不正确");
				Edit_phone_number.requestFocus();
			}
			
			break;
		case R.id.btn_comfir:
			// Fields are checked in a fixed order (name, phone, card number, ID, then code); the
			// first empty one shows a toast and stops the submit.
			String _phone_number = EditUtil.getContent(Edit_phone_number);
			String card_pincode = EditUtil.getContent(Edit_card_pincode);
    	    String card_number = EditUtil.getContent(Edit_forget_card_number);
    	    String id_card = EditUtil.getContent(Edit_forget_id_card);
    	    String true_Name = EditUtil.getContent(Edit_true_Name);
    	    if(TextUtils.isEmpty(true_Name)){
    			ToastUtil.makeText(AddCardActivity.this, "真实姓名不能为空");
    			return;
    		}
    		if(!Card&&TextUtils.isEmpty(_phone_number)){
    			ToastUtil.makeText(AddCardActivity.this, "手机号码不能为空");
    			return;
    		}
    		if(TextUtils.isEmpty(card_number)){
    			ToastUtil.makeText(AddCardActivity.this, "银行卡号不能为空");
    			return;
    		}
    		if(TextUtils.isEmpty(id_card)){
    			ToastUtil.makeText(AddCardActivity.this, "身份证号不能为空");
    			return;
    		}
    		// A code is required only when no card is bound and the entered phone differs from the
    		// stored user name, or no user info is cached. The code row is made visible here, so a
    		// first try with an empty code reveals the field and shows a toast.
    		if(!Card&&(userinfo == null || !_phone_number.equals(userinfo.getUserName()))){
    			Relativelayout_pincode.setVisibility(View.VISIBLE);
    		if(TextUtils.isEmpty(card_pincode)){
    			ToastUtil.makeText(AddCardActivity.this, "验证码不能为空");
    			return;
    		}
    		}
    		showProgressDialog("请稍后...");
    	    // When Card is true, the phone and code sent here may be empty, because neither was
    	    // required above.
    	    requestId = GlobalApplication.getHttpKit().stateBindCredit(true_Name,id_card,_phone_number,
    	    		card_number,card_pincode); 
			break;
		default:
			break;
		}
	}
	
	
	@Override
	public void callBackUIListener(Response response) { 
		switch (response.getType()) {
		case HttpUiMessage.TYPE_GET_SMS_PINCODE:
			hideProgressDialog();
			if(response.getResultCode() == 0){
				showToastMessage("验证码已发送");
				smsCountDown.start();
			}else{
				ToastUtil.makeText(this, response);
			}
			break;
		case HttpUiMessage.TYPE_STATE__BINDCREDIT:
			hideProgressDialog();
			if(response.getResultCode() == 0){
				if("REGISTER".equals(tag)){
					// In the register flow no dialog is shown; the user is sent to MainActivity
					// and this screen closes.
					showToastMessage("四码验证成功！");
					startActivity(new Intent(this, MainActivity.class));
					finish();
				}else{
					getDialog("", "恭喜您认证通过，查看您的认证结果"); 
				}
			}else{
				ToastUtil.makeText(this, response);
			}
			break;
		default:
			break;
		}
		
	}
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case EventType.ProfileType.PROFILE_REFRESH:
			Set<String> s = (Set<String>) msg.obj;
			if (s.contains(UserManager.getInstance().getUser().getUid())) {
				Response response = (Response)msg.getData().getSerializable("key.http.response");
				if (response.getResultCode() == 0) {
					userinfo = UserManager.getInstance().getUserInfo();
					finish();
				} else {
					ToastUtil.makeText(this, response);
				}
			}
			break;
		default:
			break;
		}
		return false;
	}
	   /**
		 * 显示提示对话框
		 */
		public void getDialog(String titlename, String contentName) {
			 // Builds the result dialog from the edit_dialog layout, hiding its text input and
			 // showing contentName as plain text.
			 AlertDialog.Builder builder = new AlertDialog.Builder(this);  
		     View view = getLayoutInflater().inflate(R.layout.edit_dialog, null); 
		     EditText edittext = (EditText) view.findViewById(R.id.editText_content);
		     TextView TextView_content = (TextView) view.findViewById(R.id.TextView_content);
		     edittext.setVisibility(View.GONE);
		     TextView_content.setVisibility(View.VISIBLE);
		     TextView_content.setText(contentName);
		     builder.setTitle(titlename);
		     builder.setView(view);
		     builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
		     	public void onClick(DialogInterface arg0, int arg1) { 
		     		if("REGISTER".equals(tag)){
		     			startActivity(new Intent(AddCardActivity.this, MainActivity.class));
		     			finish();
		     		}else{
		     			// Outside the register flow, the confirm button reloads the profile, opens
		     			// the web report with the current session id appended, and closes this
		     			// screen at once.
		     			UserProfileManager.getInstance().load(UserManager.getInstance().getUser().getUid());
		     			String Url = "http://app.example/mobile/share/index.html#consume.html?id="+DateTimePickDialogUtil.getSession();
		    			Intent intent = new Intent(AddCardActivity.this,WebViewActivity.class);
		    			intent.setData(Uri.parse(Url));
		    			intent.putExtra("STATE__CONSUMESHARE", "000000");
		    			startActivity(intent);
		     			finish();
		     		}
		     	}  
		      });
		     builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
		      	public void onClick(DialogInterface arg0, int arg1) { 
		      		// Cancel keeps the screen open; outside the register flow it still reloads the
		      		// profile, and the refresh event then finishes the activity in handleMessage.
		      		if(!"REGISTER".equals(tag)){
		      			UserProfileManager.getInstance().load(UserManager.getInstance().getUser().getUid());
		      		}
		      	}  
		       });
			 AlertDialog dialog = builder.create();  
	         dialog.show();
		} 
}
