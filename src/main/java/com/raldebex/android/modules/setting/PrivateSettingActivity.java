/*
 * Privacy settings screen with one switch for whether the user can be found by phone search and
 * three rows that open SettingShowBlackListActivity. The rows pass KEY_TYPE values 0, 1 and 2. The
 * switch is read from the cached UserInfo profile, where isSearch 0 means on and 1 means off. A
 * tap flips the switch on screen at once and sends the new value to the server. On success
 * callBackUIListener saves it into the profile through UserManager; on failure it flips the switch
 * back and shows a toast. The activity registers for HTTP results in onCreate, and onDestroy
 * cancels the last request and unregisters.
 */
package com.raldebex.android.modules.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldebex.android.GlobalApplication;
import com.raldebex.android.R;
import com.raldebex.android.entity.UserInfo;
import com.raldebex.android.http.HttpUiMessage;
import com.raldebex.android.manager.UserManager;
import com.raldebex.android.modules.common.controllers.RKHBaseActivity;
import com.raldebex.android.modules.common.views.NavigationBar;
import com.raldebex.android.util.DensityUtil;
import com.raldebex.android.util.ToastUtil;

import common.android.lib.http.internal.HttpCallbackManager;
import common.android.lib.http.internal.HttpUICallbackListener;
import common.android.lib.http.internal.Response;

public class PrivateSettingActivity extends RKHBaseActivity implements View.OnClickListener,HttpUICallbackListener{
	
	private RelativeLayout Linerlayout_Dont_To_See;
	private RelativeLayout Linerlayout_Dont_See;
	private RelativeLayout ly_Search_For_Phone;
	private RelativeLayout Linerlayout_Blacklist;
	private ImageView Image_Search_For_Phone;
	
	/**
	 * Kept in pairs with searchtag: is_search true goes with "0" and false with "1", matching the
	 * profile's isSearch numbers.
	 */
	private boolean is_search=false;
	private String searchtag="";

	private NavigationBar navigationbar;

	private String requestId = "";
	
	/**
	 * Cached from UserManager in InitUi; the success callback writes the new isSearch into this
	 * object and saves it.
	 */
	UserInfo userinfo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_private_setting);
		HttpCallbackManager.getInstance().registerUIHttpResultListener(this);
		InitUi();
		
	}
	public void InitUi()
	{
		navigationbar = (NavigationBar)findViewById(R.id.navigationBar);
		navigationbar.setTitle("隐私设置");
		TextView add = new TextView(this);
		add.setPadding(DensityUtil.dip2px(this, 8), 5, DensityUtil.dip2px(this,10), 5);
		add.setText("完成");
		add.setTextColor(getResources().getColor(R.color.them_color));
		add.setVisibility(View.INVISIBLE);
		navigationbar.addRightView(add);
		
		ly_Search_For_Phone = (RelativeLayout)findViewById(R.id.ly_Search_For_Phone);
		Linerlayout_Dont_To_See=(RelativeLayout)findViewById(R.id.Linerlayout_Dont_To_See);
		Linerlayout_Dont_See=(RelativeLayout)findViewById(R.id.Linerlayout_Dont_See);
		Linerlayout_Blacklist=(RelativeLayout)findViewById(R.id.Linerlayout_Blacklist);
		Image_Search_For_Phone=(ImageView)findViewById(R.id.Image_Search_For_Phone);
		userinfo=UserManager.getInstance().getUserInfo();
		// If isSearch is neither 0 nor 1, is_search stays false, searchtag stays empty and the
		// image keeps its layout drawable.
		switch (userinfo.getProfile().getIsSearch()) {
		case 0:
			searchtag="0";
			is_search=true;
			Image_Search_For_Phone.setImageResource(R.drawable.on);
			break;
		case 1:
			searchtag="1";
			is_search=false;
			Image_Search_For_Phone.setImageResource(R.drawable.off);
			break;

		default:
			break;
		}
		Linerlayout_Dont_To_See.setOnClickListener(this);
		Linerlayout_Dont_See.setOnClickListener(this);
		Linerlayout_Blacklist.setOnClickListener(this);
		Image_Search_For_Phone.setOnClickListener(this);
		ly_Search_For_Phone.setOnClickListener(this);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Cancels only the most recent request, because requestId is overwritten on every tap.
		GlobalApplication.getHttpKit().cancelOperation(requestId);
		
		HttpCallbackManager.getInstance().unRegisterUIHttpResultListener(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			
			this.finish();
			
            return true;
        }
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		// The intent is built for every click but is only started by the three list rows.
		Intent Intent=new Intent();
		Intent.setClass(this, SettingShowBlackListActivity.class);
		switch (v.getId()) {
		// Tapping the row or the image flips the switch and sends the new searchtag to the server
		// under the user's name.
		case R.id.ly_Search_For_Phone:
		case R.id.Image_Search_For_Phone:
			if(is_search)
			{
				searchtag="1";
				is_search=false;
				Image_Search_For_Phone.setImageResource(R.drawable.off);
			}else
			{
				searchtag="0";
				is_search=true;
				Image_Search_For_Phone.setImageResource(R.drawable.on);
			}
			// Worked example: with the switch on (searchtag "0") a tap sets "1", shows off and
			// sends "1"; a later tap replaces requestId, so the earlier response is then ignored.
			requestId=GlobalApplication.getHttpKit().SellStateModifyUser(userinfo.getName(), searchtag);
			break;

		case R.id.Linerlayout_Dont_To_See:
			// KEY_TYPE tells SettingShowBlackListActivity which of the three lists to show: 0 for
			// this row, 1 and 2 for the next two.
			Intent.putExtra("KEY_TYPE", 0);
			startActivity(Intent);
			break;
			
		case R.id.Linerlayout_Dont_See:
			Intent.putExtra("KEY_TYPE", 1);
			startActivity(Intent);
			break;
			
		case R.id.Linerlayout_Blacklist:
			Intent.putExtra("KEY_TYPE", 2);
			startActivity(Intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void callBackUIListener(Response response) {
		switch (response.getType()) {
		case HttpUiMessage.TYPE_GET_STATE__MODIFYUSER:
			// Only the response to the latest request is applied.
			if(response.getRequestId().equals(requestId))
			{
				hideProgressDialog();
				if (response.getResultCode() == 0) {
					try {
						System.out.println("/*/*/*/*/*/*/*/*/*");
						UserInfo.Profile pro=userinfo.getProfile();
						// searchtag holds "0" or "1" after a tap, so parseInt gives the profile
						// its 0 or 1.
						pro.setIsSearch(Integer.parseInt(searchtag));
						userinfo.setProfile(pro);
						UserManager.getInstance().saveUserInfo(userinfo);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else
				{
					// Undoes the optimistic flip: if the user had switched on to off (false, "1"),
					// a failure restores true, "0" and the on image.
					is_search=!is_search;
					searchtag=is_search?"0":"1";
					Image_Search_For_Phone.setImageResource(is_search?R.drawable.on:R.drawable.off);
					ToastUtil.makeText(this, response);
				}
			}
		default:
			break;
		}
	
	}
	
}
