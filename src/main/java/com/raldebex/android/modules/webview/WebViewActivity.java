package com.raldebex.android.modules.webview;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldebex.android.GlobalApplication;
import com.raldebex.android.R;
import com.raldebex.android.http.HttpUiMessage;
import com.raldebex.android.modules.common.controllers.RKHBaseActivity;
import com.raldebex.android.modules.common.views.NavigationBar;
import com.raldebex.android.util.DensityUtil;
import com.raldebex.android.util.ToastUtil;
import com.raldebex.android.util.WechatUtil;

import common.android.lib.http.internal.HttpCallbackManager;
import common.android.lib.http.internal.HttpUICallbackListener;
import common.android.lib.http.internal.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the web page given as the intent's data, titled with the page's title. With the extra
 * "STATE__CONSUMESHARE" (the consume report, whose URL carries the session) a "分享" button asks
 * the server for a share URL of the report (state__consumeShare, re_result.url) and sends it to WeChat.
 */
public class WebViewActivity extends RKHBaseActivity implements HttpUICallbackListener, View.OnClickListener {
    private String requestId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        final NavigationBar navigationBar = get(R.id.navigationBar);
        final ProgressBar progressBar = get(R.id.progressBar);
        WebView webView = get(R.id.wv_main);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                navigationBar.setTitle(title);
            }
        });
        webView.loadUrl(getIntent().getDataString());
        if (null != getIntent().getStringExtra("STATE__CONSUMESHARE")) {
            HttpCallbackManager.getInstance().registerUIHttpResultListener(this);
            TextView shareButton = new TextView(this);
            shareButton.setPadding(DensityUtil.dip2px(this, 8), 5, DensityUtil.dip2px(this, 10), 5);
            shareButton.setText("分享");
            shareButton.setTextColor(getResources().getColor(R.color.them_color));
            shareButton.setOnClickListener(this);
            navigationBar.addRightView(shareButton);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HttpCallbackManager.getInstance().unRegisterUIHttpResultListener(this);
    }

    @Override
    public void onClick(View v) {
        showProgressDialog("请稍后...");
        requestId = GlobalApplication.getHttpKit().getConsumeShareUrl();
    }

    @Override
    public void callBackUIListener(Response response) {
        if (HttpUiMessage.TYPE_STATE__CONSUMESHARE == response.getType() && response.getRequestId().equals(requestId)) {
            hideProgressDialog();
            if (response.getResultCode() == 0) {
                try {
                    JSONObject result = new JSONObject(response.getJsonValue()).getJSONObject("re_result");
                    WechatUtil.shareWebUrlToWechatFriend(result.getString("url"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtil.makeText(this, response);
            }
        }
    }
}
