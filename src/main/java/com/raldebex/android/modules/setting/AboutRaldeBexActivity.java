/*
 * Runs the About screen: it shows the installed version name and has rows that check for an
 * update, open help or the service agreement in WebViewActivity, or open FeedBackActivity. The
 * activity registers as an HTTP UI listener in onCreate and unregisters in onDestroy. In between,
 * a tap on the update row shows a progress dialog and starts checkUpdate. callBackUIListener later
 * gets the response, hides the dialog and either offers the new version for download or reports
 * that the installed one is current.
 */
package com.raldebex.android.modules.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldebex.android.GlobalApplication;
import com.raldebex.android.R;
import com.raldebex.android.http.HttpUiMessage;
import com.raldebex.android.modules.common.controllers.RKHBaseActivity;
import com.raldebex.android.modules.common.views.NavigationBar;
import com.raldebex.android.modules.webview.WebViewActivity;
import com.raldebex.android.util.DensityUtil;
import com.raldebex.android.util.ToastUtil;

import common.android.lib.http.internal.HttpCallbackManager;
import common.android.lib.http.internal.HttpUICallbackListener;
import common.android.lib.http.internal.Response;
import common.android.lib.manager.UpgradeManager;
import common.android.lib.util.SystemInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutRaldeBexActivity extends RKHBaseActivity implements View.OnClickListener, HttpUICallbackListener {
    private NavigationBar navigationBar;
    private RelativeLayout Linerlayout_Version_Update;
    private RelativeLayout Linerlayout_Help_Feedback;
    private RelativeLayout Linerlayout_QA;
    private TextView TextVersionName;
    private TextView Txt_Services_Agreement;
    /**
     * Holds the id returned by the latest update request.
     */
    private String requestId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_raldebex);
        // Registration comes before any request can be made so the update response reaches
        // callBackUIListener.
        HttpCallbackManager.getInstance().registerUIHttpResultListener(this);
        InitUi();
    }

    public void InitUi() {
        Txt_Services_Agreement = (TextView) findViewById(R.id.Txt_Services_Agreement);
        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        navigationBar.setTitle("关于融客荟");

        // The navigation bar's right view is an invisible label; INVISIBLE, unlike GONE, still
        // takes up its space in the bar.
        TextView addButton = new TextView(this);
        addButton.setPadding(DensityUtil.dip2px(this, 8), 5, DensityUtil.dip2px(this, 10), 5);
        addButton.setText("完成");
        addButton.setTextColor(getResources().getColor(R.color.them_color));
        addButton.setVisibility(View.INVISIBLE);
        navigationBar.addRightView(addButton);

        Linerlayout_Version_Update = (RelativeLayout) findViewById(R.id.Linerlayout_Version_Update);
        Linerlayout_Help_Feedback = (RelativeLayout) findViewById(R.id.Linerlayout_Help_Feedback);
        Linerlayout_QA = (RelativeLayout) findViewById(R.id.Linerlayout_QA);
        TextVersionName = (TextView) findViewById(R.id.TextVersionName);

        Linerlayout_Version_Update.setOnClickListener(this);
        Linerlayout_Help_Feedback.setOnClickListener(this);
        Linerlayout_QA.setOnClickListener(this);
        Txt_Services_Agreement.setOnClickListener(this);

        // SystemInfo supplies the installed version name, shown with a "v" prefix.
        TextVersionName.setText("v" + SystemInfo.getVersionName(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HttpCallbackManager.getInstance().unRegisterUIHttpResultListener(this);
    }

    /**
     * A first back press finishes the screen and consumes the key; repeat events from a held key
     * go to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // All rows and the agreement label share this listener and are told apart by view id; help
        // and agreement pass their page address to WebViewActivity as intent data.
        switch (v.getId()) {
            case R.id.Linerlayout_Version_Update:
                showProgressDialog("请稍等...");
                requestId = GlobalApplication.getHttpKit().checkUpdate();
                break;
            case R.id.Linerlayout_QA:
                String QA_Url = "http://app.example/share/index.html#help.html";
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.setData(Uri.parse(QA_Url));
                startActivity(intent);
                break;
            case R.id.Linerlayout_Help_Feedback:
                intent = new Intent(this, FeedBackActivity.class);
                startActivity(intent);
                break;
            case R.id.Txt_Services_Agreement:
                String Url = "http://app.example/share/index.html#content.html?label=agreement";
                intent = new Intent(this, WebViewActivity.class);
                intent.setData(Uri.parse(Url));
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void callBackUIListener(Response response) {
        // Responses to every registered request arrive here, and only the update-check type is
        // handled. The progress dialog is hidden for it whatever the result code, and a non-zero
        // code shows no message.
        switch (response.getType()) {
            case HttpUiMessage.TYPE_STATE__CHECKUPDATE:
                hideProgressDialog();
                if (response.getResultCode() == 0) {
                    try {
                        // Reads re_result. A missing version counts as 0 and a missing info
                        // becomes a default text, while a missing url throws JSONException, which
                        // is printed and shows nothing. E.g. installed code 12 against server
                        // version 13 opens the update dialog; 13 against 13 shows the toast that
                        // the app is current.
                        JSONObject jsonObject = new JSONObject(response.getJsonValue()).getJSONObject("re_result");
                        int versionCode = jsonObject.optInt("version");
                        final String URL = jsonObject.getString("url");
                        String info = jsonObject.optString("info", "无");
                        int currentVersionCode = SystemInfo.getVersionCode(this);
                        if (currentVersionCode < versionCode) {
                            AlertDialog dialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                                    .setTitle("有新版本")
                                    .setMessage(info)
                                    .setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (null != dialog) {
                                                dialog.dismiss();
                                            }
                                        }
                                    })
                                    .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ToastUtil.makeText(AboutRaldeBexActivity.this, "开始下载...");
                                            // Tapping update shows a toast and passes the server
                                            // url to UpgradeManager, which downloads the new
                                            // package.
                                            UpgradeManager.getInstance().downloadNewVersionApk(URL);
                                        }
                                    }).create();
                            dialog.show();
                        } else {
                            ToastUtil.makeText(this, "已是最新版本!");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                break;
        }
    }

}
