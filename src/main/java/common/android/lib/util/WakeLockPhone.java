package common.android.lib.util;

import android.content.Context;
import android.os.PowerManager;

/** 处理请求期间保持 CPU 唤醒 */
public class WakeLockPhone {

	private final PowerManager.WakeLock wakeLock;

	public WakeLockPhone(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "app:WakeLockPhone");
		wakeLock.setReferenceCounted(false);
	}

	public void wake() {
		wakeLock.acquire();
	}

	public void release() {
		if (wakeLock.isHeld())
			wakeLock.release();
	}
}
