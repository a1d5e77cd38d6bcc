/*
 * Lists the user's group conversations (conv_type_ 2) from the local database, lets the user
 * filter them by typed text and open one, and keeps the stored groups in step with the server. On
 * activity creation it registers for HTTP results, requests the talk list, builds the views and
 * shows the stored rows at once. The talk-list result is written into the conversation and member
 * tables, and the list is then reloaded on the UI thread. Tapping "新建" opens a contact picker: one
 * picked contact opens a one-to-one chat, while several start a group-create request. That
 * request's result, matched by requestId, stores the new group, its members and an invitation
 * message before opening the chat.
 */
package com.raldebex.android.modules.contacts.controllers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.raldebex.android.GlobalApplication;
import com.raldebex.android.R;
import com.raldebex.android.db.DatabaseHelper;
import com.raldebex.android.entity.DataPackage;
import com.raldebex.android.entity.GroupInfor;
import com.raldebex.android.entity.UserInfo;
import com.raldebex.android.http.HttpUiMessage;
import com.raldebex.android.manager.UserManager;
import com.raldebex.android.manager.UserProfileManager;
import com.raldebex.android.modules.common.sort_list.ClearEditText;
import com.raldebex.android.modules.common.views.NavigationBar;
import com.raldebex.android.modules.launcher.controllers.MainActivity;
import com.raldebex.android.modules.message.controllers.CreateMultiChatActivity;
import com.raldebex.android.modules.message.models.ChatConv;
import com.raldebex.android.modules.message.models.ChatMember;
import com.raldebex.android.modules.message.models.ChatMessage;
import com.raldebex.android.util.DensityUtil;
import com.raldebex.android.util.GsonUtil;
import com.raldebex.android.util.ImageLoaderUtil;
import com.raldebex.android.util.PinYinSortUtils;
import com.raldebex.android.util.TimeUtil;
import com.raldebex.android.util.ToastUtil;

import common.android.lib.http.internal.HttpCallbackListener;
import common.android.lib.http.internal.HttpCallbackManager;
import common.android.lib.http.internal.HttpUICallbackListener;
import common.android.lib.http.internal.Response;
import common.android.lib.ui.base.BaseFragment;
import common.android.lib.util.Print;
import common.android.lib.util.ProgressDialogUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGroupChat extends BaseFragment implements HttpCallbackListener,
        View.OnClickListener, HttpUICallbackListener {

    /**
     * Full set of rows loaded by preapareData; the search filters this list, not the adapter's
     * current, possibly already filtered contents.
     */
    private List<ChatConv> chatLists;
    /**
     * Passed to startActivityForResult for the picker; onActivityResult acts only on this code.
     */
    private final int REQUEST_CODE_MULTI_CHAT = 1001;
    private String tag;
    private ProgressDialog progressDialog;
    /**
     * Id returned by createGroup; TYPE_GROUP_CREATE responses carrying any other id are ignored by
     * this fragment.
     */
    private String requestId;
    private ClearEditText mClearEditText;
    private ListView listView;
    /**
     * Created in initView, so preapareData and the listeners can only run after initView.
     */
    private SortAdapter adapter;

    public MyGroupChat() {
        tag = getClass().getSimpleName();
        chatLists = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.my_group_chat, container, false);
    }

    /**
     * Reloads chatLists from the database, keeping only conversations whose conv_type_ is 2,
     * ordered by "top_" descending and then by "last_change_time_" descending, and then passes
     * them to PinYinSortUtils before showing them.
     */
    private void preapareData() {
        // Cleared first so that repeated calls, one after every talk-list result, replace the rows
        // instead of appending duplicates.
        chatLists.clear();
        try {
            Dao<ChatConv, String> convDao = DatabaseHelper.getHelper().getDao(ChatConv.class);
            QueryBuilder<ChatConv, String> queryBuilder = convDao.queryBuilder();
            Where<ChatConv, String> where = queryBuilder.where();
            where.eq("conv_type_", 2);
            List<ChatConv> chatConvs = queryBuilder.orderBy("top_", false)
                    .orderBy("last_change_time_", false).query();
            if (chatConvs != null) {
                chatLists.addAll(chatConvs);
            }
        } catch (SQLException e) {
            // On a query failure the error is only printed; the list stays empty because it was
            // cleared above, so no groups are shown.
            e.printStackTrace();
        }
        // 根据a-z进行排序源数据
        for (ChatConv chatConv : chatLists) {
            // Each row's sortName is set from its conversation name before the list goes to the
            // sort call.
            chatConv.setSortName(chatConv.getConvName());
        }
        PinYinSortUtils.sortDataForPinYinFirstLetters(chatLists);
        // The adapter copies the rows into its own list, so later filtering never changes
        // chatLists.
        adapter.updateListView(chatLists);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both listeners are registered before the request below is sent, so its result has
        // somewhere to go; onDestroyView removes both.
        HttpCallbackManager.getInstance().registerHttpResultListener(this);
        HttpCallbackManager.getInstance().registerUIHttpResultListener(this);
        // The answer arrives in callBackListener as TYPE_STATE__GET_TALK__LIST.
        GlobalApplication.getHttpKit().getTalkList();
        initView();
        // Shows the stored rows straight away; they are reloaded once the server's talk list has
        // been saved.
        preapareData();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from the adapter, so while a filter is active the position refers to the
                // filtered row, not to chatLists.
                ChatConv chatConv = adapter.getItem(position);
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.setAction(MainActivity.ACTION_CHAT_MESSAGE);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // NEW_TASK together with CLEAR_TASK clears the existing task and starts
                // MainActivity as the root of a fresh task.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra(MainActivity.KEY_EXTRA_CHAT_ID, chatConv.getId());
                intent.putExtra(MainActivity.KEY_EXTRA_CHAT_TYPE, chatConv.getConvType());
                getActivity().startActivity(intent);
            }
        });
        mClearEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke filters the full chatLists again, so deleting characters widens
                // the results back out.
                List<ChatConv> filterDateList = (List) PinYinSortUtils.searchData(chatLists, s.toString());
                adapter.updateListView(filterDateList);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void initView() {
        NavigationBar navigationBar = (NavigationBar) get(R.id.navigationBar);
        navigationBar.setTitle("我的群聊");

        TextView newGroup = new TextView(getContext());
        // Converts 10 dp and 8 dp to pixels for the current screen density; the vertical padding
        // is 0.
        newGroup.setPadding(DensityUtil.dip2px(getContext(), 10), 0, DensityUtil.dip2px(getContext(), 8), 0);
        newGroup.setText("新建");
        newGroup.setTextSize(15);
        newGroup.setTextColor(getResources().getColor(R.color.them_color));

        navigationBar.addRightView(newGroup);
        newGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked contacts come back in onActivityResult under REQUEST_CODE_MULTI_CHAT.
                startActivityForResult(new Intent(getContext(), CreateMultiChatActivity.class),
                        REQUEST_CODE_MULTI_CHAT);
            }
        });
        mClearEditText = (ClearEditText) get(R.id.filter_edit);
        listView = (ListView) get(R.id.lv_contacts);

        adapter = new SortAdapter();
        listView.setAdapter(adapter);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration in onActivityCreated; results that arrive after this are no
        // longer delivered to this fragment.
        HttpCallbackManager.getInstance().unRegisterHttpResultListener(this);
        HttpCallbackManager.getInstance().unRegisterUIHttpResultListener(this);
    }

    /**
     * Required by View.OnClickListener; the real click handling is done in the anonymous
     * listeners.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    public void callBackListener(Response response) {
        switch (response.getType()) {
            case HttpUiMessage.TYPE_STATE__GET_TALK__LIST:
                // Result code 0 means success; any other code leaves the database unchanged.
                if (response.getResultCode() == 0) {
                    // The anonymous TypeToken subclass keeps the full generic type at runtime, so
                    // Gson parses the body's elements as GroupInfor objects.
                    TypeToken<DataPackage<List<GroupInfor>>> type = new TypeToken<DataPackage<List<GroupInfor>>>() {
                    };

                    DataPackage<List<GroupInfor>> dataPackage = GsonUtil.fromJson(response.getJsonValue(), type);
                    List<GroupInfor> body = dataPackage.getBody();
                    Dao<ChatConv, String> convDao = null;
                    try {
                        convDao = DatabaseHelper.getHelper().getDao(ChatConv.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // For each server group, the conversation row is upserted and the stored
                    // member list is replaced.
                    for (GroupInfor groupInfor : body) {
                        ChatConv chatConv = null;
                        try {
                            chatConv = convDao.queryForId(groupInfor.getId());
                            // A group not yet stored is created with isShow false and type 2, so
                            // preapareData picks it up. An existing row keeps its own isShow, type
                            // and any fields not set below.
                            if (chatConv==null){
                                chatConv = new ChatConv();
                                chatConv.setIsShow(false);
                                chatConv.setConvType(2);
                                chatConv.setId(groupInfor.getId());
                            }
                            // Server values overwrite the local values on every sync.
                            chatConv.setConvName(groupInfor.getName());
                            chatConv.setCreateTime(groupInfor.getAddTime());
                            chatConv.setCreateUid(groupInfor.getUid());
                            chatConv.setLevel(groupInfor.getLevel());
                            chatConv.setInfo(groupInfor.getInfo());
                            chatConv.setStaus(groupInfor.getStatus());
                            convDao.createOrUpdate(chatConv);
                            List<GroupInfor.User> list = groupInfor.getList();
                            // When the server sends no member list, the members stored for that
                            // group are left unchanged.
                            if (list!=null){
                                final List<ChatMember> chatMembers = new ArrayList<>(list.size());
                                for (GroupInfor.User user : list) {
                                    ChatMember chatMember = new ChatMember();
                                    chatMember.setChatId(groupInfor.getId());
                                    chatMember.setNickName(user.getNickName());
                                    chatMember.setUid(user.getUid());
                                    chatMembers.add(chatMember);
                                }
                                UserProfileManager.getInstance().saveChatMember(chatMembers);

                                // Final local so the anonymous Callable can read the group.
                                final GroupInfor infor = groupInfor;
                                // Replace the stored member list of this group in one transaction
                                TransactionManager.callInTransaction(DatabaseHelper.getHelper()
                                        .getConnectionSource(), new Callable<Void>() {
                                    // Delete and insert run in one transaction, so a failed insert
                                    // also rolls back the delete. Example: stored members a, b and
                                    // c with server members a and d leave exactly the a and d rows
                                    // for that chat_id_.
                                    public Void call() throws Exception {
                                        Dao<ChatMember, Integer> memberDao = DatabaseHelper.getHelper().getChatMemberDao();
                                        final DeleteBuilder<ChatMember, Integer> deleteBuilder = memberDao.deleteBuilder();
                                        Where<ChatMember, Integer> where = deleteBuilder.where();
                                        where.eq("chat_id_", infor.getId());
                                        deleteBuilder.delete();
                                        for (ChatMember chatMember : chatMembers) memberDao.create(chatMember);
                                        return null;
                                    }
                                });
                            }
                        } catch (SQLException e) {
                            // A failure on one group is printed and the loop continues with the
                            // next group.
                            e.printStackTrace();
                        }
                    }

                    // isViewLoaded is checked here and again inside the Runnable, because the view
                    // can be destroyed between posting and running, and preapareData updates the
                    // adapter.
                    if (isViewLoaded) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isViewLoaded) {
                                    preapareData();
                                }
                            }
                        });
                    }
                }
                break;
        }
    }

    @Override
    public void callBackUIListener(Response response) {
        switch (response.getType()) {
            case HttpUiMessage.TYPE_GROUP_CREATE:
                if (response.getRequestId().equals(requestId)) {
                    if (progressDialog != null) {
                        // The dialog shown in onActivityResult is dismissed whether the request
                        // succeeded or failed.
                        progressDialog.dismiss();
                    }
                    if (response.getResultCode() == 0) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.getJsonValue());
                            // The new group's id and name are read from "re_result"; a missing key
                            // throws JSONException, which is only printed, so no chat is opened.
                            String tackId = jsonObject.getJSONObject("re_result").getString("talk_id");
                            String chatName = jsonObject.getJSONObject("re_result").getString("talk_name");
                            // New conversation row: type 2, created and last changed now in
                            // seconds, with the current user as creator.
                            ChatConv chatConv = new ChatConv();
                            chatConv.setConvType(2);
                            chatConv.setCreateTime(TimeUtil.getSeconds());
                            chatConv.setConvName(chatName);
                            chatConv.setLastChangeTime(TimeUtil.getSeconds());
                            chatConv.setCreateUid(UserManager.getInstance().getUser().getUid());
                            chatConv.setId(tackId);
                            DatabaseHelper.getHelper().getChatConvDao().createOrUpdate(chatConv);

                            // The uid set is read from the response's transmission values under
                            // "uids", and the current user's uid is added so they are stored as a
                            // member too.
                            Set<String> sets = (Set<String>) response.getTransmissionValue().get("uids");
                            sets.add(UserManager.getInstance().getUser().getUid());
                            List<ChatMember> list = new ArrayList<>(sets.size());
                            // ss, jsonArray and list are all filled from the same uids, one entry
                            // per uid, including the inviter.
                            HashSet<String> ss = new HashSet<>();
                            JSONArray jsonArray = new JSONArray();
                            for (String s : sets) {
                                ss.add(s);
                                jsonArray.put(s);
                                list.add(new ChatMember(tackId, s));
                            }
                            // Members are inserted one at a time; a failure stops the loop and is
                            // caught below as SQLException.
                            for (ChatMember chatMember : list) DatabaseHelper.getHelper().getChatMemberDao().create(chatMember);

                            //发消息
                            ChatMessage chatMessage = ChatMessage.createSendMessage();
                            chatMessage.setConvType(2);
                            chatMessage.setMessageType(ChatMessage.ChatMessageType.JMG);
                            chatMessage.setChatId(chatConv.getId());
                            chatMessage.setInvit(UserManager.getInstance().getUser().getUid());
                            // invited holds every member uid as a JSON array, including the
                            // inviter's own uid added above.
                            chatMessage.setInvited(jsonArray.toString());

                            Map<String, UserInfo> userInfoMap = UserProfileManager.getInstance().queryMap(ss);
                            // Builds the invitation text. With other members A and B the text is
                            // "您邀请 A,B 加入群"; the names follow HashSet iteration order.
                            StringBuilder builder = new StringBuilder();
                            builder.append("您邀请 ");
                            boolean isFirst = true;
                            for (String uid : ss) {
                                // Skips the current user so only the invitees are named.
                                if (UserManager.getInstance().getUser().getUid().equals(uid)) {
                                    continue;
                                }
                                UserInfo userInfo = userInfoMap.get(uid);
                                // isFirst makes commas appear only between names, never before the
                                // first one.
                                if (isFirst) {
                                    isFirst = false;
                                } else {
                                    builder.append(",");
                                }
                                builder.append(userInfo.getName());
                            }
                            builder.append(" 加入群");
                            chatMessage.setInvitMsg(builder.toString());

                            // The invitation message is stored locally before the chat is opened.
                            DatabaseHelper.getHelper().getChatMessageDao().create(chatMessage);

                            Intent intent = new Intent(getContext(), MainActivity.class);
                            intent.setAction(MainActivity.ACTION_CHAT_MESSAGE);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra(MainActivity.KEY_EXTRA_CHAT_ID, chatConv.getId());
                            intent.putExtra(MainActivity.KEY_EXTRA_CHAT_TYPE, chatConv.getConvType());
                            getActivity().startActivity(intent);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Failure: the response is shown in a toast.
                        ToastUtil.makeText(getContext(), response);
                    }
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_MULTI_CHAT:
                    ArrayList<UserInfo> list = (ArrayList<UserInfo>) data.getSerializableExtra("contacts_list");
                    Print.i(tag, list.toString());
                    // Exactly one contact opens a one-to-one chat: the chat id is the friend's id,
                    // the type is 1, no group is created and the clear-task flags are not set.
                    if (1 == list.size()) {
                        UserInfo friend = list.get(0);
                        Intent intent = new Intent(getContext(), MainActivity.class);
                        intent.setAction(MainActivity.ACTION_CHAT_MESSAGE);
                        intent.putExtra(MainActivity.KEY_EXTRA_CHAT_ID, friend.getId());
                        intent.putExtra(MainActivity.KEY_EXTRA_CHAT_TYPE, 1);
                        getActivity().startActivity(intent);
                        //单聊
                    } else {
                        //群聊
                        final Set<String> attends = new HashSet<>(list.size());
                        // The HashSet drops any repeated ids.
                        for (UserInfo userInfo : list) {
                            attends.add(userInfo.getId());
                        }
                        // Kept in a field so callBackUIListener can dismiss it when the result
                        // arrives.
                        progressDialog = ProgressDialogUtil.showRequestDialog(getContext());
                        // Saved so callBackUIListener can pick out this request's result.
                        requestId = GlobalApplication.getHttpKit().createGroup(attends);
                    }
                    break;
            }
        }
    }

    /**
     * Holds its own copy of the rows it shows; updateListView is the only way the rows change.
     */
    private class SortAdapter extends BaseAdapter {
        private List<ChatConv> list = new ArrayList<ChatConv>();

        public SortAdapter() {
        }

        /**
         * 当ListView数据发生变化时,调用此方法来更新ListView
         *
         * @param chatList
         */
        private void updateListView(List<ChatConv> chatList) {
            this.list.clear();
            list.addAll(chatList);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.list.size();
        }

        @Override
        public ChatConv getItem(int position) {
            return this.list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is the position, not the conversation id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated only when there is no recycled view; a recycled view gets its
            // holder back from its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.item_my_group, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_avatar);
                viewHolder.tvName = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final ChatConv chatConv = getItem(position);
            // The avatar is loaded by the creator's uid, not by the group.
            ImageLoaderUtil.loadRosterPersonLogoByUid(viewHolder.ivIcon, chatConv.getCreateUid());
            viewHolder.tvName.setText(chatConv.getConvName());

            return convertView;
        }

        class ViewHolder {
            ImageView ivIcon;
            TextView tvName;
        }

    }

}
