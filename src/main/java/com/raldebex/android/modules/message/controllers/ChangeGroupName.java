/*
 * Renames a group conversation. The fragment reads the conversation from the local ChatConv table,
 * or builds a default one in memory if there is none, and fills the name field with it. Save
 * rejects empty input; otherwise it sends a rename request and shows a progress dialog. A
 * successful response writes the new name into the local row and pops back, and a failure shows a
 * toast. The callback listener is registered in onActivityCreated, and onDestroyView unregisters
 * it and cancels the request.
 */
package com.raldebex.android.modules.message.controllers;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.j256.ormlite.stmt.UpdateBuilder;
import com.raldebex.android.GlobalApplication;
import com.raldebex.android.R;
import com.raldebex.android.db.DatabaseHelper;
import com.raldebex.android.http.HttpUiMessage;
import com.raldebex.android.manager.UserManager;
import com.raldebex.android.modules.common.views.NavigationBar;
import com.raldebex.android.modules.message.models.ChatConv;
import com.raldebex.android.util.EditUtil;
import com.raldebex.android.util.TimeUtil;
import com.raldebex.android.util.ToastUtil;

import common.android.lib.http.internal.HttpCallbackManager;
import common.android.lib.http.internal.HttpUICallbackListener;
import common.android.lib.http.internal.Response;
import common.android.lib.ui.base.BaseFragment;
import common.android.lib.util.ProgressDialogUtil;

import java.sql.SQLException;

public class ChangeGroupName extends BaseFragment implements HttpUICallbackListener {
    private NavigationBar navigationBar;
    private EditText groupName;
    private ChatConv chatConv;
    private String convId;
    private String requestId;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs arguments with the conversation id; without arguments this throws a
        // NullPointerException.
        convId = getArguments().getString("key.conv.id");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.change_group_name, container, false);
    }

    private void initData() {
        try {
            chatConv=DatabaseHelper.getHelper().getChatConvDao().queryForId(convId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // When no row is found or the query fails, an in-memory conversation is built with the
        // current user as creator. It is never saved here, so the later update matches no row for
        // this id and the local table stays unchanged.
        if (chatConv==null){
            chatConv=new ChatConv();
            chatConv.setCreateTime(TimeUtil.getSeconds());
            chatConv.setCreateUid(UserManager.getInstance().getUser().getUid());
            chatConv.setConvType(1);
            chatConv.setId(convId);
            chatConv.setLastChangeTime(TimeUtil.getSeconds());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must run before chatConv is read to fill the name field.
        initData();

        navigationBar = (NavigationBar) get(R.id.navigationBar);
        groupName = (EditText) get(R.id.group_name);
        navigationBar.setTitle("群名称");
        // The save button is built in code and placed on the right of the navigation bar with 20
        // px of right padding.
        TextView button = new TextView(getContext());
        button.setPadding(0, 0, 20, 0);
        button.setText("保存");
        button.setTextColor(getResources().getColor(R.color.them_color));
        navigationBar.addRightView(button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String groupNameContent=EditUtil.getContent(groupName);
                // Empty input sends no request; the field regains focus and a toast asks the user
                // to fill it in.
                if(TextUtils.isEmpty(groupNameContent)){
                    groupName.requestFocus();
                    ToastUtil.makeText(getContext(), "没有输入群昵称，请重新填写.");
                }else {

                    progressDialog= ProgressDialogUtil.showRequestDialog(getContext());
                    // The response comes back through callBackUIListener. requestId is kept so
                    // onDestroyView can cancel the request.
                    requestId= GlobalApplication.getHttpKit().updateGroupName(convId,groupNameContent);

                }
            }
        });

        // For a newly built conversation the name is whatever ChatConv starts with.
        groupName.setText(chatConv.getConvName());

        HttpCallbackManager.getInstance().registerUIHttpResultListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        HttpCallbackManager.getInstance().unRegisterUIHttpResultListener(this);
        // Stops callbacks once the view is gone and cancels any request still pending.
        GlobalApplication.getHttpKit().cancelOperation(requestId);
    }

    @Override
    public void callBackUIListener(Response response) {
        switch (response.getType()){
            case HttpUiMessage.TYPE_UPDATE_GROUP_NAME:
                // Null unless save was tapped with a non-empty name.
                if(progressDialog!=null){
                    progressDialog.dismiss();
                }
                // Code 0 counts as success. The field is read again, and only conv_name_ of the
                // row with id_ equal to convId is updated; if no such row exists, no row changes.
                if(response.getResultCode()==0){
                    try {
                        UpdateBuilder<ChatConv,String> updateBuilder=DatabaseHelper.getHelper().getChatConvDao().updateBuilder();
                        updateBuilder.updateColumnValue("conv_name_",EditUtil.getContent(groupName)).where().eq("id_", convId);
                        updateBuilder.update();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    // Leaves the screen only on success; on failure the user stays and can retry.
                    getFragmentManager().popBackStack();
                }else{
                    ToastUtil.makeText(getContext(), response);
                }
                break;
        }
    }
}
