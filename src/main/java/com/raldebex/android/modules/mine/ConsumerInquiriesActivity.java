/*
 * Shows the bank cards stored in the cached user info as a list of inflated card rows, with links
 * to the add-card screen and to a web report page. InitUi asks UserProfileManager to reload the
 * profile, and the list is rebuilt both when the refresh event arrives and on every onResume. A
 * one-time overlay dialog appears on the first visit, controlled by a boolean flag in UserConfig.
 */
package com.raldebex.android.modules.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldebex.android.R;
import com.raldebex.android.config.UserConfig;
import com.raldebex.android.entity.UserInfo;
import com.raldebex.android.manager.UserManager;
import com.raldebex.android.manager.UserProfileManager;
import com.raldebex.android.modules.common.controllers.RKHBaseActivity;
import com.raldebex.android.modules.common.views.NavigationBar;
import com.raldebex.android.modules.setting.view.MengCengDialog;
import com.raldebex.android.modules.webview.WebViewActivity;
import com.raldebex.android.util.DateTimePickDialogUtil;
import com.raldebex.android.util.DensityUtil;
import com.raldebex.android.util.ImageLoaderUtil;

import common.android.lib.manager.imp.EventCenter;
import common.android.lib.manager.imp.EventType;

import java.util.ArrayList;
import java.util.List;

public class ConsumerInquiriesActivity extends RKHBaseActivity implements View.OnClickListener,Handler.Callback{
	
	private NavigationBar navigationbar;
	private RelativeLayout RelativeLayout_add_card;
	private LinearLayout predicateLayout;
	UserInfo userinfo;
	/**
	 * Replaced by the user info's own list each time getDate runs.
	 */
	List<UserInfo.Credits> credits_list = null;
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_consumer_inquiries);
		 // The cards are shown again when the profile reload started in InitUi returns.
		 EventCenter.subscribe("__USER_PROFILE_TOPIC__", this);
		 InitUi();
	 }
	 @Override
	protected void onDestroy() {
		super.onDestroy();
		EventCenter.unSubscribe("__USER_PROFILE_TOPIC__", this);
	}
	@Override
	public boolean handleMessage(Message msg) {
		// Any profile refresh event rebuilds the list; the user id set and the response code are
		// not checked here.
		if (msg.what == EventType.ProfileType.PROFILE_REFRESH) {
			getDate();
		}
		return false;
	}
	 public void InitUi(){
		 // Starts a fresh profile load from the server; until it returns, getDate shows whatever
		 // user info is already cached.
		 UserProfileManager.getInstance().load(
				 UserManager.getInstance().getUser().getUid());
		 credits_list = new ArrayList<UserInfo.Credits>();
		 RelativeLayout_add_card = (RelativeLayout) findViewById(R.id.RelativeLayout_add_card);
		 navigationbar = (NavigationBar) findViewById(R.id.navigationBar);
		 predicateLayout = (LinearLayout) findViewById(R.id.Linearlayout_Cards);
		 navigationbar.setTitle("荟员认证");
		 TextView addButton = new TextView(this);
			addButton.setPadding(DensityUtil.dip2px(this, 8), 5, DensityUtil.dip2px(this, 10), 5);
			addButton.setText("报告");
			addButton.setTextColor(getResources().getColor(R.color.them_color));
			addButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String Url = "http://app.example/mobile/share/index.html#consume.html?id="+DateTimePickDialogUtil.getSession();
	    			Intent intent = new Intent(ConsumerInquiriesActivity.this,WebViewActivity.class);
	    			intent.setData(Uri.parse(Url));
	    			intent.putExtra("STATE__CONSUMESHARE", "000000");
	    			startActivity(intent);
				}
			});
		   navigationbar.addRightView(addButton);
		   RelativeLayout_add_card.setOnClickListener(this);
		   // The flag defaults to true, so the overlay shows when the key has never been stored;
		   // storing false right after showing it keeps later visits from showing it again.
		   if(UserConfig.getInstance().getBoolean("key.huiyuanrenzheng",true)){
			   MengCengDialog  dialog = new MengCengDialog.Builder(this).create(R.drawable.huiyuanrenzheng);
			   dialog.show();
			   UserConfig.getInstance().put("key.huiyuanrenzheng",false );
		   }
	 }
	 @Override
	protected void onResume() {
		// Rebuilding on every resume picks up a card just added in AddCardActivity as soon as the
		// user comes back.
		super.onResume();
		getDate();
	}
	 public void getDate(){
		 // With no cached user info it returns early, leaving any previously drawn rows in place.
		 userinfo =  UserManager.getInstance().getUserInfo();
		 if (userinfo == null) {
			 return;
		 }
		 credits_list = userinfo.getCredits();
		 // Clearing the layout first stops repeated calls from resume and refresh events from
		 // duplicating rows. Example: two credits always give exactly two rows.
		 predicateLayout.removeAllViews();
			for (int i = 0; i < credits_list.size(); i++) {
				View root = LayoutInflater.from(ConsumerInquiriesActivity.this).inflate(R.layout.card_lable, null);
				UserInfo.Credits credit = credits_list.get(i);
	    		ImageView Image_card_icon = (ImageView) root.findViewById(R.id.Image_card_icon);
	    		ImageLoaderUtil.loadRosterPersonLogo(Image_card_icon,credit.getIcon());
	    		TextView Txt_card_from = (TextView) root.findViewById(R.id.Txt_card_from);
	    		TextView Txt_card_style = (TextView) root.findViewById(R.id.Txt_card_style);
	    		TextView Txt_card_number = (TextView) root.findViewById(R.id.Txt_card_number);
	    		Txt_card_from.setText(credit.getIssuingBank());
	    		Txt_card_style.setText(credit.getCardTypeLabel());
	    		Txt_card_number.setText(credit.getBankCard());
	    		
	    		LinearLayout.LayoutParams lp = null;
				lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// Each row wraps its content, with margins of 0 left and 10 pixels top, right and
				// bottom, on the card background color.
				lp.setMargins(0, 10, 10, 10);
				root.setLayoutParams(lp);
				root.setBackgroundColor(getResources().getColor(R.color.bank_card_background));
				predicateLayout.addView(root);
			}
		   
	 }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.RelativeLayout_add_card:
			Intent intent = new Intent();
			// Passing "CONSUMERINQUIRIES" as the source makes AddCardActivity take its
			// non-register path: it adds no skip button, and a successful bind shows the
			// confirmation dialog.
			intent.setClass(this, AddCardActivity.class).putExtra(DateTimePickDialogUtil.ADDCARDFROM,"CONSUMERINQUIRIES");
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	   
}
