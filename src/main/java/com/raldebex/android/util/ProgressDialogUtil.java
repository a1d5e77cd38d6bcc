/*
 * Shows ready-made dialogs and returns them so the caller can dismiss them later.
 */
package com.raldebex.android.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ProgressDialogUtil {

	public static ProgressDialog showRequestDialog(Context context) {
		// Uses fixed Chinese title and message strings.
		ProgressDialog pd = ProgressDialog.show(context, "请稍后", "正在拼命加载中……");
		pd.show();
		return pd;
	}

	public static AlertDialog showSingleChoose(Context context, String title,
			String[] chooseItems, String desc, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		// Clicks go to the listener, which receives the index of the chosen item.
		builder.setItems(chooseItems, listener);
		AlertDialog dialog = builder.create();
		dialog.show();
		return dialog;
	}
}
