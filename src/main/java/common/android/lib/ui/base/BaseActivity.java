package common.android.lib.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;

import common.android.lib.manager.LogoutManager;
import common.android.lib.manager.listener.LogoutListener;

public class BaseActivity extends Activity implements LogoutListener {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogoutManager.getInstance().registerLogoutListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogoutManager.getInstance().unRregisterLogoutListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
	}
	
	@Override
	public void onLogout() {
		finish();
	}
	
	@SuppressWarnings("unchecked")
	public <T extends View> T get(int id) {
		return (T) findViewById(id);
	}
	
	/** 获取EditText控件内容，并且去除开头与结尾的空格 */
	protected String getEditTextContent(EditText editText) {
		String result = null;
		if(null != editText) {
			Editable etText = editText.getText();
			if(null != etText) {
				result = etText.toString().trim();
			}
		}
		
		return result;
	}
}
