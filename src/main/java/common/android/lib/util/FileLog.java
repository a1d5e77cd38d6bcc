package common.android.lib.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** 调试日志：输出到 logcat，Version.DEBUG 时另追加到 SDCardUtil.APPLICATION_LOG_PATH 下当天的文件 */
public class FileLog {

	public static void log(String tag, String msg) {
		Print.d(tag, msg);
		write(tag, msg, null);
	}

	public static void log_e(String tag, String msg, Throwable tr) {
		Print.e(tag, msg, tr);
		write(tag, msg, tr);
	}

	private static synchronized void write(String tag, String msg, Throwable tr) {
		if (!Version.DEBUG)
			return;
		Date now = new Date();
		File dir = new File(SDCardUtil.APPLICATION_LOG_PATH);
		dir.mkdirs();
		File file = new File(dir, new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".log");
		try {
			PrintWriter out = new PrintWriter(new FileWriter(file, true));
			try {
				out.println(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " " + tag + ": " + msg);
				if (tr != null)
					tr.printStackTrace(out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Print.w(tag, "FileLog write failed", e);
		}
	}
}
