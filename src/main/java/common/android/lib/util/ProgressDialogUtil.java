/*
 * Builds and shows dialogs at once, and returns each one so the caller can dismiss it later.
 */
package common.android.lib.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ProgressDialogUtil {

	/**
	 * Uses the light Holo theme with a fixed title and message. setCancelable is never called, so
	 * the framework default applies.
	 */
	public static ProgressDialog showRequestDialog(Context context) {
		ProgressDialog progressDialog = new ProgressDialog(context,ProgressDialog.THEME_HOLO_LIGHT);
		progressDialog.setTitle("请稍后");
		progressDialog.setMessage("正在拼命加载中……");
		progressDialog.show();
		
		return progressDialog;
	}
	
	/**
	 * The listener receives the index of the tapped entry in datas, and choosing an item closes
	 * the dialog.
	 */
	public static AlertDialog showSingleChoose(Context context,String title,String[] datas,String dlgTitle,DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context); 
  	  	builder.setTitle(title);
  	  	builder.setItems(datas, listener);          			
  	  	AlertDialog levelDialog = builder.create();
  	  	levelDialog.show();
  	  	return levelDialog;
	}
}
