/*
 * Lets the user pick one of three do-not-disturb modes, stored as an int under
 * "key.message.disturb": 0 for the Open row, 1 for Open_Night and 2 for Close. Each row has a
 * marker image, and only the chosen row's marker is visible. InitUi reads the stored value and
 * shows the matching marker. Each row click shows its own marker, hides the other two and writes
 * the matching number. A stored value outside 0 to 2 leaves the markers as the layout defines
 * them.
 */
package com.raldebex.android.modules.setting;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldebex.android.R;
import com.raldebex.android.config.UserConfig;
import com.raldebex.android.modules.common.controllers.RKHBaseActivity;
import com.raldebex.android.modules.common.views.NavigationBar;
import com.raldebex.android.util.DensityUtil;

public class NotDisturbFunctionActivity extends RKHBaseActivity implements View.OnClickListener{

	private RelativeLayout Linerlayout_Open_Night;
	private ImageView Image_Open_Night;
	
	private RelativeLayout Linerlayout_Open;
	private ImageView Image_Open;
	
	private RelativeLayout Linerlayout_Close;
	private ImageView Image_Close;
	
	private NavigationBar navigationBar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_not_disturb_function);
	    InitUi();
	}

	public void InitUi()
	{
		navigationBar = (NavigationBar)findViewById(R.id.navigationBar);
		navigationBar.setTitle("功能免打扰");
		TextView add = new TextView(this);
		add.setPadding(DensityUtil.dip2px(this, 8), 5, DensityUtil.dip2px(this,10), 5);
		add.setText("完成");
		add.setTextColor(getResources().getColor(R.color.them_color));
		// The placeholder label is hidden and has no click listener, so it only holds space in the
		// bar.
		add.setVisibility(View.INVISIBLE);
		navigationBar.addRightView(add);
		
		Image_Open_Night = (ImageView)findViewById(R.id.Image_Open_Night);
		Image_Open = (ImageView)findViewById(R.id.Image_Open);
		Image_Close = (ImageView)findViewById(R.id.Image_Close);
		Linerlayout_Open = (RelativeLayout)findViewById(R.id.Linerlayout_Open);
		Linerlayout_Open_Night = (RelativeLayout)findViewById(R.id.Linerlayout_Open_Night);
		Linerlayout_Close = (RelativeLayout)findViewById(R.id.Linerlayout_Close);
		// Only the rows get listeners; unlike the general settings screen, the marker images are
		// not registered.
		Linerlayout_Open.setOnClickListener(this);
		Linerlayout_Open_Night.setOnClickListener(this);
		Linerlayout_Close.setOnClickListener(this);
	
		// Falls back to 2, so with nothing stored the Close marker is the one shown.
		int type = UserConfig.getInstance().getInt("key.message.disturb",2);
		// Worked example: a stored 1 makes Image_Open_Night visible and hides the other two
		// markers.
		switch (type) {
		case 0:
			Image_Open.setVisibility(View.VISIBLE);
			Image_Open_Night.setVisibility(View.GONE);
			Image_Close.setVisibility(View.GONE);
			break;
		case 1:
			Image_Open.setVisibility(View.GONE);
			Image_Open_Night.setVisibility(View.VISIBLE);
			Image_Close.setVisibility(View.GONE);
			break;
		case 2:
			Image_Open.setVisibility(View.GONE);
			Image_Open_Night.setVisibility(View.GONE);
			Image_Close.setVisibility(View.VISIBLE);
			break;

		default:
			break;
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
		// The markers change before the value is written, so the screen and the store agree once
		// the case ends.
		case R.id.Linerlayout_Open:
			Image_Open.setVisibility(View.VISIBLE);
			Image_Open_Night.setVisibility(View.GONE);
			Image_Close.setVisibility(View.GONE);
			UserConfig.getInstance().put("key.message.disturb", 0);
			
			break;
		case R.id.Linerlayout_Open_Night:
			Image_Open.setVisibility(View.GONE);
			Image_Open_Night.setVisibility(View.VISIBLE);
			Image_Close.setVisibility(View.GONE);
			UserConfig.getInstance().put("key.message.disturb", 1);
			break;
		case R.id.Linerlayout_Close:
			Image_Open.setVisibility(View.GONE);
			Image_Open_Night.setVisibility(View.GONE);
			Image_Close.setVisibility(View.VISIBLE);
			UserConfig.getInstance().put("key.message.disturb", 2);
			break;
		default:
			break;
		}
	}
}
