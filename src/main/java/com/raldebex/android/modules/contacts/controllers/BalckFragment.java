/*
 * Shows four on/off switches for how the current user treats one contact, plus a row that opens a
 * report screen. The contact's UserInfo is loaded once by uid in onCreate. Each switch tap flips
 * one 0/1 flag on that object, saves it to the local database, redraws all four icons, and then
 * sends only that flag to the server through updateFriend. The HTTP listener is registered in
 * onActivityCreated and removed in onDestroyView.
 */
package com.raldebex.android.modules.contacts.controllers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.raldebex.android.GlobalApplication;
import com.raldebex.android.R;
import com.raldebex.android.db.DatabaseHelper;
import com.raldebex.android.entity.UserInfo;
import com.raldebex.android.manager.UserProfileManager;
import com.raldebex.android.modules.common.views.NavigationBar;
import com.raldebex.android.util.FragmentManagerUtil;

import common.android.lib.http.internal.HttpCallbackManager;
import common.android.lib.http.internal.HttpUICallbackListener;
import common.android.lib.http.internal.Response;
import common.android.lib.ui.base.BaseFragment;

import java.sql.SQLException;

public class BalckFragment extends BaseFragment implements HttpUICallbackListener, View.OnClickListener {

    /**
     * Contact id from the "uid" argument, sent as the first updateFriend argument on every toggle.
     */
    private String uid;
    /**
     * The one in-memory record shared by updateView, onClick and the dialog callback; every change
     * is made on it and then written back with save.
     */
    private UserInfo userInfo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry "uid"; the loaded record is what every toggle later changes.
        uid = getArguments().getString("uid");
        userInfo = UserProfileManager.getInstance().query(uid);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_blacklist, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with the unregister in onDestroyView, so the manager stops calling back once the
        // view is gone.
        HttpCallbackManager.getInstance().registerUIHttpResultListener(this);
        NavigationBar navigationBar = (NavigationBar) get(R.id.navigationBar);
        navigationBar.setTitle("屏蔽/拉黑/举报");
        // Indices 0 to 3 follow lc_1 to lc_4, the same order updateView uses for the four flags
        // and onClick uses for rows l1 to l4.
        switchIcons = new ImageView[]{(ImageView) get(R.id.lc_1), (ImageView) get(R.id.lc_2), (ImageView) get(R.id.lc_3), (ImageView) get(R.id.lc_4)};
        get(R.id.l1).setOnClickListener(this);
        get(R.id.l2).setOnClickListener(this);
        get(R.id.l3).setOnClickListener(this);
        get(R.id.l4).setOnClickListener(this);
        get(R.id.l5).setOnClickListener(this);
        // Draws the starting state; onClick calls it again after each toggle.
        updateView();
    }

    /**
     * Assigned in onActivityCreated, so updateView can only run after that.
     */
    private ImageView switchIcons[];

    /**
     * Only 0 shows the off icon and any other value shows on; the icons are always redrawn from
     * the record, not from their previous state.
     */
    private void updateView() {

        //0：非黑名单 1:黑名单
        if (userInfo.getRelationBlack() == 0) {
            switchIcons[0].setImageResource(R.drawable.off);
        } else {
            switchIcons[0].setImageResource(R.drawable.on);
        }

        //不让他看我的动态 0:看 1:不看
        if (userInfo.getIsSeeThatDynamic() == 0) {
            switchIcons[1].setImageResource(R.drawable.off);
        } else {
            switchIcons[1].setImageResource(R.drawable.on);
        }

        //不看他的动态 0：看  1：不看
        if (userInfo.getIsSeeThisDynamic() == 0) {
            switchIcons[2].setImageResource(R.drawable.off);
        } else {
            switchIcons[2].setImageResource(R.drawable.on);
        }


        //不看他的消息 0:看 1:不看
        if (userInfo.getNoSeeMsg() == 0) {
            switchIcons[3].setImageResource(R.drawable.off);
        } else {
            switchIcons[3].setImageResource(R.drawable.on);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        HttpCallbackManager.getInstance().unRegisterUIHttpResultListener(this);
    }

    /**
     * No reply is acted on here, because each toggle has already changed the local record and the
     * icons before its request is sent.
     */
    @Override
    public void callBackUIListener(Response response) {
    }

    /**
     * Inserts or updates the row by its key. A database error is only printed, so the in-memory
     * change, the redraw and the server request still go ahead.
     */
    private void save(final UserInfo userInfo) {
        try {
            DatabaseHelper.getHelper().getUserInfoDao().createOrUpdate(userInfo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Rows l1 to l4 follow the same steps: change the flag, save, redraw, then send just that
        // value as "0" or "1" in its own updateFriend position, with the other positions null.
        switch (view.getId()) {
            case R.id.l1:
                // Only joining the black list asks for confirmation; leaving it happens at once in
                // the else branch.
                if (userInfo.getRelationBlack() == 0) {
                    new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT).setTitle("加入黑名单").setMessage("加入黑名单，你将不再收到对方的消息，且互不可见对方圈子动态.")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The flag is read again when the button is pressed; since the
                                    // dialog is only built while it is 0, this normally sets it to
                                    // 1.
                                    if (userInfo.getRelationBlack() == 0) {
                                        userInfo.setRelationBlack(1);
                                    } else {
                                        userInfo.setRelationBlack(0);
                                    }
                                    save(userInfo);
                                    updateView();
                                    GlobalApplication.getHttpKit().updateFriend(uid, null, userInfo.getRelationBlack() + "", null, null, null);
                                }
                            }).setNegativeButton("取消", null).create().show();
                } else {
                    userInfo.setRelationBlack(0);
                    save(userInfo);
                    updateView();
                    GlobalApplication.getHttpKit().updateFriend(uid, null, userInfo.getRelationBlack() + "", null, null, null);
                }
                break;
            case R.id.l2:
                if (userInfo.getIsSeeThatDynamic() == 0) {
                    // For example, a flag of 0 becomes 1, is saved, the second icon turns on, and
                    // "1" is sent as the fourth updateFriend argument.
                    userInfo.setIsSeeThatDynamic(1);
                } else {
                    userInfo.setIsSeeThatDynamic(0);
                }
                save(userInfo);
                updateView();
                GlobalApplication.getHttpKit().updateFriend(uid, null, null, userInfo.getIsSeeThatDynamic() + "", null, null);
                break;
            case R.id.l3:
                if (userInfo.getIsSeeThisDynamic() == 0) {
                    userInfo.setIsSeeThisDynamic(1);
                } else {
                    userInfo.setIsSeeThisDynamic(0);
                }
                save(userInfo);
                updateView();
                GlobalApplication.getHttpKit().updateFriend(uid, null, null, null, userInfo.getIsSeeThisDynamic() + "", null);
                break;
            case R.id.l4:
                if (userInfo.getNoSeeMsg() == 0) {
                    userInfo.setNoSeeMsg(1);
                } else {
                    userInfo.setNoSeeMsg(0);
                }
                save(userInfo);
                updateView();
                GlobalApplication.getHttpKit().updateFriend(uid, null, null, null, null, userInfo.getNoSeeMsg() + "");
                break;
            case R.id.l5:
                ReportFragment reportFragment = new ReportFragment();
                Bundle reportBundle = new Bundle();
                // The report screen gets the id from the loaded record rather than from the uid
                // argument.
                reportBundle.putString("uid", userInfo.getId());
                reportFragment.setArguments(reportBundle);
                FragmentManagerUtil.add(getFragmentManager(), R.id.fl_content, this, reportFragment);
                break;
            default:
                break;
        }
    }
}
