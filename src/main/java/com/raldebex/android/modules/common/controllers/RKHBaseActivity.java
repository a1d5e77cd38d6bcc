package com.raldebex.android.modules.common.controllers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.Toast;


import common.android.lib.ui.base.BaseFragmentActivity;

/**
 * Base of the app's screens: a toast, one progress dialog at a time and confirm dialogs.
 */
public class RKHBaseActivity extends BaseFragmentActivity {
    private ProgressDialog _progressDialog;

    public void showToastMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showProgressDialog(String message) {
        hideProgressDialog();
        _progressDialog = ProgressDialog.show(this, null, message);
    }

    public void hideProgressDialog() {
        if (null != _progressDialog) {
            _progressDialog.dismiss();
            _progressDialog = null;
        }
    }

    public void showAlertDialog(String message, DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        new AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton("确定", ok).setNegativeButton("取消", cancel).show();
    }

    public void showAlertDialog(String title, String message, String okText, DialogInterface.OnClickListener ok) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(okText, ok).setNegativeButton("取消", null).show();
    }
}
