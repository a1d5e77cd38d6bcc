/*
 * Lets the current user edit and send a message, prefilled with the name of the "uid" argument's
 * user, to the user given by "tuid". The send button builds a JSON body and pushes it through the
 * app's HTTP kit, and a progress dialog covers the wait. callBackUIListener is registered with
 * HttpCallbackManager in onActivityCreated and unregistered in onDestroyView. It handles only the
 * reply whose request id matches the last send; on success it shows a toast and pops the back
 * stack.
 */
package com.raldebex.android.modules.contacts.controllers;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldebex.android.GlobalApplication;
import com.raldebex.android.R;
import com.raldebex.android.entity.UserInfo;
import com.raldebex.android.manager.UserManager;
import com.raldebex.android.manager.UserProfileManager;
import com.raldebex.android.modules.common.controllers.RKHBaseActivity;
import com.raldebex.android.modules.common.views.NavigationBar;
import com.raldebex.android.util.DensityUtil;
import com.raldebex.android.util.EditUtil;
import com.raldebex.android.util.MessageUtil;
import com.raldebex.android.util.ToastUtil;

import common.android.lib.http.internal.HttpCallbackManager;
import common.android.lib.http.internal.HttpUICallbackListener;
import common.android.lib.http.internal.Response;
import common.android.lib.ui.base.BaseFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterduceFragment extends BaseFragment implements HttpUICallbackListener {

    private RKHBaseActivity activity;
    private EditText content;
    private String tag = this.getClass().getSimpleName();
    private String uid;
    private String tuid;
    /**
     * Id of the last pushMessage call. It is null until the first send, and String.equals(null) is
     * false, so no reply matches before then.
     */
    private String requestId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must have arguments. Both ids are read once here and are reused by the
        // prefill and the send handler.
        uid = getArguments().getString("uid");
        tuid = getArguments().getString("tuid");
        // The cast assumes the host is an RKHBaseActivity, whose progress dialog methods the send
        // handler and callback use.
        activity = (RKHBaseActivity) getContext();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.interduce, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        NavigationBar navigationBar = (NavigationBar) get(R.id.navigationBar);
        navigationBar.setTitle("求引荐");
        TextView send = new TextView(getContext());
        send.setPadding(DensityUtil.dip2px(getContext(), 8),
                DensityUtil.dip2px(getContext(), 3), DensityUtil.dip2px(getContext(), 8),
                DensityUtil.dip2px(getContext(), 3));
        send.setText("发送");
        send.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The right margin is in raw pixels, unlike the padding, which is converted from dip.
        layoutParams.rightMargin = 20;
        send.setTextSize(13.0f);
        send.setLayoutParams(layoutParams);
        send.setTextColor(Color.WHITE);
        send.setBackgroundResource(R.drawable.login_btn_bg);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String contentStr = EditUtil.getContent(content);
                // Turns a null or empty result into "", so the "info" field is always a string.
                if (TextUtils.isEmpty(contentStr)) {
                    contentStr = "";
                }

                JSONObject jsonObject = new JSONObject();
                try {
                    // A fresh message id is made on every tap, so each send is a separate message.
                    jsonObject.put("key", MessageUtil.createMsgId());
                    jsonObject.put("scene_type", 9);

                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(tuid);
                    // The recipient list "tuids" holds the "tuid" argument. The "tuid" and
                    // "tnickname" fields below describe the "uid" argument's user instead.
                    jsonObject.put("tuids", jsonArray);

                    UserInfo userInfo = UserManager.getInstance().getUserInfo();
                    jsonObject.put("uid", userInfo.getId());
                    jsonObject.put("nickname", userInfo.getName());

                    // The same local is reused here. The sender fields above come from the
                    // logged-in user, and these come from the stored profile of the "uid"
                    // argument.
                    userInfo = UserProfileManager.getInstance().query(uid);
                    jsonObject.put("tuid", userInfo.getId());
                    jsonObject.put("tnickname", userInfo.getName());
                    jsonObject.put("info", contentStr);

                    // Shown just before the push and hidden only when the matching reply reaches
                    // callBackUIListener. A JSONException thrown earlier skips both the dialog and
                    // the push.
                    activity.showProgressDialog("请稍后……………");
                    // The new id replaces any earlier one, so only the reply to the most recent
                    // send is handled.
                    requestId = GlobalApplication.getHttpKit().pushMessage("PFM",
                            jsonObject.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        navigationBar.addRightView(send);

        content = (EditText) get(R.id.content);
        UserInfo userInfo = UserProfileManager.getInstance().query(uid);
        StringBuilder builder = new StringBuilder();
        // The prefill uses the same profile lookup as the send handler.
        builder.append("我想认识").append(userInfo.getName()).append("，能不能帮忙引荐一下！");
        content.setText(builder.toString());

        // Paired with the unregister in onDestroyView, because the callback uses the activity and
        // the fragment manager.
        HttpCallbackManager.getInstance().registerUIHttpResultListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the last push and stops listening before the fragment's views are gone.
        GlobalApplication.getHttpKit().cancelOperation(requestId);
        HttpCallbackManager.getInstance().unRegisterUIHttpResultListener(this);
    }

    @Override
    public void callBackUIListener(Response response) {
        // Every UI response passes through this listener, so responses with any other request id
        // are skipped.
        if (response.getRequestId().equals(requestId)) {
            activity.hideProgressDialog();
            // Code 0 shows a success toast and pops this fragment off the back stack. Any other
            // code hands the response itself to ToastUtil.
            if (response.getResultCode() == 0) {
                ToastUtil.makeText(getContext(), "请求引荐成功.");
                getFragmentManager().popBackStack();
            } else {
                ToastUtil.makeText(getContext(), response);
            }
        }
    }

}
