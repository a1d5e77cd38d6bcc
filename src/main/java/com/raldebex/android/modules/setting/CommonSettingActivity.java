/*
 * Shows four on/off switches for message notifications and a row that opens the do-not-disturb
 * screen. On creation InitUi looks up the views and registers each row and its image with onClick.
 * It then reads each switch's saved boolean from UserConfig and shows the on or off drawable. A
 * click flips the matching boolean field, writes it back under the same UserConfig key and swaps
 * the drawable, so field, stored value and image stay in step. The do-not-disturb row starts
 * NotDisturbFunctionActivity.
 */
package com.raldebex.android.modules.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldebex.android.R;
import com.raldebex.android.config.UserConfig;
import com.raldebex.android.modules.common.controllers.RKHBaseActivity;
import com.raldebex.android.modules.common.views.NavigationBar;
import com.raldebex.android.util.DensityUtil;

public class CommonSettingActivity extends RKHBaseActivity implements View.OnClickListener{

	/***********新消息********/
	private RelativeLayout ly_New_Message;
	private ImageView Image_New_Message;
	/**
	 * Mirrors the value stored under "key.message.tip"; InitUi overwrites this initializer before
	 * any click can read it.
	 */
	private boolean _New_Message = true;
	/********显示消息详情********/
	private RelativeLayout ly_Notify_Details;
	private ImageView Image_Notify_Details;
	private boolean _Notify_Details = true;
	/********声音********/
	private RelativeLayout ly_Sound;
	private ImageView Image_Sound;
	private boolean _Sound = true;
	/********震动********/
	private RelativeLayout ly_Shock;
	private ImageView Image_Shock;
	/**
	 * The false initializer is replaced in InitUi, which falls back to true when nothing is
	 * stored, so a first visit shows this switch on.
	 */
	private boolean _Shock = false;
	/*******勿打扰模式******/
	private LinearLayout ly_Do_Not_Disturb_function;
	
	private NavigationBar navigationbar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_setting);
	    // Must run after setContentView, because every findViewById in InitUi needs the inflated
	    // layout.
	    InitUi();
	}

	public void InitUi()
	{
		navigationbar = (NavigationBar)this.get(R.id.navigationBar);
		navigationbar.setTitle("通用设置");
		TextView add = new TextView(this);
		// Horizontal padding is converted from 8dp and 10dp to pixels, while the vertical 5 is
		// passed as raw pixels.
		add.setPadding(DensityUtil.dip2px(this, 8), 5, DensityUtil.dip2px(this,10), 5);
		add.setText("完成");
		add.setTextColor(getResources().getColor(R.color.them_color));
		// The label is hidden but still laid out, and it gets no click listener, so the bar keeps
		// its right-hand spacing without offering an action.
		add.setVisibility(View.INVISIBLE);
		navigationbar.addRightView(add);
		
		ly_Do_Not_Disturb_function = (LinearLayout)findViewById(R.id.ly_Do_Not_Disturb_function);
		
		Image_New_Message = (ImageView)findViewById(R.id.Image_New_Message);
		Image_Notify_Details = (ImageView)findViewById(R.id.Image_Notify_Details);
		Image_Sound = (ImageView)findViewById(R.id.Image_Sound);
		Image_Shock = (ImageView)findViewById(R.id.Image_Shock);
		
		ly_New_Message = (RelativeLayout)findViewById(R.id.ly_New_Message);
		ly_Notify_Details = (RelativeLayout)findViewById(R.id.ly_Notify_Details);
		ly_Sound = (RelativeLayout)findViewById(R.id.ly_Sound);
		ly_Shock = (RelativeLayout)findViewById(R.id.ly_Shock);
		// Each row and its image are both registered, and onClick gives the two ids identical
		// handling, so a tap toggles once whether it lands on the row or on the image.
		ly_New_Message.setOnClickListener(this);
		ly_Notify_Details.setOnClickListener(this);
		ly_Sound.setOnClickListener(this);
		ly_Shock.setOnClickListener(this);
		ly_Do_Not_Disturb_function.setOnClickListener(this);
		Image_New_Message.setOnClickListener(this);
		Image_Notify_Details.setOnClickListener(this);
		Image_Sound.setOnClickListener(this);
		Image_Shock.setOnClickListener(this);
		
		// A missing key yields true for all four switches.
		_New_Message = UserConfig.getInstance().getBoolean("key.message.tip", true);
		_Notify_Details = UserConfig.getInstance().getBoolean("key.message.show.detail", true);
		
		_Sound = UserConfig.getInstance().getBoolean("key.message.sound", true);
		_Shock = UserConfig.getInstance().getBoolean("key.message.vibrate", true);
		
		// Each drawable is chosen from the value just loaded, so the screen starts in step with
		// what is stored.
		if(_New_Message)
		{
			Image_New_Message.setImageResource(R.drawable.on);
			
		}else
		{
			Image_New_Message.setImageResource(R.drawable.off);
		}
		if(_Notify_Details)
		{
			Image_Notify_Details.setImageResource(R.drawable.on);
			
		}else
		{
			Image_Notify_Details.setImageResource(R.drawable.off);
		}
		if(_Sound)
		{
			Image_Sound.setImageResource(R.drawable.on);
			
		}else
		{
			Image_Sound.setImageResource(R.drawable.off);
		}
		if(_Shock)
		{
			Image_Shock.setImageResource(R.drawable.on);
			
		}else
		{
			Image_Shock.setImageResource(R.drawable.off);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press finishes the screen; repeated events from a held key go to the
		// base class.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			
			this.finish();
			
            return true;
        }
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.ly_New_Message:
			
			// Toggle rule: if the field was true it becomes false, false is stored and the off
			// image is shown; the reverse path stores true and shows on.
			if(_New_Message)
			{
				_New_Message = false;
				UserConfig.getInstance().put("key.message.tip", _New_Message);
				Image_New_Message.setImageResource(R.drawable.off);
			}else
			{
				_New_Message = true;
				UserConfig.getInstance().put("key.message.tip", _New_Message);
				Image_New_Message.setImageResource(R.drawable.on);
			}
			
			break;
			
		// Same toggle as the row case, reached when the tap lands on the image itself.
		case R.id.Image_New_Message:
			
			if(_New_Message)
			{
				_New_Message = false;
				UserConfig.getInstance().put("key.message.tip", _New_Message);
				Image_New_Message.setImageResource(R.drawable.off);
			}else
			{
				_New_Message = true;
				UserConfig.getInstance().put("key.message.tip", _New_Message);
				Image_New_Message.setImageResource(R.drawable.on);
			}
			
			break;
		
		case R.id.ly_Notify_Details:
			
			if(_Notify_Details)
			{
				_Notify_Details = false;
				UserConfig.getInstance().put("key.message.show.detail", _Notify_Details);
				Image_Notify_Details.setImageResource(R.drawable.off);
			}else
			{
				_Notify_Details = true;
				UserConfig.getInstance().put("key.message.show.detail",  _Notify_Details);
				Image_Notify_Details.setImageResource(R.drawable.on);
			}
			
			break;
			
		case R.id.Image_Notify_Details:
			
			if(_Notify_Details)
			{
				_Notify_Details = false;
				UserConfig.getInstance().put("key.message.show.detail", _Notify_Details);
				Image_Notify_Details.setImageResource(R.drawable.off);
			}else
			{
				_Notify_Details = true;
				UserConfig.getInstance().put("key.message.show.detail",  _Notify_Details);
				Image_Notify_Details.setImageResource(R.drawable.on);
			}
			
			break;
			
		case R.id.ly_Sound:
			
			if(_Sound)
			{
				_Sound = false;
				UserConfig.getInstance().put("key.message.sound", _Sound);
				Image_Sound.setImageResource(R.drawable.off);
			}else
			{
				_Sound = true;
				UserConfig.getInstance().put("key.message.sound",  _Sound);
				Image_Sound.setImageResource(R.drawable.on);
			}
			
			break;
			
		case R.id.Image_Sound:
			
			if(_Sound)
			{
				_Sound = false;
				UserConfig.getInstance().put("key.message.sound", _Sound);
				Image_Sound.setImageResource(R.drawable.off);
			}else
			{
				_Sound = true;
				UserConfig.getInstance().put("key.message.sound",  _Sound);
				Image_Sound.setImageResource(R.drawable.on);
			}
			
			break;
		
		case R.id.ly_Shock:
			
			if(_Shock)
			{
				_Shock = false;
				UserConfig.getInstance().put("key.message.vibrate", _Shock);
				Image_Shock.setImageResource(R.drawable.off);
			}else
			{
				_Shock = true;
				UserConfig.getInstance().put("key.message.vibrate", _Shock);
				Image_Shock.setImageResource(R.drawable.on);
			}
			
			break;
			
		case R.id.Image_Shock:
			
			if(_Shock)
			{
				_Shock = false;
				UserConfig.getInstance().put("key.message.vibrate", _Shock);
				Image_Shock.setImageResource(R.drawable.off);
			}else
			{
				_Shock = true;
				UserConfig.getInstance().put("key.message.vibrate", _Shock);
				Image_Shock.setImageResource(R.drawable.on);
			}
			
			break;
			
		// The chosen mode is stored by NotDisturbFunctionActivity itself, so nothing is saved
		// here.
		case R.id.ly_Do_Not_Disturb_function:
			
			Intent Intent=new Intent();
			Intent.setClass(this, NotDisturbFunctionActivity.class);
			startActivity(Intent);
			
			
			break;
			
		default:
			break;
		}
	}

	private void setDateChange(ImageView imageview) 
	{
		switch (imageview.getId()) {
		default:
			return;
		}
	}
}
