/*
 * Sends a friend request to the user named by the "uid" argument, with an editable greeting
 * prefilled from the current user's nickname. onActivityCreated adds a Send button to the
 * navigation bar and registers for UI HTTP results. The button posts the request and keeps its id,
 * and callBackUIListener handles only the reply with that id, closing the progress dialog and
 * leaving the screen on success. onDestroyView cancels the request and unregisters the listener.
 */
package com.raldebex.android.modules.contacts.controllers;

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
import com.raldebex.android.manager.UserManager;
import com.raldebex.android.modules.common.controllers.RKHBaseActivity;
import com.raldebex.android.modules.common.views.NavigationBar;
import com.raldebex.android.util.DensityUtil;
import com.raldebex.android.util.EditUtil;
import com.raldebex.android.util.ToastUtil;

import common.android.lib.http.internal.HttpCallbackManager;
import common.android.lib.http.internal.HttpUICallbackListener;
import common.android.lib.http.internal.Response;
import common.android.lib.ui.base.BaseFragment;

public class ApplyFriend extends BaseFragment implements HttpUICallbackListener {

    private String uid;
    private RKHBaseActivity activity;
    private String requestId;
    private EditText content;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a RKHBaseActivity, since the progress dialog calls go through it.
        activity = (RKHBaseActivity) getContext();
        // Read once here; the Send handler posts the request to this uid.
        uid = this.getArguments().getString("uid");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.apply_friend, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        NavigationBar navigationBar = get(R.id.navigationBar);
        navigationBar.setTitle("好友申请");


        TextView send = new TextView(getContext());
        send.setPadding(DensityUtil.dip2px(getContext(), 8), DensityUtil.dip2px(getContext(), 3), DensityUtil.dip2px(getContext(), 8), DensityUtil.dip2px(getContext(), 3));
        send.setText("发送");
        send.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.rightMargin = 20;
        send.setTextSize(13);
        send.setLayoutParams(params);
        send.setTextColor(0xFFFFFFFF);
        send.setBackgroundResource(R.drawable.login_btn_bg);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Null or empty text is sent as an empty string.
                String contentStr = EditUtil.getContent(content);
                if(TextUtils.isEmpty(contentStr)){
                    contentStr = "";
                }
                activity.showProgressDialog("请稍后……………");
              // Keeping the id lets the reply be matched; each tap replaces it, so only the latest
              // reply is handled.
              requestId  = GlobalApplication.getHttpKit().appLyFriends(uid,contentStr);
            }
        });

        navigationBar.addRightView(send);

        content = get(R.id.content);
        StringBuilder builder = new StringBuilder();
        // Needs a logged-in user, since getNickName is called on the result of getUser().
        builder.append("你好，我是").append(UserManager.getInstance().getUser().getNickName()).append("，交个朋友吧！");
        content.setText(builder.toString());


        // Paired with the unregister in onDestroyView.
        HttpCallbackManager.getInstance().registerUIHttpResultListener(this);
    }
        @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // requestId may still be null here if Send was never tapped.
        GlobalApplication.getHttpKit().cancelOperation(requestId);
        HttpCallbackManager.getInstance().unRegisterUIHttpResultListener(this);

    }


    @Override
    public void callBackUIListener(Response response) {
        // Replies to any other request are ignored and leave the dialog as it is.
        if(response.getRequestId().equals(requestId)){
            activity.hideProgressDialog();

            // 0 is success: a toast, then the back stack is popped; other codes pass the whole
            // response to the toast helper.
            if(0==response.getResultCode()){
                ToastUtil.makeText(getContext(),"申请成功.");
                getFragmentManager().popBackStack();
            }else{
                ToastUtil.makeText(getContext(),response);
            }
        }
    }
}
