/*
 * Shows a conversation's notice text from the local ChatConv table and lets the conversation's
 * creator edit and save it. The id comes from the fragment arguments in onCreate.
 * onActivityCreated loads the row, adds a hidden save button to the navigation bar and registers
 * for HTTP UI callbacks. The edit button reveals the save button, and saving sends an update
 * request. callBackUIListener either writes the new text into the local row and pops back, or
 * shows a toast. onDestroyView unregisters the listener and cancels the pending request.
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
import com.raldebex.android.util.FragmentManagerUtil;
import com.raldebex.android.util.ToastUtil;

import common.android.lib.http.internal.HttpCallbackManager;
import common.android.lib.http.internal.HttpUICallbackListener;
import common.android.lib.http.internal.Response;
import common.android.lib.ui.base.BaseFragment;
import common.android.lib.util.Print;
import common.android.lib.util.ProgressDialogUtil;

import java.sql.SQLException;

public class ChangeGroupInfo extends BaseFragment implements HttpUICallbackListener,View.OnClickListener {
    private NavigationBar navigationBar;
    private EditText groupInfo;
    private TextView save;
    private ChatConv chatConv;
    private String convId;
    private String requestId;
    private ProgressDialog progressDialog;
    /**
     * Used only as the log tag in the lifecycle overrides below.
     */
    private String tag = getClass().getSimpleName();
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs arguments carrying this key; a fragment created without arguments throws a
        // NullPointerException here.
        convId = getArguments().getString("key.conv.id");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.change_group_info, container, false);
    }

    private void initData() {
        try {
            // chatConv stays null if the query throws or finds no row.
            chatConv=DatabaseHelper.getHelper().getChatConvDao().queryForId(convId);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before chatConv is read further down.
        initData();
        navigationBar = (NavigationBar) get(R.id.navigationBar);
        groupInfo = (EditText) get(R.id.group_info);
        navigationBar.setTitle("公告详情");
        save=new TextView(getContext());
        save.setText("保存");
        save.setPadding(0, 0, 20, 0);
        save.setTextColor(getResources().getColor(R.color.them_color));
        navigationBar.addRightView(save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragmentManagerUtil.hidenSoftInput(getActivity());

                // Reads the field text to send as the new notice.
                String groupNameContent=EditUtil.getContent(groupInfo);

                // Kept in a field so the response callback can dismiss it.
                progressDialog= ProgressDialogUtil.showRequestDialog(getContext());
                // The result does not come back here; it arrives later in callBackUIListener.
                // requestId is kept so onDestroyView can cancel the request.
                requestId= GlobalApplication.getHttpKit().updateGroupNotice(convId,groupNameContent);

            }
        });

        // Stays hidden until the edit button is pressed in onClick.
        save.setVisibility(View.INVISIBLE);
        groupInfo.setText(chatConv.getInfo());

        // Paired with the unregister call in onDestroyView; while registered, this fragment
        // receives every UI HTTP response.
        HttpCallbackManager.getInstance().registerUIHttpResultListener(this);
        // Only the creator gets the edit button, found by comparing createUid with the current
        // user's uid; everyone else can only read the notice.
        if(chatConv.getCreateUid().equals(UserManager.getInstance().getUser().getUid())){
            get(R.id.edit_notice).setVisibility(View.VISIBLE);
            get(R.id.edit_notice).setOnClickListener(this);
        }else {
            // For a reader looking at an empty notice, the hint is blanked so the field shows
            // nothing.
            if(TextUtils.isEmpty(chatConv.getInfo())){
                groupInfo.setHint("");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Print.d(tag, "onResume");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Print.d(tag, "onHiddenChanged");
    }

    @Override
    public void onPause() {
        super.onPause();
        Print.d(tag, "onPause");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops callbacks after the view is gone and cancels any request still in flight.
        HttpCallbackManager.getInstance().unRegisterUIHttpResultListener(this);
        GlobalApplication.getHttpKit().cancelOperation(requestId);
    }

    @Override
    public void callBackUIListener(Response response) {
        // Responses of every type arrive here; only the notice-update type is handled.
        switch (response.getType()){
            case HttpUiMessage.TYPE_UPDATE_GRLOUP_NOTICE:
                // The dialog exists only after save has been tapped, hence the null check.
                if(progressDialog!=null){
                    progressDialog.dismiss();
                }
                // A result code of 0 counts as success; any other code is shown as a toast, and
                // the screen stays open.
                if(response.getResultCode()==0){
                    try {
                        UpdateBuilder<ChatConv,String> updateBuilder=DatabaseHelper.getHelper().getChatConvDao().updateBuilder();
                        // The field is read again at response time, and only the row whose id_
                        // matches convId has its info_ column set.
                        updateBuilder.updateColumnValue("info_", EditUtil.getContent(groupInfo)).where().eq("id_", convId);
                        updateBuilder.update();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    // Returns to the previous screen only after a successful save.
                    getFragmentManager().popBackStack();
                }else{
                    ToastUtil.makeText(getContext(), response);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_notice:
                groupInfo.setEnabled(true);
                // The edit button is hidden so this switch to edit mode happens once; the save
                // button becomes visible in its place.
                v.setVisibility(View.GONE);
                groupInfo.requestFocus();
                FragmentManagerUtil.showSoftInput(getActivity());
                save.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
}
