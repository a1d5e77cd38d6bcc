package common.android.lib.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

public class RuntimeExecu {

	/** 当前进程名，如 "com.example.app" 或 "com.example.app:push" */
	public static String getCurProcessName(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am != null && am.getRunningAppProcesses() != null) {
			int pid = Process.myPid();
			for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
				if (info.pid == pid)
					return info.processName;
			}
		}
		return context.getPackageName();
	}
}
