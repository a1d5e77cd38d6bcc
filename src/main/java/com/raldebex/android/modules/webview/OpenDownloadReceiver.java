/*
 * Handles a download broadcast by looking up the clicked download in DownloadManager and either
 * opening the finished file in a viewer app or falling back to the system downloads list.
 * onReceive reads the ids from the intent, queries DownloadManager and branches on the status of
 * the first matching record. Every fallback path goes through openDownloadPage. Both kinds of
 * launch start from a receiver context, so each intent carries FLAG_ACTIVITY_NEW_TASK.
 */
package com.raldebex.android.modules.webview;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import common.android.lib.util.Print;

import java.io.File;
import java.util.Arrays;

public class OpenDownloadReceiver extends BroadcastReceiver {
	
	/**
	 * Log tag, taken from the runtime simple class name.
	 */
	private String TAG = getClass().getSimpleName();
	
	@TargetApi(9)
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Print.i(TAG, "onReceive action = " + intent.getAction());
		
		// DownloadManager and its constants exist only from API 9, so older devices log a warning
		// and stop here.
		if(Build.VERSION.SDK_INT < 9) {//小于系统support api = 9, 一般不会发生
			Print.w(TAG, "The device sdk was so old!");
			return;
		}
		
	      long[] downloadIds = intent.getLongArrayExtra(
	    		  DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
	      
	      // When the intent carries no id array there is nothing to look up, so the user is sent
	      // to the downloads list.
	      if(downloadIds == null) {
	    	  //进入下载管理界面
	    	  openDownloadPage(context);
	    	  return;
	      }
	      
	      Print.i(TAG,  Arrays.toString(downloadIds));
	      
	      //进行下载处理
	      DownloadManager downloadManager = (DownloadManager) 
	    		  context.getSystemService(Context.DOWNLOAD_SERVICE);

	      DownloadManager.Query query = new DownloadManager.Query();
	      query.setFilterById(downloadIds);
	      // Only the first row of the result is read below, even if several ids were passed in.
	      Cursor c = downloadManager.query(query);
	      if (c.moveToFirst()) {   //存在该下载任务记录
	          int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
	          // PAUSED, PENDING and RUNNING have no break, so each one falls through to the next
	          // case and on to FAILED. A paused download therefore logs all four labels and then
	          // opens the downloads list.
	          switch (status) {
	          case DownloadManager.STATUS_PAUSED:
	        	  Print.d(TAG , "STATUS_PAUSED");
	          case DownloadManager.STATUS_PENDING:
	        	  Print.d(TAG , "STATUS_PENDING");
	        	  
	          case DownloadManager.STATUS_RUNNING:
	        	  Print.d(TAG , "STATUS_RUNNING");
	        	  //待下载完成进入下载管理页面查看进度
	        	  
	          case DownloadManager.STATUS_FAILED://下载失败
	        	  Print.d(TAG , "STATUS_FAILED");
	        	//下载管理界面
	        	  openDownloadPage(context);
	        	  break;

	          case DownloadManager.STATUS_SUCCESSFUL:
	        	  Print.d(TAG , "STATUS_SUCCESSFUL");
	        	  //本地保存的文件名
	        	  int inFileNameIdx = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
	        	  
	        	  //下载类型
	        	  int typeIdx = c.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE);
	        	  
                  // getColumnIndex returns -1 when a column is absent, and reading with -1 would
                  // fail, so the list is shown instead.
                  if (-1 == inFileNameIdx || -1 == typeIdx ) {
                	  openDownloadPage(context);
        			  break;
        		  }
	        	  
        		  //文件类型
        		  String type = c.getString(typeIdx);
        		  String filePathString = c.getString(inFileNameIdx);
        		  
        		  Intent openIntent = new Intent(Intent.ACTION_VIEW);
                  Uri fileUri = Uri.parse(filePathString);
                  
                  if(fileUri.getScheme() == null) {
                     fileUri = Uri.fromFile(new File(filePathString));
                  }
                  openIntent.setDataAndType(fileUri, type);
                  // Starting an activity from a non-Activity context requires a new task.
                  openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  // If no installed app handles this Uri and media type, ActivityNotFoundException
                  // is caught and the downloads list opens instead.
                  try {
                        context.startActivity(openIntent);
                        
                  } catch (ActivityNotFoundException e) {//不能打开的文件,找不到对应的APP
                        e.printStackTrace();
                        openDownloadPage(context);
                  }
	        	  break;

	          default:
	        	  //下载管理界面
	        	  openDownloadPage(context);  
	        	  break;
	          }
	        } else {//不存在所指定的下载任务, 应该进入下载管理已下载项
	        	 //下载管理界面
	        	 openDownloadPage(context);
	        }//if  c.moveToFirst()
	        // Reached after every switch branch, because the cases exit with break rather than
	        // return, so the cursor is released on each non-throwing path.
	        c.close();

	}
	
	/**
	 * 进入下载管理已下载页面
	 * @param context 
	 */
	private void openDownloadPage(Context context) {
		// Opens the system downloads screen. A missing handler is only logged, so callers need no
		// error handling of their own.
		Intent listDonwloadintent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS); 
		listDonwloadintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(listDonwloadintent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
