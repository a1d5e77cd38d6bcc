/*
 * Shows one user's profile, looked up by the "uid" argument through UserProfileManager, and offers
 * actions that depend on the profile's relation, relationStatus, group and unLikeV values.
 * onCreate reads the UserInfo, onActivityCreated binds the views in initView and fills them in
 * updateView, and it then registers for HTTP results and profile events; onDestroyView removes
 * both registrations. The options menu built by showOption and the handlers in onClick either add
 * another fragment into R.id.fl_content or start a delete-friend or cancelForcues request behind a
 * progress dialog. callBackUIListener receives those results, changes the cached UserInfo, saves
 * it and redraws, while handleMessage redraws on PROFILE_REFRESH events. The userInfo field is the
 * state all of these share, and several paths replace it with a fresh query before calling
 * updateView.
 */
package com.raldebex.android.modules.contacts.controllers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldebex.android.GlobalApplication;
import com.raldebex.android.R;
import com.raldebex.android.config.CommonConfig;
import com.raldebex.android.db.DatabaseHelper;
import com.raldebex.android.entity.UserInfo;
import com.raldebex.android.http.HttpUiMessage;
import com.raldebex.android.manager.UserProfileManager;
import com.raldebex.android.modules.common.controllers.RKHBaseActivity;
import com.raldebex.android.modules.common.views.NavigationBar;
import com.raldebex.android.modules.contacts.views.ContactDetailPopWindow;
import com.raldebex.android.modules.launcher.controllers.MainActivity;
import com.raldebex.android.modules.message.ChatMessageManager;
import com.raldebex.android.modules.message.controllers.ShowImageFragment;
import com.raldebex.android.modules.moments.controllers.UserMomentsFragment;
import com.raldebex.android.modules.setting.CommonFriendsFragment;
import com.raldebex.android.modules.setting.view.ExitDialog;
import com.raldebex.android.util.DensityUtil;
import com.raldebex.android.util.FragmentManagerUtil;
import com.raldebex.android.util.ImageLoaderUtil;
import com.raldebex.android.util.ToastUtil;

import common.android.lib.http.internal.HttpCallbackManager;
import common.android.lib.http.internal.HttpUICallbackListener;
import common.android.lib.http.internal.Response;
import common.android.lib.manager.imp.EventCenter;
import common.android.lib.manager.imp.EventType;
import common.android.lib.ui.base.BaseFragment;
import common.android.lib.util.Print;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the HTTP result listener, as the click listener for most of its own views and as the
 * Handler.Callback for EventCenter messages, so one instance receives all three kinds of input.
 */
public class ContactDetailFragment extends BaseFragment implements HttpUICallbackListener, View.OnClickListener, Handler.Callback {
    /**
     * Used only as the log tag when updateView prints the config string.
     */
    private String tag = getClass().getSimpleName();
    /**
     * Cast from getContext in onCreate, so the host must be an RKHBaseActivity or a
     * ClassCastException is thrown; it provides the progress dialog that the request paths show
     * and callBackUIListener hides.
     */
    private RKHBaseActivity activity;
    /**
     * Key for every profile query, for the HTTP delete and unfollow calls and for deleting the
     * chat; it is set once in onCreate and never changed.
     */
    private String uid;
    /**
     * Null after onCreate when the manager has no profile for uid; later replaced by a fresh query
     * after each refresh, delete or unfollow.
     */
    private UserInfo userInfo;
    private NavigationBar navigationBar;
    /**
     * Menu icon added to the navigation bar in initView; updateView hides it when relation is 0,
     * and no path makes it visible again.
     */
    private ImageView rightView;
    private TextView name;
    private TextView identify;
    private ImageView gender;
    private ImageView icon;
    private ImageView daVIcon;
    private TextView company;
    private TextView phone;
    private TextView email;
    private TextView touxian;
    private TextView momentNum;
    private TextView commonFriendNum;
    private TextView interstArea;
    private TextView school;
    private TextView homeTown;
    /**
     * One button whose label and action switch between sending a message and adding a friend
     * according to relation and relationStatus; it starts hidden and updateView decides whether to
     * show it.
     */
    private Button sendMessageOrAddFriend;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // super.onCreate runs before getContext is used, as the Fragment lifecycle requires.
        super.onCreate(savedInstanceState);
        activity = (RKHBaseActivity) getContext();
        // Precondition: the fragment must be created with an arguments Bundle, since a null
        // getArguments() throws here; a missing "uid" key leaves uid null.
        uid = getArguments().getString("uid");
        // load is called for the uid before query reads it; query then returns whatever the
        // manager holds at this moment, which can be null.
        UserProfileManager.getInstance().load(uid);
        userInfo = UserProfileManager.getInstance().query(uid);

        // With no profile the fragment shows a toast and pops the back stack, but the lifecycle
        // keeps running, so onActivityCreated checks userInfo again before touching any view.
        if (userInfo == null) {
            ToastUtil.makeText(getContext(), "该人资料不存在.");
            getFragmentManager().popBackStack();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.contact_detail, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Skips all binding and registration when onCreate found no profile, so nothing later runs
        // against a null userInfo.
        if (userInfo == null) return;
        // initView must come before updateView, which writes into the view fields it sets.
        initView();

        updateView();

        // Registered only after the views are filled, so a callback that calls updateView finds
        // them bound; onDestroyView unregisters.
        HttpCallbackManager.getInstance().registerUIHttpResultListener(this);
        // Messages on this topic reach handleMessage; onDestroyView unsubscribes.
        EventCenter.subscribe("__USER_PROFILE_TOPIC__", this);
    }

    private void initView() {
        // get is the base class's view lookup; the fields set here are used without null checks by
        // updateView and the click handlers.
        navigationBar = get(R.id.navigationBar);
        navigationBar.setTitle("个人资料");
        rightView = new ImageView(getContext());
        // 10 dp of padding on every side, converted to pixels for the current screen density,
        // surrounds the menu icon.
        rightView.setPadding(DensityUtil.dip2px(getContext(), 10.0F), DensityUtil.dip2px(getContext(), 10.0F),
                DensityUtil.dip2px(getContext(), 10.0F), DensityUtil.dip2px(getContext(), 10.0F));
        rightView.setImageResource(R.drawable.contact_menu);
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOption();
            }
        });
        navigationBar.addRightView(rightView);
        name = get(R.id.name);
        identify = get(R.id.identify);
        gender = get(R.id.gender);
        icon = get(R.id.iv_avatar);
        company = get(R.id.company);
        phone = get(R.id.phone);
        email = get(R.id.email);
        touxian = get(R.id.touxian);
        momentNum = get(R.id.moment_count);
        commonFriendNum = get(R.id.common_user_count);
        interstArea = get(R.id.lingyu);
        school = get(R.id.school);
        homeTown = get(R.id.home_town);
        sendMessageOrAddFriend = get(R.id.btn_add_friend);
        // Taps go to onClick under R.id.btn_add_friend, which repeats updateView's choice of
        // label.
        sendMessageOrAddFriend.setOnClickListener(this);
        // Hidden until updateView sees relation and relationStatus; relation 0 keeps it hidden.
        sendMessageOrAddFriend.setVisibility(View.GONE);

        get(R.id.moment).setOnClickListener(this);
        get(R.id.common_friend).setOnClickListener(this);
        icon.setOnClickListener(this);
        daVIcon = get(R.id.da_v);
        touxian.setOnClickListener(this);
        // onClick has no R.id.phone case, so this listener does nothing; updateView replaces it
        // with the call dialog when the number may be shown.
        phone.setOnClickListener(this);
    }

    /**
     * Builds the menu from three tests: relationStatus 0 or not, group 4 or not, and unLikeV 0 or
     * not. The titles array goes to ContactDetailPopWindow, and its click listener maps the
     * clicked position back to an action, so every switch must follow the order of its own titles
     * array. Example: relationStatus 0, group 4 and unLikeV 0 give four entries with 删除 at
     * position 3; with unLikeV 1 the unfollow entry is dropped and 删除 moves to position 2.
     */
    private void showOption() {
        if (userInfo.getRelationStatus() == 0) {
            if (4 == userInfo.getGroup()) {//大v
                // The unfollow entry is offered only while unLikeV is 0; callBackUIListener sets
                // it to 1 after a successful cancel, so the entry disappears on the next tap.
                if(userInfo.getUnLikeV()==0){
                    String[] titles = {"好友分组","屏蔽/拉黑/举报","取消关注","删除"};
                    ContactDetailPopWindow contactDetailPopWindow = new ContactDetailPopWindow(getActivity(),navigationBar,titles);
                    contactDetailPopWindow.setOnClickItemListener(new ContactDetailPopWindow.OnClickItemListener() {
                        @Override
                        public void onClick(int postion) {
                            switch (postion){
                                case 0://好友分组
                                    ChooseFriendGroupFragment chooseFriendGroupFragment = new ChooseFriendGroupFragment();
                                    Bundle b = new Bundle();
                                    b.putString("uid", userInfo.getId());
                                    chooseFriendGroupFragment.setArguments(b);
                                    // The new fragment gets the profile's own id rather than the
                                    // uid field, and FragmentManagerUtil adds it into
                                    // R.id.fl_content with this fragment passed as the current
                                    // one.
                                    FragmentManagerUtil.add(getFragmentManager(), R.id.fl_content, ContactDetailFragment.this, chooseFriendGroupFragment);
                                    break;
                                case 1:
                                    BalckFragment blackFragment = new BalckFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("uid", userInfo.getId());
                                    blackFragment.setArguments(bundle);
                                    FragmentManagerUtil.add(getFragmentManager(), R.id.fl_content, ContactDetailFragment.this, blackFragment);

                                    break;
                                case 2:
                                    ExitDialog.Builder builder = new ExitDialog.Builder(getActivity());
                                    builder.setTitle("取消关注");
                                    builder.setMessage("取消关注后你将看不到对方圈子动态");
                                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // The progress dialog stays up until
                                            // callBackUIListener receives the TYPE_CANCEL_FORCES
                                            // response and hides it.
                                            activity.showProgressDialog("请稍后…………");
                                            // Result arrives in callBackUIListener as
                                            // TYPE_CANCEL_FORCES.
                                            GlobalApplication.getHttpKit().cancelForcues(uid);
                                        }
                                    });
                                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.create().show();
                                    break;
                                case 3:
                                    ExitDialog.Builder ebuilder = new ExitDialog.Builder(getActivity());
                                    ebuilder.setTitle("删除联系人");
                                    ebuilder.setMessage("删除好友，该好友将会从你的好友列表中消失，不再接收对方的消息和动态");
                                    ebuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Hidden again when the TYPE_DELETE_FRIEND response
                                            // arrives; on success that handler also removes the
                                            // chat and restarts MainActivity.
                                            activity.showProgressDialog("请稍后…………");
                                            GlobalApplication.getHttpKit().deleteFriend(uid);
                                        }
                                    });
                                    ebuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    ebuilder.create().show();
                                    break;
                            }
                        }
                    });
                    contactDetailPopWindow.showing();
                }else{
                    // Same as the four-entry menu without the unfollow entry, so 删除 moves to
                    // position 2 and the switch below uses case 2 for it.
                    String[] titles = {"好友分组","屏蔽/拉黑/举报","删除"};
                    ContactDetailPopWindow contactDetailPopWindow = new ContactDetailPopWindow(getActivity(),navigationBar,titles);
                    contactDetailPopWindow.setOnClickItemListener(new ContactDetailPopWindow.OnClickItemListener() {
                        @Override
                        public void onClick(int postion) {
                            switch (postion){
                                case 0://好友分组
                                    ChooseFriendGroupFragment chooseFriendGroupFragment = new ChooseFriendGroupFragment();
                                    Bundle b = new Bundle();
                                    b.putString("uid", userInfo.getId());
                                    chooseFriendGroupFragment.setArguments(b);
                                    FragmentManagerUtil.add(getFragmentManager(), R.id.fl_content, ContactDetailFragment.this, chooseFriendGroupFragment);
                                    break;
                                case 1:
                                    BalckFragment blackFragment = new BalckFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("uid", userInfo.getId());
                                    blackFragment.setArguments(bundle);
                                    FragmentManagerUtil.add(getFragmentManager(), R.id.fl_content, ContactDetailFragment.this, blackFragment);

                                    break;
                                case 2:
                                    ExitDialog.Builder ebuilder = new ExitDialog.Builder(getActivity());
                                    ebuilder.setTitle("删除联系人");
                                    ebuilder.setMessage("删除好友，该好友将会从你的好友列表中消失，不再接收对方的消息和动态");
                                    ebuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            activity.showProgressDialog("请稍后…………");
                                            GlobalApplication.getHttpKit().deleteFriend(uid);
                                        }
                                    });
                                    ebuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    ebuilder.create().show();
                                    break;
                            }
                        }
                    });
                    contactDetailPopWindow.showing();
                }

            }else{
                // Friends outside group 4 never see the unfollow entry, whatever unLikeV holds.
                String[] titles = {"好友分组","屏蔽/拉黑/举报","删除"};
                ContactDetailPopWindow contactDetailPopWindow = new ContactDetailPopWindow(getActivity(),navigationBar,titles);
                contactDetailPopWindow.setOnClickItemListener(new ContactDetailPopWindow.OnClickItemListener() {
                    @Override
                    public void onClick(int postion) {
                        switch (postion){
                            case 0://好友分组
                                ChooseFriendGroupFragment chooseFriendGroupFragment = new ChooseFriendGroupFragment();
                                Bundle b = new Bundle();
                                b.putString("uid", userInfo.getId());
                                chooseFriendGroupFragment.setArguments(b);
                                FragmentManagerUtil.add(getFragmentManager(), R.id.fl_content, ContactDetailFragment.this, chooseFriendGroupFragment);
                                break;
                            case 1:
                                BalckFragment blackFragment = new BalckFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("uid", userInfo.getId());
                                blackFragment.setArguments(bundle);
                                FragmentManagerUtil.add(getFragmentManager(), R.id.fl_content, ContactDetailFragment.this, blackFragment);

                                break;
                            case 2:
                                ExitDialog.Builder ebuilder = new ExitDialog.Builder(getActivity());
                                ebuilder.setTitle("删除联系人");
                                ebuilder.setMessage("删除好友，该好友将会从你的好友列表中消失，不再接收对方的消息和动态");
                                ebuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        activity.showProgressDialog("请稍后…………");
                                        GlobalApplication.getHttpKit().deleteFriend(uid);
                                    }
                                });
                                ebuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                ebuilder.create().show();
                                break;
                        }
                    }
                });
                contactDetailPopWindow.showing();
            }
        }else{
            // Non-friends get no grouping or delete entries, only the block/report entry and, for
            // group 4 with unLikeV 0, the unfollow entry.
            if (4 == userInfo.getGroup()) {//大v
                if(userInfo.getUnLikeV()==0){
                    String[] titles = {"屏蔽/拉黑/举报","取消关注"};
                    ContactDetailPopWindow contactDetailPopWindow = new ContactDetailPopWindow(getActivity(),navigationBar,titles);
                    contactDetailPopWindow.setOnClickItemListener(new ContactDetailPopWindow.OnClickItemListener() {
                        @Override
                        public void onClick(int postion) {
                            // Positions shift here: block/report is 0 and unfollow is 1, unlike
                            // the friend menus.
                            switch (postion){
                                case 0:
                                    BalckFragment blackFragment = new BalckFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("uid", userInfo.getId());
                                    blackFragment.setArguments(bundle);
                                    FragmentManagerUtil.add(getFragmentManager(), R.id.fl_content, ContactDetailFragment.this, blackFragment);
                                    break;
                                case 1:
                                    ExitDialog.Builder builder = new ExitDialog.Builder(getActivity());
                                    builder.setTitle("取消关注");
                                    builder.setMessage("取消关注后你将看不到对方圈子动态");
                                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            activity.showProgressDialog("请稍后…………");
                                            GlobalApplication.getHttpKit().cancelForcues(uid);
                                        }
                                    });
                                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.create().show();
                                    break;
                            }
                        }
                    });
                    contactDetailPopWindow.showing();
                }else{
                    // With a single entry the listener ignores the position and always opens the
                    // block/report fragment.
                    String[] titles = {"屏蔽/拉黑/举报"};
                    ContactDetailPopWindow contactDetailPopWindow = new ContactDetailPopWindow(getActivity(),navigationBar,titles);
                    contactDetailPopWindow.setOnClickItemListener(new ContactDetailPopWindow.OnClickItemListener() {
                        @Override
                        public void onClick(int postion) {
                            BalckFragment blackFragment = new BalckFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("uid", userInfo.getId());
                            blackFragment.setArguments(bundle);
                            FragmentManagerUtil.add(getFragmentManager(), R.id.fl_content, ContactDetailFragment.this, blackFragment);
                        }
                    });
                    contactDetailPopWindow.showing();
                }
            }else{
                String[] titles = {"屏蔽/拉黑/举报"};
                ContactDetailPopWindow contactDetailPopWindow = new ContactDetailPopWindow(getActivity(),navigationBar,titles);
                contactDetailPopWindow.setOnClickItemListener(new ContactDetailPopWindow.OnClickItemListener() {
                    @Override
                    public void onClick(int postion) {
                        BalckFragment blackFragment = new BalckFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("uid", userInfo.getId());
                        blackFragment.setArguments(bundle);
                        FragmentManagerUtil.add(getFragmentManager(), R.id.fl_content, ContactDetailFragment.this, blackFragment);
                    }
                });
                contactDetailPopWindow.showing();
            }

        }
    }

    /**
     * Redraws every field from the current userInfo; it runs once at startup and again after each
     * refresh, delete or unfollow on the same views, which is why visibility is set in both
     * directions for the badge, the company line, the common-friend row and the button.
     */
    private void updateView() {
        ImageLoaderUtil.loadRosterPersonLogoByAvatarId(icon, userInfo.getAvatar());
        name.setText(userInfo.getName());
        identify.setText(userInfo.getSocialIdentity());
        // Group 4 shows the v badge, group 1 the qianzai badge, and any other group hides the
        // badge.
        if (userInfo.getGroup() == 4) {
            daVIcon.setImageResource(R.drawable.v);
            daVIcon.setVisibility(View.VISIBLE);
        } else if (userInfo.getGroup() == 1) {
            daVIcon.setImageResource(R.drawable.qianzai);
            daVIcon.setVisibility(View.VISIBLE);
        } else {
            daVIcon.setVisibility(View.GONE);
        }
        UserInfo.Profile profile;
        profile = userInfo.getProfile();
        if (profile != null) {
            // Gender 0 shows the woman icon and every other value the man icon; a missing profile
            // also falls back to the man icon.
            if (profile.getGender() == 0) {
                gender.setImageResource(R.drawable.woman);
            } else {
                gender.setImageResource(R.drawable.man);
            }
            String com = profile.getCompany();
            String position = profile.getPosition();
            // Made visible first so that a redraw after an earlier GONE shows the line again.
            company.setVisibility(View.VISIBLE);
            // Example: company "A" and position "B" give "A | B"; only position "B" gives "B";
            // both empty hides the line.
            if (!TextUtils.isEmpty(com) && !TextUtils.isEmpty(position)) {
                company.setText(com + " | " + position);
            } else if (TextUtils.isEmpty(com) && TextUtils.isEmpty(position)){
                company.setVisibility(View.GONE);
            } else
                company.setText(TextUtils.isEmpty(com)?position:com);


            // Contact details are shown when relation is 0 or relationStatus is 0, otherwise
            // replaced by hints. Example: relation 1 with relationStatus 4, as set after a
            // deletion, shows the hints.
            if (userInfo.getRelation() == 0 || userInfo.getRelationStatus()==0) {
                String emailStr = profile.getEmail();
                // An empty email leaves whatever text the view already held.
                if (!TextUtils.isEmpty(emailStr)){
                    email.setText(emailStr);
                }
                if(!TextUtils.isEmpty(userInfo.getUserName())){
                    phone.setText(userInfo.getUserName());
                    // Replaces the listener set in initView; a tap asks for confirmation and then
                    // starts ACTION_CALL with a tel: URI built from the user name.
                    phone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage("您确定要拨打" + userInfo.getUserName() + "吗？");
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // ACTION_CALL places the call without opening the dialer
                                    // first, and on current Android it needs the CALL_PHONE
                                    // permission to start.
                                    Intent intent = new Intent(Intent.ACTION_CALL);
                                    Uri data = Uri.parse("tel:" + userInfo.getUserName());
                                    intent.setData(data);
                                    startActivity(intent);
                                }
                            });
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.cancel();
                                }
                            });
                            builder.show();
                        }
                    });
                }
                if (!TextUtils.isEmpty(profile.getOtherHeader())) {
                    touxian.setText(profile.getOtherHeader());
                }
            }else {
                // setHint shows only while the view's text is empty, so text written by an earlier
                // redraw would still show.
                phone.setHint("添加好友可见");
                email.setHint("添加好友可见");
            }
            // An empty value is replaced by the 待完善 placeholder; the same placeholder is used for
            // school.
            homeTown.setText(TextUtils.isEmpty(profile.getHomeTown())?"待完善":profile.getHomeTown());
            school.setText(TextUtils.isEmpty(profile.getSchool())?"待完善":profile.getSchool());
        } else {
            company.setVisibility(View.GONE);
            gender.setImageResource(R.drawable.man);
            // Without a profile, the check here is the same relation 0 / relationStatus 0 test
            // used in the branch above.
            if (userInfo.getRelation() == 0 || userInfo.getRelationStatus() == 0) {

                if(!TextUtils.isEmpty(userInfo.getUserName())){
                    phone.setText(userInfo.getUserName());
                }
            }else{
                // Without a profile the placeholder is written as text rather than as a hint.
                phone.setText("添加好友可见");
                email.setText("添加好友可见");
            }
            school.setText("待完善");
            homeTown.setText("待完善");
        }

        // Counts are shown with a unit suffix, 条 for moments and 人 for common friends.
        momentNum.setText(userInfo.getDynamicsNum() + "条");
        // The common-friend row is hidden for relation 0 and shown with its count for every other
        // relation.
        if (userInfo.getRelation() == 0){
            get(R.id.common_friend).setVisibility(View.GONE);
        }else{
            get(R.id.common_friend).setVisibility(View.VISIBLE);
            commonFriendNum.setText(userInfo.getSampFriendCount() + "人");
        }
        // Focus-area ids are turned into names by matching them against a JSON list kept in
        // CommonConfig.
        List<Integer> area=userInfo.getFocusareas();
        if (area==null||area.size()==0){
            interstArea.setText("");
        }else{
            // A missing or empty config string leaves the field blank rather than showing raw ids.
            String content = CommonConfig.getInstance().getString("key.common.confg", null);
            if (TextUtils.isEmpty(content)){
                interstArea.setText("");
            }else{
                try {
                    Print.i(tag,"content = "+content);
                    // Expects an object whose "focus_areas" array holds objects with "id" and
                    // "name"; a missing array or bad JSON throws JSONException, which blanks the
                    // field.
                    JSONObject jsonObject = new JSONObject(content);
                    JSONArray ja;
                    StringBuilder builder = new StringBuilder();
                    ja=jsonObject.getJSONArray("focus_areas");
                    int len = ja.length();
                    // Names appear in the config array's order, not the user's, joined by two
                    // spaces. Example: config ids 1 "A", 2 "B", 3 "C" and area [3, 1] give "A  C".
                    for (int i = 0; i < len; i++) {
                        JSONObject object = ja.getJSONObject(i);
                        // optInt returns 0 when "id" is missing, so such an entry matches only if
                        // the user's list contains 0.
                        int id = object.optInt("id");
                        // contains autoboxes the int to an Integer, so the lookup compares by
                        // value.
                        if (area.contains(id)) {
                            if (builder.length() != 0)
                                builder.append("  ");
                            builder.append(object.optString("name"));
                        }
                    }
                    interstArea.setText(builder.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    interstArea.setText("");
                }
            }
        }

        // Relation 0 hides the menu and the button; relation 1 with relationStatus 0 shows 发消息;
        // relation 1 with any other status and every other relation show 添加好友. onClick's
        // R.id.btn_add_friend branch repeats this mapping.
        switch (userInfo.getRelation()) {
            case 0:
                rightView.setVisibility(View.GONE);
                sendMessageOrAddFriend.setVisibility(View.GONE);
                break;
            case 1:
                if (userInfo.getRelationStatus() == 0) {
                    sendMessageOrAddFriend.setVisibility(View.VISIBLE);
                    sendMessageOrAddFriend.setText("发消息");
                } else {
                    sendMessageOrAddFriend.setVisibility(View.VISIBLE);
                    sendMessageOrAddFriend.setText("添加好友");
                }
                break;
            default:
                sendMessageOrAddFriend.setVisibility(View.VISIBLE);
                sendMessageOrAddFriend.setText("添加好友");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both removals undo the registrations made in onActivityCreated, so a response arriving
        // later cannot reach views that no longer exist.
        HttpCallbackManager.getInstance().unRegisterUIHttpResultListener(this);
        EventCenter.unSubscribe("__USER_PROFILE_TOPIC__", this);
    }

    @Override
    public void callBackUIListener(Response response) {
        switch (response.getType()) {
            case HttpUiMessage.TYPE_APPLY_FRIENDS:
                // While this fragment is hidden the response is skipped entirely, including hiding
                // the progress dialog.
                if (isHidden()) break;
                activity.hideProgressDialog();
                if (response.getResultCode() == 0) {
                    ToastUtil.makeText(getContext(),"申请成功.");
                } else {
                    ToastUtil.makeText(getContext(),response);
                }
                break;
            // On success: remove the chat with uid, re-query, mark relationStatus 4, redraw, save,
            // reload, then restart MainActivity on its chat-message action and finish this
            // activity.
            case HttpUiMessage.TYPE_DELETE_FRIEND:
                activity.hideProgressDialog();
                if (response.getResultCode() == 0) {
                    ChatMessageManager.getInstance().deleteChat(uid);
                    ToastUtil.makeText(getContext(), "删除成功.");
                    userInfo = UserProfileManager.getInstance().query(uid);
                    // Any non-zero relationStatus makes updateView hide the contact details and
                    // showOption drop the friend entries.
                    userInfo.setRelationStatus(4);
                    updateView();
                    try {
                        // A SQLException is only printed; the changed in-memory profile is kept
                        // and the flow continues.
                        DatabaseHelper.getHelper().getUserInfoDao().createOrUpdate(userInfo);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    // load runs after the database write, so it sees the saved relationStatus.
                    UserProfileManager.getInstance().load(uid);
                    Intent intent = new Intent(getContext(), MainActivity.class);
                    intent.setAction(MainActivity.ACTION_CHAT_MESSAGE);
                    // NEW_TASK with CLEAR_TASK clears the existing task before MainActivity
                    // starts, and finish ends the current activity as well.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                } else {
                    ToastUtil.makeText(getContext(),response);
                }
                break;
            // On success unLikeV becomes 1, which removes the unfollow entry from the menu, and
            // the profile is saved and reloaded in the same order as after a deletion.
            case HttpUiMessage.TYPE_CANCEL_FORCES:
                activity.hideProgressDialog();
                if(response.getResultCode()==0){
                    ToastUtil.makeText(getContext(), "取消成功.");
                    userInfo = UserProfileManager.getInstance().query(uid);
                    // The fresh query is changed and saved, not the earlier object, so other
                    // fields pick up the manager's latest copy.
                    userInfo.setUnLikeV(1);
                    updateView();
                    try {
                        DatabaseHelper.getHelper().getUserInfoDao().createOrUpdate(userInfo);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    UserProfileManager.getInstance().load(uid);
                }else {
                    ToastUtil.makeText(getContext(),response);
                }
                break;
        }
    }

    /**
     * Opens AddFriendFragment for uid in R.id.fl_content; both add-friend paths in onClick end
     * here.
     */
    private void applyFriend() {
        Bundle bundle = new Bundle();
        AddFriendFragment addFriendFragment = new AddFriendFragment();
        bundle.putString("uid", uid);
        addFriendFragment.setArguments(bundle);
        FragmentManagerUtil.add(getFragmentManager(), R.id.fl_content, this, addFriendFragment);
    }

    @Override
    public void onClick(View v) {
        // One Bundle per click, filled only by the cases that need it: moments, avatar and
        // touxian.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.moment:
                UserMomentsFragment userMomentsFragment = new UserMomentsFragment();
                // The whole UserInfo is passed as a Serializable, unlike the other targets, which
                // get only the id.
                bundle.putSerializable("user_info", userInfo);
                userMomentsFragment.setArguments(bundle);
                FragmentManagerUtil.add(getFragmentManager(), R.id.fl_content, this, userMomentsFragment);
                break;
            case R.id.common_friend:
                // A count of 0 or less shows a dialog instead of opening an empty list.
                if (userInfo.getSampFriendCount() > 0){
                    CommonFriendsFragment commonFriend = new CommonFriendsFragment();
                    Bundle b = new Bundle();
                    b.putSerializable("uid", uid);
                    commonFriend.setArguments(b);
                    FragmentManagerUtil.add(getFragmentManager(), R.id.fl_content, this, commonFriend);
                }else{
                    new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT)
                            .setMessage("你们没有共同好友")
                            .setPositiveButton("确定",null)
                            .create().show();
                }
                break;
            case R.id.btn_add_friend:
                switch (userInfo.getRelation()) {
                    case 0:
                        // Relation 0 does nothing; updateView keeps the button hidden in that case
                        // anyway.
                        return;
                    case 1:
                        if (userInfo.getRelationStatus()==0){
                            // Relation 1 with relationStatus 0 opens the chat with uid, chat type
                            // 1, in a fresh MainActivity task and finishes this activity.
                            Intent intent = new Intent(getContext(), MainActivity.class);
                            intent.setAction(MainActivity.ACTION_CHAT_MESSAGE);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra(MainActivity.KEY_EXTRA_CHAT_ID, uid);
                            intent.putExtra(MainActivity.KEY_EXTRA_CHAT_TYPE, 1);
                            getActivity().startActivity(intent);
                            getActivity().finish();
                        }else {
                            // A relation-1 user with any non-zero status gets the add-friend
                            // screen, matching the 添加好友 label.
                            applyFriend();
                        }
                        return;
                    default:
                        applyFriend();
                }
                break;
            case R.id.iv_avatar:
                ShowImageFragment showImageFragment = new ShowImageFragment();
                // The avatar string must hold a decimal integer; without an avatar there is nothing to show.
                if (TextUtils.isEmpty(userInfo.getAvatar())) break;
                bundle.putInt("id", Integer.parseInt(userInfo.getAvatar()));
                showImageFragment.setArguments(bundle);
                FragmentManagerUtil.add(getFragmentManager(), R.id.fl_content, this, showImageFragment);
                break;
            case R.id.touxian:
                // Uses the same visibility rule as updateView, so the touxian detail opens only
                // when updateView could have shown its text.
                if (userInfo.getRelation()==0||userInfo.getRelationStatus()==0){

                    UserInfo.Profile profile = userInfo.getProfile();
                    if (profile != null && !TextUtils.isEmpty(profile.getOtherHeader())) {
                        OtherHeaderFragment otherHeaderFragment = new OtherHeaderFragment();
                        bundle.putString("text", profile.getOtherHeader());
                        otherHeaderFragment.setArguments(bundle);
                        FragmentManagerUtil.add(getFragmentManager(), R.id.fl_content, this, otherHeaderFragment);
                    }
                }
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case EventType.ProfileType.PROFILE_REFRESH:
                // isViewLoaded, set by the base class, guards against redrawing views that are not
                // bound yet.
                if (isViewLoaded) {
                    // Re-queries so the redraw uses the manager's newest copy rather than the
                    // object read in onCreate.
                    userInfo = UserProfileManager.getInstance().query(uid);
                    updateView();
                }
                break;
        }
        // Returning false tells the Handler the message was not fully handled, so its own
        // handleMessage still runs.
        return false;
    }
}
