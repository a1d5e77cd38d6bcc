/*
 * Shows and edits the settings of one conversation, whose id arrives in the arguments under
 * key.conv.id: a grid of member tiles with add and remove controls, pin and remind toggles, name
 * and notice editing, clearing history, reporting, and leaving or dissolving a group. The
 * conversation row is loaded into chatConv, then prepareData rebuilds the shared list of Data
 * tiles, along with userInfos and infoCache, which GridVIewAdapter renders. That rebuild repeats
 * on resume, when the fragment is shown again, after an invite, and on message or profile events.
 * Server actions store their request id in requestId, show progressDialog, and finish in
 * callBackUIListener, which updates the local database and the tile list or pops the back stack.
 */
package com.raldebex.android.modules.message.controllers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.raldebex.android.GlobalApplication;
import com.raldebex.android.R;
import com.raldebex.android.db.DatabaseHelper;
import com.raldebex.android.entity.UserInfo;
import com.raldebex.android.http.HttpUiMessage;
import com.raldebex.android.manager.UserManager;
import com.raldebex.android.manager.UserProfileManager;
import com.raldebex.android.modules.common.views.NavigationBar;
import com.raldebex.android.modules.contacts.controllers.ContactDetailFragment;
import com.raldebex.android.modules.contacts.controllers.ReportFragment;
import com.raldebex.android.modules.message.ChatMessageManager;
import com.raldebex.android.modules.message.models.ChatConv;
import com.raldebex.android.modules.message.models.ChatMember;
import com.raldebex.android.modules.message.widget.GroupManagerGridView;
import com.raldebex.android.modules.setting.view.ExitDialog;
import com.raldebex.android.util.FragmentManagerUtil;
import com.raldebex.android.util.ImageLoaderUtil;
import com.raldebex.android.util.TimeUtil;
import com.raldebex.android.util.ToastUtil;

import common.android.lib.http.internal.HttpCallbackManager;
import common.android.lib.http.internal.HttpUICallbackListener;
import common.android.lib.http.internal.Response;
import common.android.lib.manager.imp.EventCenter;
import common.android.lib.manager.imp.EventType;
import common.android.lib.ui.base.BaseFragment;
import common.android.lib.ui.base.CustBaseAdapter;
import common.android.lib.util.Print;
import common.android.lib.util.ProgressDialogUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群管理
 */
public class ChatManagerFragment extends BaseFragment implements HttpUICallbackListener, View.OnClickListener, Handler.Callback {


    /**
     * Request code for the contact picker started from the plus tile; onActivityResult acts only
     * on this code.
     */
    private final static int REQUEST_CODE_MULTI_CHAT = 20000;
    private String tag = getClass().getSimpleName();
    /**
     * Tiles the grid shows, in display order. The adapter reads this same list object, so it is
     * cleared and refilled in place rather than replaced.
     */
    private ArrayList<Data> list = new ArrayList<Data>();
    /**
     * Profiles of the current members, filled by prepareData and passed to the contact picker as
     * exist_list.
     */
    private ArrayList<UserInfo> userInfos = new ArrayList<UserInfo>();
    /**
     * Maps a uid to its profile for the names and avatars in getView. Entries are only added or
     * replaced, so a profile cached by an earlier rebuild keeps serving lookups.
     */
    private Map<String, UserInfo> infoCache = new HashMap<String, UserInfo>();
    private NavigationBar navigationBar;
    private GroupManagerGridView gridview;
    private GridVIewAdapter adapter;
    /**
     * Conversation id from the arguments. For a type 1 conversation the same value is used as the
     * peer's uid, both for its tile and when creating a group.
     */
    private String chatConId;
    /**
     * Id of the most recent request; each new request overwrites it. Only the create and invite
     * branches of callBackUIListener compare against it, and onDestroyView cancels it.
     */
    private String requestId;
    private ProgressDialog progressDialog;
    private ChatConv chatConv;


    private TextView groupName;
    private TextView groupNotice;
    private ImageView Image_topChat;
    private ImageView Image_MessagesDoNotDisturb;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must be set and carry key.conv.id; otherwise getArguments() returns null
        // and this line throws.
        chatConId = getArguments().getString("key.conv.id");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.chat_manager, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered before any request can be sent, so responses reach callBackUIListener;
        // onDestroyView unregisters it.
        HttpCallbackManager.getInstance().registerUIHttpResultListener(this);


        // chatConv must be loaded before prepareData, updateView, updateInitView and the creator
        // check below read it. initView must also come before updateView, because it binds the
        // text views that updateView fills.
        initData();

        initView();

        navigationBar.setTitle("聊天信息");

        prepareData();

        // Created only after prepareData has filled list. Because it reads list by reference,
        // every later rebuild must be followed by notifyDataSetChanged.
        adapter = new GridVIewAdapter();
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Data data = adapter.getItem(position);
                // Only member tiles open a contact profile here. Plus and minus tiles are handled
                // through their operation image's click listener, which calls onClick.
                if (Data.OPERATOR_NORMAL == data.getOperatorType()) {
                    String u = data.getUid();
                    ContactDetailFragment contactDetailFragment = new ContactDetailFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("uid", u);
                    contactDetailFragment.setArguments(bundle);
                    FragmentManagerUtil.add(getFragmentManager(), R.id.fl_content, ChatManagerFragment.this, contactDetailFragment);
                }

            }
        });


        updateView();

        updateInitView();

        EventCenter.subscribe("__MMS_TOPIC__", this);
        EventCenter.subscribe("__USER_PROFILE_TOPIC__", this);

        // Non-creators lose the arrow on the group name row, which matches onClick ignoring name
        // taps from anyone but the creator.
        if (!UserManager.getInstance().getUser().getUid().equals(chatConv.getCreateUid())) {
            get(R.id.qunmingcheng_right_arrow).setVisibility(View.GONE);
        }

    }

    /**
     * Rebuilds list and userInfos from the conversation type. Example: in a group created by A
     * with member rows for A, B and C, viewed by A, the tiles are A, B, C, plus, minus. The same
     * group viewed by B gives A, B, C, plus.
     */
    private void prepareData() {

        DatabaseHelper.getHelper().getUserInfoDao();
        Dao<ChatMember, Integer> chatMemberDao = DatabaseHelper.getHelper().getChatMemberDao();
        String nickName;
        Data data;
        list.clear();

        userInfos.clear();

        // One-to-one chat: the peer's tile comes first, then the plus tile. If no profile exists,
        // the raw id is shown as the name.
        if (chatConv.getConvType() == 1) {
            UserInfo userInfo = UserProfileManager.getInstance().query(chatConId);
            data = new Data();
            data.setUid(chatConId);
            data.setOperatorType(Data.OPERATOR_NORMAL);
            if (userInfo != null) {
                // contact nick name
                nickName = userInfo.getName();
                data.setNickName(nickName);
                userInfos.add(userInfo);
                infoCache.put(userInfo.getId(), userInfo);
            } else {
                // contact nick name
                data.setNickName(chatConId);
            }
            list.add(data);

            // add
            data = new Data();
            data.setOperatorType(Data.OPERATOR_ADD);
            list.add(data);

        } else if (chatConv.getConvType() == 2) {

            // Group chat: the creator's tile always comes first, even when the creator has no
            // member row.
            String createUid = chatConv.getCreateUid();


            // create user
            data = new Data();
            data.setOperatorType(Data.OPERATOR_NORMAL);
            data.setUid(createUid);
            UserInfo createInfo = UserProfileManager.getInstance().query(createUid);
            data.setNickName(createInfo != null ? createInfo.getName() : getNickName(createUid));
            list.add(data);


            try {

                // This local list shadows the field, which is why the member loop writes to
                // this.list. The plus tile added after the try block goes to the field again.
                List<ChatMember> list = chatMemberDao.queryBuilder().where().eq("chat_id_", chatConId).query();
                Set<String> uids = new HashSet<String>();
                if (list != null) {
                    for (ChatMember chatMember : list) {
                        uids.add(chatMember.getUid());
                        // The creator already has the first tile, so its member row is skipped
                        // here to avoid a duplicate tile.
                        if (createUid.equals(chatMember.getUid())) {
                            Print.d(tag, "Current uid was master.");
                        } else {
                            data = new Data();
                            data.setOperatorType(Data.OPERATOR_NORMAL);
                            data.setUid(chatMember.getUid());

                            // A member row with no nickname falls back to the stored profile name,
                            // and then to the uid.
                            if (TextUtils.isEmpty(chatMember.getNickName())) {
                                data.setNickName(getNickName(chatMember.getUid()));
                            } else {
                                data.setNickName(chatMember.getNickName());
                            }

                            this.list.add(data);
                        }

                    }

                    // The creator's profile, looked up above, enters userInfos and infoCache only
                    // if the creator also has a member row.
                    userInfos.addAll(UserProfileManager.getInstance().query(uids));

                    for (UserInfo info : userInfos) {
                        infoCache.put(info.getId(), info);
                    }

                }

            } catch (SQLException e) {
                // If the member query fails, the grid still shows the creator's tile and the plus
                // tile, and the minus tile when the viewer is the creator.
                e.printStackTrace();
            }

            // add
            data = new Data();
            data.setOperatorType(Data.OPERATOR_ADD);
            list.add(data);


            // Only the creator gets the minus tile, which turns on remove mode in the adapter.
            if (createUid.equals(UserManager.getInstance().getUser().getUid())) {
                data = new Data();
                data.setOperatorType(Data.OPERATOR_DELETE);
                list.add(data);
            }

        }


    }

    /**
     * Looks up a display name in the local user table. It returns the uid itself when there is no
     * row or the query throws.
     */
    private String getNickName(String uid) {

        Dao<UserInfo, String> userInfoDao = DatabaseHelper.getHelper().getUserInfoDao();

        try {
            UserInfo userInfo = userInfoDao.queryForId(uid);
            if (userInfo != null) {
                return userInfo.getName();
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return uid;
    }

    /**
     * Sets the pin and do-not-disturb icons for any conversation. For groups it also reveals the
     * name and notice rows and exactly one of the dissolve or quit rows.
     */
    private void updateInitView() {
        if (chatConv.getConvType() != 2) {
            int top = chatConv.getTop();
            if (1 == top) {
                Image_topChat.setImageResource(R.drawable.on);
            } else {
                Image_topChat.setImageResource(R.drawable.off);
            }

            // The do-not-disturb image shows the inverse of isRemind: reminders on means the off
            // image.
            if (chatConv.isRemind()) {
                Image_MessagesDoNotDisturb.setImageResource(R.drawable.off);
            } else {
                Image_MessagesDoNotDisturb.setImageResource(R.drawable.on);
            }
        } else {
            get(R.id.group_name_item).setVisibility(View.VISIBLE);
            get(R.id.group_notice_item).setVisibility(View.VISIBLE);


            int top = chatConv.getTop();
            if (1 == top) {
                Image_topChat.setImageResource(R.drawable.on);
            } else {
                Image_topChat.setImageResource(R.drawable.off);
            }

            if (chatConv.isRemind()) {
                Image_MessagesDoNotDisturb.setImageResource(R.drawable.off);
            } else {
                Image_MessagesDoNotDisturb.setImageResource(R.drawable.on);
            }

            // The creator is offered dissolving the group; every other member is offered quitting
            // it.
            if (chatConv.getCreateUid().equals(UserManager.getInstance().getUser().getUid()))
                get(R.id.dissolution_group).setVisibility(View.VISIBLE);
            else {
                get(R.id.quit_group).setVisibility(View.VISIBLE);
            }


        }
    }


    /**
     * Binds the views and routes every settings row to onClick. It must run before updateView and
     * the adapter touch these fields.
     */
    private void initView() {
        navigationBar = (NavigationBar) get(R.id.navigationBar);
        gridview = (GroupManagerGridView) get(R.id.gridview);

        groupName = (TextView) get(R.id.group_name);
        groupNotice = (TextView) get(R.id.group_notice);

        Image_topChat = (ImageView) get(R.id.Image_topChat);
        Image_MessagesDoNotDisturb = (ImageView) get(R.id.Image_MessagesDoNotDisturb);


        get(R.id.group_name_item).setOnClickListener(this);
        get(R.id.group_notice_item).setOnClickListener(this);
        get(R.id.clear_message).setOnClickListener(this);
        get(R.id.dissolution_group).setOnClickListener(this);
        get(R.id.report).setOnClickListener(this);
        get(R.id.top).setOnClickListener(this);
        get(R.id.disturb).setOnClickListener(this);
        get(R.id.quit_group).setOnClickListener(this);
    }


    private void initData() {
        chatConv = ChatMessageManager.getInstance().queryChat(chatConId);
    }

    /**
     * Each time the fragment becomes visible again, the conversation is reloaded and the header
     * and grid are rebuilt.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initData();
            updateView();
            prepareData();
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Runs the same reload as onHiddenChanged. On first display this repeats the work done in
     * onActivityCreated, and by then the adapter already exists.
     */
    @Override
    public void onResume() {
        super.onResume();
        initData();
        updateView();
        prepareData();
        adapter.notifyDataSetChanged();
    }

    private void updateView() {

        groupName.setText(chatConv.getConvName());
        groupNotice.setText(chatConv.getInfo());
    }


    /**
     * Cancels the latest request and drops the HTTP and event listeners, so no callback arrives
     * after the views are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        GlobalApplication.getHttpKit().cancelOperation(requestId);
        HttpCallbackManager.getInstance().unRegisterUIHttpResultListener(this);
        EventCenter.unSubscribe("__MMS_TOPIC__", this);
        EventCenter.unSubscribe("__USER_PROFILE_TOPIC__", this);
    }

    /**
     * Handles server responses by type. Each branch that runs dismisses progressDialog, then acts
     * only when the result code is 0 and shows a toast with the response otherwise.
     */
    @Override
    public void callBackUIListener(Response response) {
        switch (response.getType()) {
            // Response to createGroup from onActivityResult, for a type 1 conversation.
            case HttpUiMessage.TYPE_GROUP_CREATE:
                if (response.getRequestId().equals(requestId)) {

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    if (response.getResultCode() == 0) {
                        try {

                            JSONObject jsonObject = new JSONObject(response.getJsonValue());
                            // Both values come from the re_result object. A missing key throws
                            // JSONException, which leads to the failure toast and leaves the
                            // screen open.
                            String tackId = jsonObject.getJSONObject("re_result").getString("talk_id");
                            String chatName = jsonObject.getJSONObject("re_result").getString("talk_name");
                            // The new conversation is saved locally as type 2 with the current
                            // user as creator, and its times are set to now.
                            ChatConv chatConv = new ChatConv();
                            chatConv.setConvType(2);
                            chatConv.setCreateTime(TimeUtil.getSeconds());
                            chatConv.setConvName(chatName);
                            chatConv.setLastChangeTime(TimeUtil.getSeconds());
                            chatConv.setCreateUid(UserManager.getInstance().getUser().getUid());
                            chatConv.setId(tackId);
                            DatabaseHelper.getHelper().getChatConvDao().createOrUpdate(chatConv);

                            // The uids set was attached to the request and already holds the
                            // picked contacts and the peer. Adding the current user to a set
                            // cannot create a duplicate, so each person gets one member row.
                            Set<String> sets = (Set<String>) response.getTransmissionValue().get("uids");
                            sets.add(UserManager.getInstance().getUser().getUid());
                            List<ChatMember> list = new ArrayList<>(sets.size());
                            for (String uid : sets) {
                                list.add(new ChatMember(tackId, uid));
                            }
                            for (ChatMember chatMember : list) DatabaseHelper.getHelper().getChatMemberDao().create(chatMember);

                            // Tells subscribers of the messaging topic that a group was created
                            // from this screen, passing its id and type.
                            Message msg = Message.obtain();
                            msg.what = EventType.MMSEventType.WHAT_NEW_GROUP_FROM_CHAT_MANAGER;
                            msg.getData().putString("key.conv.id", chatConv.getId());
                            msg.getData().putInt("key.conv.type", chatConv.getConvType());
                            EventCenter.post("__MMS_TOPIC__", msg);


                            getFragmentManager().popBackStack();


                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.makeText(getContext(), "创建群聊失败.");
                        } catch (SQLException e) {
                            e.printStackTrace();
                            ToastUtil.makeText(getContext(), "创建群聊失败.");
                        }
                    } else {
                        ToastUtil.makeText(getContext(), response);
                    }
                }

                break;
            // On success the conversation is deleted locally and two back stack entries are
            // popped.
            case HttpUiMessage.TYPE_QUIT_GROUP:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                if (response.getResultCode() == 0) {

                    ChatMessageManager.getInstance().deleteChat(chatConId);
                    getFragmentManager().popBackStack();
                    getFragmentManager().popBackStack();


                } else {
                    ToastUtil.makeText(getContext(), response);
                }

                break;
            // Response to the dissolve request sent from the dissolution_group row. On success it
            // is handled the same way as quitting.
            case HttpUiMessage.TYPE_DISTURB_GROUP:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }


                if (response.getResultCode() == 0) {
                    ChatMessageManager.getInstance().deleteChat(chatConId);
                    getFragmentManager().popBackStack();
                    getFragmentManager().popBackStack();


                } else {
                    ToastUtil.makeText(getContext(), response);
                }
                break;
            // Response to removeGroupUser. The removed uid comes back in the transmission values,
            // and the loop keeps the last tile whose uid matches.
            case HttpUiMessage.TYPE_KICK_OUT_GROUP:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                if (response.getResultCode() == 0) {
                    String ud = String.valueOf(response.getTransmissionValue().get("uid"));
                    Data data = null;
                    for (Data d : list) {
                        if (ud.equals(d.getUid())) {
                            data = d;
                        }
                    }

                    if (data != null) {

                        DeleteBuilder<ChatMember, Integer> deleteBuilder =
                                DatabaseHelper.getHelper().
                                        getChatMemberDao().deleteBuilder();


                        try {
                            // Removes only this member's row for this conversation. If the delete
                            // throws, the tile is still removed below.
                            deleteBuilder.where().eq("chat_id_", chatConId).and().eq("uid_", ud);
                            deleteBuilder.delete();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        // Only the tile is removed. userInfos and infoCache keep the member's
                        // profile until the next rebuild clears userInfos.
                        list.remove(data);

                        adapter.notifyDataSetChanged();
                    }

                } else {
                    ToastUtil.makeText(getContext(), response);
                }

                break;
            // Response to inviteJoinGroup. createOrUpdate stores a member row for each invited
            // uid, and a failure on one uid does not stop the others.
            case HttpUiMessage.TYPE_INVITE_JOIN_GROUP:
                if (response.getRequestId().equals(requestId)) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    if (response.getResultCode() == 0) {

                        Set<String> uids = (Set<String>) response.getTransmissionValue().get("uids");
                        Dao<ChatMember, Integer> dao = DatabaseHelper.getHelper().getChatMemberDao();
                        for (String u : uids) {
                            try {
                                dao.createOrUpdate(new ChatMember(chatConId, u));
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }


                        // The grid is rebuilt from the database, so new members appear in query
                        // order after the creator.
                        prepareData();
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.makeText(getContext(), response);
                    }

                }
                break;
        }
    }

    @Override
    public void onClick(View v) {


        // Used only by the group name case; the other cases build their own bundles.
        Bundle bundle = new Bundle();


        switch (v.getId()) {
            case R.id.group_name_item:

                /**
                 * Only the creator can change the group name.
                 */
                if (UserManager.getInstance().getUser().getUid().equals(chatConv.getCreateUid())) {
                    ChangeGroupName chatGroupName = new ChangeGroupName();
                    bundle.putString("key.conv.id", chatConId);
                    chatGroupName.setArguments(bundle);
                    FragmentManagerUtil.add(getFragmentManager(), R.id.fl_content, this, chatGroupName);
                }


                break;

            case R.id.group_notice_item:


                ChangeGroupInfo chatGroupInfo = new ChangeGroupInfo();
                Bundle bundle1 = new Bundle();
                bundle1.putString("key.conv.id", chatConId);
                chatGroupInfo.setArguments(bundle1);

                FragmentManagerUtil.add(getFragmentManager(), R.id.fl_content, this, chatGroupInfo);


                break;

            // A top value of 1 means pinned; any other value counts as unpinned and becomes 1 on
            // tap. The icon changes before the save.
            case R.id.top:
                int top = chatConv.getTop();
                if (1 == top) {

                    chatConv.setTop(0);
                    Image_topChat.setImageResource(R.drawable.off);
                } else {

                    chatConv.setTop(1);
                    Image_topChat.setImageResource(R.drawable.on);
                }

                // If the save throws, the icon and the in-memory chatConv stay toggled while the
                // stored row keeps the old value.
                try {
                    DatabaseHelper.getHelper().getChatConvDao().createOrUpdate(chatConv);
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                break;
            // Flips isRemind and shows the inverse image, as updateInitView does.
            case R.id.disturb:
                if (chatConv.isRemind()) {
                    chatConv.setIsRemind(false);
                    Image_MessagesDoNotDisturb.setImageResource(R.drawable.on);
                } else {
                    chatConv.setIsRemind(true);
                    Image_MessagesDoNotDisturb.setImageResource(R.drawable.off);
                }

                try {
                    DatabaseHelper.getHelper().getChatConvDao().createOrUpdate(chatConv);
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                break;


            case R.id.clear_message:

                ExitDialog.Builder builder = new ExitDialog.Builder(getActivity());
                builder.setTitle("清空聊天记录");
                builder.setMessage("确定要清空聊天记录么？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Deletes the stored messages of this conversation, then posts
                        // WHAT_CLEAR_MESSAGE with the id so subscribers can react.
                        ChatMessageManager.getInstance().deleteChatMessageFromChatId(chatConId);

                        Message msg = Message.obtain();
                        msg.what = EventType.MMSEventType.WHAT_CLEAR_MESSAGE;
                        msg.getData().putString("key.conv.id", chatConId);
                        EventCenter.post("__MMS_TOPIC__", msg);

                        dialog.dismiss();

                    }
                });

                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();


                break;


            case R.id.report:
                ReportFragment report = new ReportFragment();
                Bundle b = new Bundle();
                b.putString("uid", chatConId);
                // The report type is the conversation type minus one: 1 gives 0, and 2 gives 1.
                b.putInt("type", chatConv.getConvType() - 1);
                report.setArguments(b);
                FragmentManagerUtil.add(getFragmentManager(), R.id.fl_content, this, report);

                break;

            // After confirmation the dissolve request is sent with disturbGroup; its answer
            // arrives as TYPE_DISTURB_GROUP.
            case R.id.dissolution_group:

                ExitDialog.Builder builder1 = new ExitDialog.Builder(getActivity());
                builder1.setTitle("解散群");
                builder1.setMessage("确定要解散群么？");
                builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                        progressDialog = ProgressDialogUtil.showRequestDialog(getContext());
                        requestId = GlobalApplication.getHttpKit().disturbGroup(chatConId);
                        dialog.dismiss();

                    }
                });

                builder1.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder1.create().show();

                break;
            // After confirmation quitGroupChat is sent; its answer arrives as TYPE_QUIT_GROUP.
            case R.id.quit_group:

                ExitDialog.Builder builder2 = new ExitDialog.Builder(getActivity());
                builder2.setTitle("退出群");
                builder2.setMessage("确定要退出群么？");
                builder2.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                        progressDialog = ProgressDialogUtil.showRequestDialog(getContext());
                        requestId = GlobalApplication.getHttpKit().quitGroupChat(chatConId);

                        dialog.dismiss();

                    }
                });

                builder2.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder2.create().show();
                break;

            case R.id.operation:

                // getView sets the tile's Data as the tag on the plus and minus images before
                // attaching this listener.
                final Data data = (Data) v.getTag();
                if (data.getOperatorType() == Data.OPERATOR_DELETE) {
                    // The minus tile only switches remove mode on or off; nothing is sent until a
                    // member's remove icon is tapped.
                    adapter.changeDeleteStatus();
                } else if (data.getOperatorType() == Data.OPERATOR_ADD) {

                    Intent intent = new Intent(getContext(), CreateMultiChatActivity.class);
                    // Current members are passed to the picker. A group also sends its id with
                    // action 2, and a one-to-one chat sends action 1.
                    intent.putExtra("exist_list", userInfos);
                    if (chatConv.getConvType() == 2) {
                        intent.putExtra("conv_id", chatConId);
                        intent.putExtra("action", 2);
                    } else if (chatConv.getConvType() == 1) {

                        intent.putExtra("action", 1);
                    }

                    startActivityForResult(intent, REQUEST_CODE_MULTI_CHAT);

                }

                break;

            case R.id.remove:

                ExitDialog.Builder builder3 = new ExitDialog.Builder(getActivity());
                builder3.setTitle("删除");
                builder3.setMessage("你确定删除么？");
                builder3.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();


                        // The tag holds the member's Data; getView sets it only while remove mode
                        // is on and only on other users' tiles.
                        final Data data = (Data) v.getTag();
                        progressDialog = ProgressDialogUtil.showRequestDialog(getContext());
                        // The answer arrives as TYPE_KICK_OUT_GROUP and is matched to a tile by
                        // uid.
                        requestId = GlobalApplication.getHttpKit().removeGroupUser(chatConId, data.getUid());
                    }
                });
                builder3.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder3.create().show();


                break;
            default:
                break;
        }
    }


    /**
     * Takes the contacts picked for the plus tile. It either invites them into this group or
     * creates a new group with them and the peer.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_MULTI_CHAT:

                    ArrayList<UserInfo> friendSet = (ArrayList<UserInfo>) data.getSerializableExtra("contacts_list");

                    // A missing or empty selection ends here, before any dialog or request.
                    if (friendSet == null || friendSet.size() == 0) {
                        break;
                    }
                    // Picked contacts are reduced to a set of uids, so a contact listed twice is
                    // sent only once.
                    Set<String> uids = new HashSet<String>();

                    for (UserInfo friend : friendSet) {
                        uids.add(friend.getId());
                    }

                    Print.i(tag, "" + friendSet.toString());

                    progressDialog = ProgressDialogUtil.showRequestDialog(getContext());

                    // A group invites the selection into this conversation. A type 1 chat instead
                    // creates a new group from the selected uids and the peer; the response is
                    // handled in the talk_id branch.
                    if (chatConv.getConvType() == 2) {

                        requestId = GlobalApplication.getHttpKit().inviteJoinGroup(chatConId, uids);

                    } else if (chatConv.getConvType() == 1) {
                        // The peer's uid, which is the conversation id, joins the new group's
                        // members.
                        uids.add(chatConId);
                        requestId = GlobalApplication.getHttpKit().createGroup(uids);
                    }


                    break;


                default:
                    break;
            }
        }

    }

    /**
     * Both new messages and profile refreshes rebuild the tiles, so names and membership stay
     * current.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {

            case EventType.MMSEventType.WHAT_RECIVE_NEW_MESSAGE:
                prepareData();
                adapter.notifyDataSetChanged();
                break;

            case EventType.ProfileType.PROFILE_REFRESH:
                prepareData();
                adapter.notifyDataSetChanged();
                break;
        }

        return false;
    }


    /**
     * One grid tile: a member with its uid and fallback name, or a plus or minus control with no
     * uid.
     */
    private static class Data {

        /**
         * Tile kinds: 1 is a member, 0 is the minus control that toggles remove mode, and 2 is the
         * plus control that opens the picker.
         */
        public static final int OPERATOR_NORMAL = 1;
        public static final int OPERATOR_DELETE = 0;
        public static final int OPERATOR_ADD = 2;

        private int operatorType;
        private String uid;
        private String nickName;


        public int getOperatorType() {
            return operatorType;
        }

        public void setOperatorType(int operatorType) {
            this.operatorType = operatorType;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }
    }

    /**
     * Renders list as the member grid and holds the remove-mode flag that the minus tile toggles.
     */
    private class GridVIewAdapter extends CustBaseAdapter {

        /**
         * While true, member tiles other than the current user show a remove icon.
         */
        private boolean isShowDelete = false;

        /**
         * Flips remove mode and redraws every tile so the remove icons appear or disappear
         * together.
         */
        public void changeDeleteStatus() {
            isShowDelete = !isShowDelete;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Data getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses recycled views, so each branch resets the visibility of the operation and remove
         * images; otherwise a recycled tile would keep its old controls.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(ChatManagerFragment.this.getContext()).inflate(R.layout.groupmanager_gridview_item, parent, false);
            }

            ImageView imgView = (ImageView) get(convertView, R.id.iv_avatar);
            TextView name = (TextView) get(convertView, R.id.name);
            ImageView remove = (ImageView) get(convertView, R.id.remove);
            ImageView operator = (ImageView) get(convertView, R.id.operation);

            final Data data = getItem(position);
            // Remove is hidden first and shown again only for a member tile while remove mode is
            // on.
            remove.setVisibility(View.GONE);
            if (data.getOperatorType() == Data.OPERATOR_ADD) {
                operator.setVisibility(View.VISIBLE);
                operator.setImageResource(R.drawable.jia);
                name.setText("");
                operator.setOnClickListener(ChatManagerFragment.this);
                operator.setTag(data);
            } else if (data.getOperatorType() == Data.OPERATOR_DELETE) {
                operator.setVisibility(View.VISIBLE);
                operator.setImageResource(R.drawable.jian);
                name.setText("");
                operator.setOnClickListener(ChatManagerFragment.this);
                operator.setTag(data);
            } else {
                operator.setVisibility(View.GONE);
                // A cached profile name takes precedence over the nickname stored in the tile.
                UserInfo userInfo = infoCache.get(data.getUid());
                if (userInfo != null) {
                    name.setText(userInfo.getName());
                } else {
                    name.setText(data.getNickName());
                }
                if (userInfo != null) {
                    // The avatar is loaded by avatar id unless it equals "0"; that value, or a
                    // missing profile, falls back to loading by uid.
                    if (!"0".equals(userInfo.getAvatar())) {
                        ImageLoaderUtil.loadRosterPersonLogoByAvatarId(imgView, userInfo.getAvatar());
                    } else {
                        ImageLoaderUtil.loadRosterPersonLogoByUid(imgView, data.getUid());
                    }
                } else {
                    ImageLoaderUtil.loadRosterPersonLogoByUid(imgView, data.getUid());
                }


                // The current user never gets a remove icon on their own tile.
                if (UserManager.getInstance().getUser().getUid().equals(data.getUid())) {
                    remove.setVisibility(View.GONE);
                } else {
                    if (isShowDelete) {
                        remove.setVisibility(View.VISIBLE);
                        // Tapping the icon reaches onClick's remove case, which reads this tag to
                        // find the member.
                        remove.setOnClickListener(ChatManagerFragment.this);
                        remove.setTag(data);
                    } else {
                        remove.setVisibility(View.GONE);
                    }
                }


            }

            return convertView;
        }
    }
}
