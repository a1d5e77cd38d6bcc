/*
 * Hosts the blacklist list fragment in a container, passing on the caller's KEY_TYPE extra as a
 * fragment argument.
 */
package com.raldebex.android.modules.setting;

import android.os.Bundle;

import com.raldebex.android.R;
import com.raldebex.android.modules.common.controllers.RKHBaseActivity;
import com.raldebex.android.util.FragmentManagerUtil;

/**
 * 黑名单列表
 */
public class SettingShowBlackListActivity extends RKHBaseActivity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_container);
		// If the intent has no KEY_TYPE extra, 0 is passed on.
		int type =getIntent().getIntExtra("KEY_TYPE", 0);
		SettingShowBlackListFragment fragment = new SettingShowBlackListFragment();
		Bundle params = new Bundle();
		params.putInt("KEY_TYPE", type);
		fragment.setArguments(params);
		FragmentManagerUtil.replaceNoAnimation(getSupportFragmentManager(), R.id.fl_content, fragment);
	}
}
