/*
 * Callback interface that a screen implements so it can react when the user logs out.
 */
package common.android.lib.manager.listener;

/**
 * 退出登录监听
 */
public interface LogoutListener {

	public void onLogout();
}
