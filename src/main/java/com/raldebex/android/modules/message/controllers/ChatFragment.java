package com.raldebex.android.modules.message.controllers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.raldebex.android.GlobalApplication;
import com.raldebex.android.R;
import com.raldebex.android.db.DatabaseHelper;
import com.raldebex.android.entity.PushMessage;
import com.raldebex.android.entity.UserInfo;
import com.raldebex.android.http.HttpUiMessage;
import com.raldebex.android.manager.UserManager;
import com.raldebex.android.manager.UserProfileManager;
import com.raldebex.android.modules.add_friend.controllers.AddFriendFragment;
import com.raldebex.android.modules.common.emoji_input.EmojiRes;
import com.raldebex.android.modules.common.emoji_input.EmojiUtil;
import com.raldebex.android.modules.common.sort_list.ClearEditText;
import com.raldebex.android.modules.common.views.NavigationBar;
import com.raldebex.android.modules.contacts.controllers.ContactsActivity;
import com.raldebex.android.modules.launcher.controllers.MainActivity;
import com.raldebex.android.modules.message.ChatMessageManager;
import com.raldebex.android.modules.message.models.ChatConv;
import com.raldebex.android.modules.message.models.ChatMember;
import com.raldebex.android.modules.message.models.ChatMessage;
import com.raldebex.android.modules.message.views.PopupWindowMore;
import com.raldebex.android.modules.moments.controllers.MomentsFragment;
import com.raldebex.android.util.DateUtils;
import com.raldebex.android.util.DensityUtil;
import com.raldebex.android.util.FragmentManagerUtil;
import com.raldebex.android.util.ImageLoaderUtil;
import com.raldebex.android.util.PinYinSortUtils;
import com.raldebex.android.util.TimeUtil;
import com.raldebex.android.util.ToastUtil;

import common.android.lib.http.internal.HttpCallbackManager;
import common.android.lib.http.internal.HttpUICallbackListener;
import common.android.lib.http.internal.Response;
import common.android.lib.manager.imp.EventCenter;
import common.android.lib.manager.imp.EventType;
import common.android.lib.ui.base.BaseFragment;
import common.android.lib.util.CustomAsyncTask;
import common.android.lib.util.Print;
import common.android.lib.util.ProgressDialogUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatFragment extends BaseFragment implements PopupWindowMore.OnClickItemListener, Handler.Callback, View.OnClickListener, HttpUICallbackListener {

    private String tag = getClass().getSimpleName();
    private MainActivity _activity;
    private ListView _chatListView;
    private List<ChatConv> _dataList = new ArrayList<>();
    private List<ChatConv> _searchDataList = new ArrayList<>();
    private ChatAdapter _adapter;
    private MomentsFragment.MomentsFragmentListener _momentsFragmentListener;
    private View headerView;
    private TextView cnt;
    private ClearEditText clearEditText;
    private LoadConvTask loadConvTask;
    private String requestId;
    private ProgressDialog progressDialog;
    private AlertDialog pCodeDialog;
    private EditText pCodeEdit;
    private final int REQUEST_CODE_SINGLE_CHAT = 1000;
    private final int REQUEST_CODE_MULTI_CHAT = 1001;

    public void setMomentsFragmentListener(MomentsFragment.MomentsFragmentListener listener) {
        this._momentsFragmentListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _activity = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventCenter.subscribe("__MOMENTS_TOPIC__", this);
        EventCenter.subscribe("__MMS_TOPIC__", this);
        EventCenter.subscribe("__USER_PROFILE_TOPIC__", this);
        EventCenter.subscribe("__FRIEND_TOPIC__", this);
        startLoadConv();
        HttpCallbackManager.getInstance().registerUIHttpResultListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            startLoadConv();
            updateCnt();
        }
    }

    /**
     * 开始加载会话
     */
    private void startLoadConv() {
        // Cancels any running load so that only the latest query result fills the lists.
        if (loadConvTask != null) {
            loadConvTask.cancel(true);
        }
        loadConvTask = new LoadConvTask();
        loadConvTask.execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventCenter.unSubscribe("__MOMENTS_TOPIC__", this);
        EventCenter.unSubscribe("__MMS_TOPIC__", this);
        EventCenter.unSubscribe("__USER_PROFILE_TOPIC__", this);
        EventCenter.unSubscribe("__FRIEND_TOPIC__", this);
        GlobalApplication.getHttpKit().cancelOperation(requestId);
        HttpCallbackManager.getInstance().unRegisterUIHttpResultListener(this);
        if (loadConvTask != null) {
            loadConvTask.cancel(true);
        }
    }

    /**
     * 获取界面View
     *
     * @param rootView
     */
    private void initViews(final View rootView) {
        final NavigationBar navigationBar = (NavigationBar) rootView.findViewById(R.id.navigationBar);
        navigationBar.setTitle("消息");
        navigationBar.hideBackButton();
        ImageView leftImageView = new ImageView(_activity);
        leftImageView.setPadding(DensityUtil.dip2px(getContext(), 10), 0, 0, 0);
        leftImageView.setImageResource(R.drawable.contact);
        leftImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(_activity, ContactsActivity.class);
                startActivity(intent);
            }
        });
        navigationBar.addLeftView(leftImageView);
        final ImageView rightImageView = new ImageView(_activity);
        rightImageView.setPadding(DensityUtil.dip2px(getContext(), 8), 0, DensityUtil.dip2px(getContext(), 10), 0);
        rightImageView.setImageResource(R.drawable.chat_add);
        rightImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupWindowMore popupWindowMore = new PopupWindowMore(_activity, navigationBar);
                popupWindowMore.setOnClickItemListener(ChatFragment.this);
                popupWindowMore.showing();
            }
        });
        navigationBar.addRightView(rightImageView);

        _chatListView = (ListView) rootView.findViewById(R.id.lv_chat);
        // The header is inflated without a parent and added before setAdapter, which makes it row
        // 0 of the list.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.pending_treat_item_, null);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManagerUtil.add(getFragmentManager(), R.id.fl_content, ChatFragment.this, new WaitingHandleFragment());
            }
        });
        cnt = (TextView) headerView.findViewById(R.id.tv_unread_count);
        _chatListView.addHeaderView(headerView);
        _adapter = new ChatAdapter(_activity, _dataList);
        _chatListView.setAdapter(_adapter);
        _chatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Print.v(tag, "postion = " + position);
                // Position 0 is the header view, so adapter rows start at position 1 and are read
                // with position - 1.
                if (position != 0 && position <= _dataList.size()) {
                    ChatConv conv = _adapter.getItem(position - 1);
                    // Type 3 conversations open the mass-message screen. Every other type opens a
                    // chat keyed by conversation id and type.
                    if (3 == conv.getConvType()) {
                        FragmentManagerUtil.add(getFragmentManager(), R.id.fl_content, ChatFragment.this, new MassMessageFragment());
                    } else {
                        ChatMessageFragment chatMessageFragment = new ChatMessageFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("key.conv.id", conv.getId());
                        bundle.putInt("key.conv.type", conv.getConvType());
                        chatMessageFragment.setArguments(bundle);
                        FragmentManagerUtil.add(getFragmentManager(), R.id.fl_content, ChatFragment.this, chatMessageFragment);
                    }
                }
            }
        });
        _chatListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                if (position == 0) {
                    return false;
                }
                _activity.showAlertDialog("确定要删除对话吗？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The header at position 0 is never deleted. The captured position is read
                        // again when the dialog button is pressed, not at the time of the long
                        // press.
                        if (position != 0) {
                            ChatConv chatConv = _adapter.getItem(position - 1);
                            ChatMessageManager.getInstance().deleteChat(chatConv.getId());
                            // The conversation is removed from the full list, the search list and
                            // the filtered list shown, so it disappears whether or not a filter is
                            // active.
                            _dataList.remove(chatConv);
                            _searchDataList.remove(chatConv);
                            _adapter.list.remove(chatConv);
                            _adapter.notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    }
                }, null);
                return true;
            }
        });

        clearEditText = (ClearEditText) rootView.findViewById(R.id.filter_edit);
        clearEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 根据输入框输入值的改变来过滤搜索
                if (TextUtils.isEmpty(s)) {
                    _adapter.updateListView(_dataList);
                } else {
                    // The search runs over _searchDataList, the copy sorted by pinyin first
                    // letters, not over _dataList.
                    _adapter.updateListView((List) PinYinSortUtils.searchData(_searchDataList,
                            s.toString()));
                }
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

    //处理会话的Task
    private class LoadConvTask extends CustomAsyncTask<Void, Void, List<ChatConv>> {

        @Override
        protected List<ChatConv> doInBackground(Void... params) {
            return ChatMessageManager.getInstance().queryChat();
        }

        @Override
        protected void onPostExecute(List<ChatConv> chatConvs) {
            super.onPostExecute(chatConvs);
            // The result is dropped once the view is gone, because the list and adapter belong to
            // that view.
            if (!isViewLoaded) {
                return;
            }
            // Both lists are cleared even when the query returns null, so an empty result empties
            // the screen.
            _dataList.clear();
            _searchDataList.clear();
            if (chatConvs != null) {
                // _dataList keeps the query order for the main list. Only the search copy is
                // re-sorted by pinyin.
                _dataList.addAll(chatConvs);
                _searchDataList.addAll(chatConvs);
                PinYinSortUtils.sortDataForPinYinFirstLetters(_searchDataList);
            }
            // The adapter holds _dataList by reference, so refilling it in place and notifying is
            // enough unless a filter result has replaced the list.
            _adapter.notifyDataSetChanged();
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        updateCnt();
    }

    /**
     * 更新消息未读数量
     */
    private void updateCnt() {
        Dao<PushMessage, Long> pushMessageDao = DatabaseHelper.getHelper().getDao(PushMessage.class);
        try {
            // Counts unread push messages of types AFM and PFM only. Other types never affect the
            // header badge.
            long count = pushMessageDao.queryBuilder().where().eq("is_read_", false).and().in("type_", "AFM", "PFM").countOf();
            // A zero count hides the badge completely. Any other count shows its exact value.
            if (0L == count) {
                cnt.setVisibility(View.GONE);
            } else {
                cnt.setVisibility(View.VISIBLE);
                cnt.setText(String.valueOf(count));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SINGLE_CHAT:
                    UserInfo info = (UserInfo) data.getSerializableExtra("contacts");
                    Print.i(tag, "" + info.getName());
                    //开始聊天
                    ChatMessageFragment chatMessageFragment = new ChatMessageFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("key.conv.id", info.getId());
                    bundle.putInt("key.conv.type", 1);
                    chatMessageFragment.setArguments(bundle);
                    FragmentManagerUtil.add(getFragmentManager(), R.id.fl_content, ChatFragment.this, chatMessageFragment);
                    break;
                case REQUEST_CODE_MULTI_CHAT:
                    final ArrayList<UserInfo> infoList = (ArrayList<UserInfo>) data.getSerializableExtra("contacts_list");
                    Print.i(tag, "" +
                            infoList.toString());

                    //开始群聊
                    if (1 == infoList.size()) {
                        UserInfo friend = infoList.get(0);
                        ChatMessageFragment chatMessageFragment1 = new ChatMessageFragment();
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("key.conv.id", friend.getId());
                        bundle1.putInt("key.conv.type", 1);
                        chatMessageFragment1.setArguments(bundle1);
                        FragmentManagerUtil.add(getFragmentManager(), R.id.fl_content, ChatFragment.this, chatMessageFragment1);
                        break;
                    }
                    // Duplicate ids are collapsed before the create-group request is sent.
                    Set<String> attends = new HashSet<>(infoList.size());
                    for (UserInfo userInfo : infoList) {
                        attends.add(userInfo.getId());
                    }
                    //Create Grouping
                    progressDialog = ProgressDialogUtil.showRequestDialog(getContext());
                    // The returned id is stored so the response callback can match it and
                    // onDestroyView can cancel it.
                    requestId = GlobalApplication.getHttpKit().createGroup(attends);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClickAddFriendItem() {

        FragmentManagerUtil.add(getFragmentManager(), R.id.fl_content, ChatFragment.this, new AddFriendFragment());
    }

    @Override
    public void onClickCreateSingleChatItem() {
        Intent intent = new Intent(_activity, CreateSingleChatActivity.class);
        startActivityForResult(intent, REQUEST_CODE_SINGLE_CHAT);
    }

    @Override
    public void onClickCreateMultiChatItem() {
        Intent intent = new Intent(_activity, CreateMultiChatActivity.class);
        intent.putExtra("action", 1);
        startActivityForResult(intent, REQUEST_CODE_MULTI_CHAT);
    }

    @Override
    public void onClickSendGroupMessageItem() {

        FragmentManagerUtil.add(getFragmentManager(), R.id.fl_content, ChatFragment.this, new MassMessageFragment());
    }

    /**
     * 消息监听处理
     *
     * @param msg
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Codes 9010001, 9010004, 9010005, 9010006 and 9020001 reload the conversation list. Code
        // 9030007 shows the moments red point, and code 9050001 refreshes the unread badge.
        switch (msg.what) {
            case EventType.MMSEventType.WHAT_RECIVE_NEW_MESSAGE:
            case EventType.MMSEventType.WHAT_GROUP_INFO_REFRESH:
            case EventType.MMSEventType.WHAT_GROUP_DISSOLVE:
            case EventType.MMSEventType.WHAT_GROUP_KICK_OUT:
            case EventType.ProfileType.PROFILE_REFRESH:
                Print.i(tag, "recive new message.");
                startLoadConv();
                break;
            case EventType.MomentEventType.WHAT_MOMENT_SHOW_RED_POINT:
                _momentsFragmentListener.showMomentRedPoint();
                break;
            case EventType.FriendType.FRIEND_REQUEST_REFRESH:
                updateCnt();
                break;
        }

        // Returns false for every code, which under the Handler.Callback contract marks the
        // message as not fully handled.
        return false;
    }


    @Override
    public void onClick(View v) {


    }

    /**
     * Handles only type 10021 responses whose request id matches the one saved in
     * onActivityResult, so replies to other screens' requests are ignored.
     */
    @Override
    public void callBackUIListener(Response response) {
        switch (response.getType()) {
            case HttpUiMessage.TYPE_GROUP_CREATE:
                if (response.getRequestId().equals(requestId)) {
                    // The dialog is dismissed before the result code is checked, so it closes on
                    // both success and failure.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if (response.getResultCode() == 0) {
                        try {
                            //创建会话
                            JSONObject jsonObject = new JSONObject(response.getJsonValue());
                            String tackId = jsonObject.getJSONObject("re_result").getString("talk_id");
                            String chatName = jsonObject.getJSONObject("re_result").getString("talk_name");
                            ChatConv chatConv = new ChatConv();
                            // Type 2 marks a group conversation. The list renders it with the
                            // group tag and the creator's avatar.
                            chatConv.setConvType(2);
                            chatConv.setCreateTime(TimeUtil.getSeconds());
                            chatConv.setConvName(chatName);
                            chatConv.setLastChangeTime(TimeUtil.getSeconds());
                            chatConv.setCreateUid(UserManager.getInstance().getUser().getUid());
                            chatConv.setId(tackId);
                            DatabaseHelper.getHelper().getChatConvDao().createOrUpdate(chatConv);
                            // The uids set is the attendee set sent with createGroup. The current
                            // user is added so that the member rows and the invited JSON include
                            // the creator.
                            Set<String> sets = (Set<String>) response.getTransmissionValue().get("uids");
                            sets.add(UserManager.getInstance().getUser().getUid());
                            //建立群成员关系
                            List<ChatMember> list = new ArrayList<>(sets.size());
                            // Copies the uids for the profile lookup and the invitation text
                            // below. The copy still contains the current user, who is skipped when
                            // the names are joined.
                            Set<String> set = new HashSet<>();
                            JSONArray jsonArray = new JSONArray();
                            for (String uid : sets) {
                                set.add(uid);
                                jsonArray.put(uid);
                                list.add(new ChatMember(tackId, uid));
                            }
                            // One ChatMember row is written per uid, creator included, all keyed
                            // by the new talk_id.
                            for (ChatMember chatMember : list) DatabaseHelper.getHelper().getChatMemberDao().create(chatMember);

                            //显示群成员邀请信息
                            ChatMessage message = ChatMessage.createSendMessage();
                            message.setConvType(2);
                            message.setMessageType(ChatMessage.ChatMessageType.JMG);
                            message.setChatId(chatConv.getId());
                            message.setInvit(UserManager.getInstance().getUser().getUid());
                            message.setInvited(jsonArray.toString());

                            Map<String, UserInfo> map = UserProfileManager.getInstance().queryMap(set);
                            StringBuilder builder = new StringBuilder();
                            builder.append("您邀请");
                            builder.append(" ");
                            //不包括自己
                            boolean isFirst = true;
                            for (String u : set) {
                                if (!UserManager.getInstance().getUser().getUid().equals(u)) {
                                    UserInfo userInfo = map.get(u);
                                    if (isFirst) {
                                        isFirst = false;
                                    } else {
                                        builder.append(",");
                                    }
                                    builder.append(userInfo.getName());
                                }
                            }
                            builder.append(" ");
                            builder.append("加入群");
                            message.setInvitMsg(builder.toString());
                            DatabaseHelper.getHelper().getChatMessageDao().create(message);
                            //打开聊天界面
                            ChatMessageFragment chatMessageFragment = new ChatMessageFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("key.conv.id", chatConv.getId());
                            bundle.putInt("key.conv.type", chatConv.getConvType());
                            chatMessageFragment.setArguments(bundle);
                            FragmentManagerUtil.add(getFragmentManager(), R.id.fl_content, ChatFragment.this, chatMessageFragment);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtil.makeText(getContext(), response);
                    }
                }
                break;
        }
    }

    private static class MessageViewHolder {
        public LinearLayout root;
        public ImageView iconImageView;
        public TextView nameTextView;
        public TextView unreadCountTextView;
        public TextView contentTextView;
        public TextView createTimeTextView;
        public TextView identityTextView;
        public ImageView groupTagImageView;
        private ImageView daVImageView;
    }

    //适配器
    private class ChatAdapter extends BaseAdapter {

        private Context _context;
        private List<ChatConv> list;

        public ChatAdapter(Context context, List<ChatConv> list) {
            this._context = context;
            this.list = list;
        }

        /**
         * Replaces the backing list reference instead of copying it, so later changes to the
         * passed list show after the next notify.
         */
        public void updateListView(List<ChatConv> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public ChatConv getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position is used as the id, so ids are not stable across reloads or
            // filtering.
            return position;
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            MessageViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new MessageViewHolder();
                convertView = LayoutInflater.from(_context).inflate(R.layout.item_message, null);
                viewHolder.root = (LinearLayout) convertView.findViewById(R.id.root);
                viewHolder.iconImageView = (ImageView) convertView.findViewById(R.id.iv_avatar);
                viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.identityTextView = (TextView) convertView.findViewById(R.id.tv_identity);
                viewHolder.unreadCountTextView = (TextView) convertView.findViewById(R.id.tv_unread_count);
                viewHolder.contentTextView = (TextView) convertView.findViewById(R.id.tv_content);
                viewHolder.createTimeTextView = (TextView) convertView.findViewById(R.id.tv_create_time);
                viewHolder.groupTagImageView = (ImageView) convertView.findViewById(R.id.qunliaobiaozhi);
                viewHolder.daVImageView = (ImageView) convertView.findViewById(R.id.da_v);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (MessageViewHolder) convertView.getTag();
            }

            // Rows are recycled, so both optional icons are reset to GONE before this conversation
            // decides whether to show them.
            viewHolder.daVImageView.setVisibility(View.GONE);
            viewHolder.groupTagImageView.setVisibility(View.GONE);
            ChatConv chat = getItem(position);
            // A top value of 1 gives the row a light grey background. Every other value resets it
            // to white.
            if (1 == chat.getTop()) {
                viewHolder.root.setBackgroundColor(Color.argb(255, 242, 242, 242));
            } else {
                viewHolder.root.setBackgroundColor(Color.WHITE);
            }

            final ChatMessage chatMessage = chat.getLastMessage();

            //显示
            viewHolder.nameTextView.setText(chat.getConvName());
            long unReadCnt = chat.getUnreadCount();
            // A single chat with a known user shows that user's identity and avatar. A group value
            // of 4 adds the V badge and 1 adds the qianzai badge. Without user info, the avatar is
            // loaded by the conversation id.
            if (chat.getConvType() == 1) {
                UserInfo info = chat.getSigleChatUserInfo();
                if (info != null) {
                    viewHolder.identityTextView.setText(info.getSocialIdentity());
                    ImageLoaderUtil.loadRosterPersonLogoByAvatarId(viewHolder.iconImageView, info.getAvatar());
                    if (4 == info.getGroup()) {
                        viewHolder.daVImageView.setVisibility(View.VISIBLE);
                        viewHolder.daVImageView.setImageResource(R.drawable.v);
                    } else if (1 == info.getGroup()) {
                        viewHolder.daVImageView.setVisibility(View.VISIBLE);
                        viewHolder.daVImageView.setImageResource(R.drawable.qianzai);
                    }
                } else {
                    viewHolder.identityTextView.setText("");
                    ImageLoaderUtil.loadRosterPersonLogoByUid(viewHolder.iconImageView, chat.getId());
                }
            } else if (chat.getConvType() == 3) {
                viewHolder.identityTextView.setText("");
                viewHolder.iconImageView.setImageResource(R.drawable.qunfaxiaoxi);
            } else if (chat.getConvType() == 2) {
                viewHolder.groupTagImageView.setVisibility(View.VISIBLE);
                viewHolder.identityTextView.setText("");
                ImageLoaderUtil.loadRosterPersonLogoByUid(viewHolder.iconImageView, chat.getCreateUid());
            }

            // INVISIBLE rather than GONE, so the row layout keeps the same space whether or not a
            // count is shown.
            if (0L == unReadCnt) {
                viewHolder.unreadCountTextView.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.unreadCountTextView.setVisibility(View.VISIBLE);
                viewHolder.unreadCountTextView.setText("" + unReadCnt);
            }

            // The preview shows text with emoji parsed and a fixed label for every other known
            // type. A leave message with scene type 13 reads as group dissolved. With no last
            // message, both the preview and the time are blanked.
            if (chatMessage != null) {

                if (chatMessage.getMessageType() == ChatMessage.ChatMessageType.TEXT) {
                    String content = chatMessage.getContent();

                    if (!TextUtils.isEmpty(content)) {
                        SpannableString spanableInfo = new SpannableString(EmojiUtil.parseMsgFace(_context, chatMessage.getContent(), 0, 3, EmojiRes.SMALL_EMOJI_IDS, _context.getResources().getStringArray(R.array.image_face_arr)));
                        viewHolder.contentTextView.setText(spanableInfo);
                    } else {
                        viewHolder.contentTextView.setText("");
                    }

                } else if (chatMessage.getMessageType() == ChatMessage.ChatMessageType.VOICE) {
                    viewHolder.contentTextView.setText("语音消息");
                } else if (chatMessage.getMessageType() == ChatMessage.ChatMessageType.IMAGE) {
                    viewHolder.contentTextView.setText("图片消息");
                } else if (chatMessage.getMessageType() == ChatMessage.ChatMessageType.LOCATION) {
                    viewHolder.contentTextView.setText("地理位置");
                } else if (chatMessage.getMessageType() == ChatMessage.ChatMessageType.CARD) {
                    viewHolder.contentTextView.setText("名片信息");
                } else if (chatMessage.getMessageType() == ChatMessage.ChatMessageType.JMG) {
                    viewHolder.contentTextView.setText("入群消息");
                } else if (chatMessage.getMessageType() == ChatMessage.ChatMessageType.LMG) {
                    if (13 == chatMessage.getSceneType()) {
                        viewHolder.contentTextView.setText("该群已经解散.");
                    } else {
                        viewHolder.contentTextView.setText("离群消息");
                    }
                } else {
                    viewHolder.contentTextView.setText("");
                }
                viewHolder.createTimeTextView.setText(DateUtils.getUserMomentDate(chatMessage.getCreateTime()));
            } else {
                viewHolder.createTimeTextView.setText("");
                viewHolder.contentTextView.setText("");
            }


            return convertView;
        }

    }
}
