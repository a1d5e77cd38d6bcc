/*
 * Downloads a new APK through the system DownloadManager and opens the package installer once the
 * download has finished. downloadNewVersionApk either reuses the tracked download or enqueues a
 * new one to a fixed path. The file is installed when the completion receiver registered in the
 * constructor fires, or when a later call finds the download already successful. m_downloadApkDbId
 * links these steps and is -1 while no download is tracked. On old platforms, or when enqueue
 * fails, the URL is opened with a viewer intent instead.
 */
package common.android.lib.manager.imp;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import common.android.lib.CommonApplication;
import common.android.lib.manager.UpgradeManager;
import common.android.lib.util.Print;
import common.android.lib.util.SDCardUtil;

import java.io.File;

public class UpgradeManagerImp extends UpgradeManager{
	private static final String TAG = UpgradeManagerImp.class.getSimpleName();
	/**
	 * One fixed file in SDCardUtil's upgrade directory, so each download reuses this same
	 * destination.
	 */
	private static final String UPGRADE_APK_PATH = String.format("%s%s", SDCardUtil.UPGRADE_APK_PATH, "sampleapp.apk");
	private static final UpgradeManagerImp m_upgradeManager = new UpgradeManagerImp();
	
	private Context m_context;
	/**
	 * -1 means no download is tracked; installNewApk and a failed enqueue set it back to -1.
	 */
	private long m_downloadApkDbId = -1;
	
	private UpgradeManagerImp(){
		m_context = CommonApplication.getApplicationContext();
		IntentFilter filter = new IntentFilter();
		filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		m_context.registerReceiver(m_downloadReciver, filter);
	}
	
	public static UpgradeManagerImp getInstances(){
		return m_upgradeManager;
	}
	
	/**
	 * As an instance field, the receiver is initialized before the constructor body runs, so
	 * registerReceiver receives a non-null receiver.
	 */
	private BroadcastReceiver m_downloadReciver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			Print.i(TAG, "onReceive action = " + intent.getAction() + ", downId = " + downId);
			// Status is queried and logged for every broadcast id, but only the tracked id can
			// lead to an install.
			int status = getAndPrintDownloadStatus(context, downId);
			if(downId == m_downloadApkDbId){
				if(DownloadManager.STATUS_SUCCESSFUL == status){
					// Only a successful download is installed. Any other status leaves the id set,
					// so the next downloadNewVersionApk call checks it and starts a new download
					// when it has failed.
					String filePath = getDownloadFilePath(context, downId);
					Print.d(TAG, "install APK path = " + filePath);
					installNewApk(filePath);
				}
				Print.i(TAG, "current download complete was current download.");
			}
		}
	};
	
	@Override
	public boolean isDownloading() {
		// True only for pending or running; a paused download counts as not downloading here,
		// while downloadNewVersionApk treats paused as still in progress.
		boolean downloading = false;
		if(-1 != m_downloadApkDbId){
			DownloadManager downloadManager = (DownloadManager) m_context.getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(m_downloadApkDbId);
			Cursor c = downloadManager.query(query);
			if (c.moveToFirst()) {
				int status = c.getInt(c
						.getColumnIndex(DownloadManager.COLUMN_STATUS));
				switch (status) {
				case DownloadManager.STATUS_PAUSED:
					Print.d(TAG, "STATUS_PAUSED");
					break;
				case DownloadManager.STATUS_PENDING:
					Print.d(TAG, "STATUS_PENDING");
					Print.d(TAG, "STATUS_RUNNING");
					downloading = true;
					break;
				case DownloadManager.STATUS_RUNNING:
					Print.d(TAG, "STATUS_RUNNING");
					downloading = true;
					break;
				case DownloadManager.STATUS_SUCCESSFUL:
					Print.d(TAG, "STATUS_SUCCESSFUL");
					break;
				case DownloadManager.STATUS_FAILED:
					Print.d(TAG, "STATUS_FAILED");
					break;
				}
			}
			c.close();
		}
		return downloading;
	}
	
	@Override
	public void downloadNewVersionApk(String downloadUrl) {
		// DownloadManager exists from API 9, so FROYO (API 8) and older open the URL instead.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO){
			// A running, pending or paused download blocks a restart, and a successful one is
			// installed at once. Any other status falls through to a new download, including an id
			// with no row, which is reported as STATUS_FAILED.
			if (m_downloadApkDbId > -1) {
				Print.i(TAG, "print old status m_downloadApkDbId = " + m_downloadApkDbId);
				int status = getAndPrintDownloadStatus(m_context, m_downloadApkDbId);
				Print.i(TAG, "print old status end.");
				if (DownloadManager.STATUS_RUNNING == status || DownloadManager.STATUS_PENDING == status
						|| DownloadManager.STATUS_PAUSED == status) {
					Print.i(TAG, "older download was running, so return.");
					return;
				}else if(DownloadManager.STATUS_SUCCESSFUL == status){
					String filePath = getDownloadFilePath(m_context, m_downloadApkDbId);
					Print.d(TAG, "downloadNewVersionApk sucess, install APK path = " + filePath);
					installNewApk(filePath);
					Print.i(TAG, "older download was sucess, so return.");
					return;
				}else{
					Print.d(TAG, "older download was some condition.");
				}
			}
			
			File saveApkFile = new File(UPGRADE_APK_PATH);
			
			// The old APK is renamed to its path with the current milliseconds appended, and that
			// copy is then deleted, which clears the destination before enqueueing.
			File destFile = new File(saveApkFile.getAbsolutePath() + System.currentTimeMillis());
			
			if(saveApkFile.renameTo(destFile)){
				Print.i(TAG, "delete older apk = " + destFile.delete());
			}
			
			File parentFile = saveApkFile.getParentFile();
			if(parentFile != null){
				if(!parentFile.exists()){
					Print.i(TAG, "mkdirs " + parentFile.mkdirs());
				}
			}else{
				Print.w(TAG, "shit parentFile was null.");
			}
			DownloadManager downloadManager = (DownloadManager) m_context.getSystemService(Context.DOWNLOAD_SERVICE);
			
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
			request.setMimeType("application/vnd.android.package-archive");
			request.setDestinationUri(Uri.fromFile(saveApkFile));
			
			try {
				// On any enqueue error the id is reset to -1, so no stale id stays tracked, and
				// the URL goes to defaultDownloadApk.
				m_downloadApkDbId = downloadManager.enqueue(request);
				Print.i(TAG, "start download tast m_downloadApkDbId = " + m_downloadApkDbId);
				getAndPrintDownloadStatus(m_context, m_downloadApkDbId);
			} catch (Exception e) {
				Print.w(TAG, "downloadNewVersionApk Exception", e);
				m_downloadApkDbId = -1;
				defaultDownloadApk(m_context, downloadUrl);
			}
		}else{
			defaultDownloadApk(m_context, downloadUrl);
		}
	}
	
	/**
	 * Returns null unless downId has a row with a successful status. Otherwise it reads the local
	 * file name column, or resolves the local URI when that column is absent.
	 */
	@SuppressLint("NewApi")
	private String getDownloadFilePath(Context context, long downId){
		String filePath = null;
		DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(downId);
		query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
		Cursor c = downloadManager.query(query);
		if(c.moveToFirst()){
			int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
			// 没有文件名列时改用本地 uri
			if(columnIndex < 0){
				columnIndex = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
				String uri = c.getString(columnIndex);
				Print.i(TAG, "uri = " + uri);
				filePath = getContentUri(context, uri);
			}else {
				filePath = c.getString(columnIndex);
			}
		}
		c.close();
		return filePath;
	}
	
	//根据uri 返回文件路径
	private String getContentUri(Context c, String uriString){
		// A file URI maps directly to its path; any other scheme is looked up through the content
		// resolver's DATA column and gives null when the query returns no row.
		String filePath = null;
		Uri uri = Uri.parse(uriString);
		String scheme = uri.getScheme();
		if("file".equals(scheme)){
			File file = new File(uri.getPath());
			filePath = file.getAbsolutePath();
		}else{
			ContentResolver cr = c.getContentResolver();
			Cursor cursor = cr.query(uri, null, null, null, null);
			if(cursor.moveToFirst()){
				int columnIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
				filePath = cursor.getString(columnIndex);
				Print.i(TAG, "getContentUri path = " + filePath);
			}
			cursor.close();
		}
		return filePath;
	}
	
	@SuppressLint("NewApi")
	private int getAndPrintDownloadStatus(Context context, long downId){
		// Starting at STATUS_FAILED means an id with no row, including -1, is reported as failed.
		int status = DownloadManager.STATUS_FAILED;
		DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(downId);
		Cursor c = downloadManager.query(query);
		if (c.moveToFirst()) {
			status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			switch (status) {
			case DownloadManager.STATUS_PAUSED:
				Print.d(TAG, "STATUS_PAUSED");
			case DownloadManager.STATUS_PENDING:
				Print.d(TAG, "STATUS_PENDING");
				Print.d(TAG, "STATUS_RUNNING");
				break;
			case DownloadManager.STATUS_RUNNING:
				Print.d(TAG, "STATUS_RUNNING");
				break;
			case DownloadManager.STATUS_SUCCESSFUL:
				Print.d(TAG, "STATUS_SUCCESSFUL");
				break;
			case DownloadManager.STATUS_FAILED:
				Print.d(TAG, "STATUS_FAILED");
				break;
			}
		}
		c.close();
		return status;
	}
	
	/**
	 * Opens the URL with ACTION_VIEW; if the activity cannot be started, the error is only logged.
	 */
	private void defaultDownloadApk(Context context, String downloadUrl){
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse(downloadUrl);
		intent.setData(content_url);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			Print.w(TAG, "defaultDownloadApk Error.", e);
		}
	}
	
	private void installNewApk(String apkFilePath){
		// Cleared first, so after any install attempt, even one with a missing file, the next
		// download request starts fresh.
		m_downloadApkDbId = -1;
		// Runs only for a non-empty path to an existing file; a null path from getDownloadFilePath
		// stops here.
		if(!TextUtils.isEmpty(apkFilePath) && new File(apkFilePath).exists()){
			Intent upgrade = new Intent(Intent.ACTION_VIEW);
			upgrade.setDataAndType(Uri.parse("file://" + apkFilePath), "application/vnd.android.package-archive");
			// NEW_TASK is needed because m_context is the application context, not an activity.
			upgrade.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				m_context.startActivity(upgrade);
			} catch (Exception e) {
				Print.w(TAG, "installNewApk Error.", e);
			}
		}else{
			Print.d(TAG, "install apk not exists!");
		}
	}
}
