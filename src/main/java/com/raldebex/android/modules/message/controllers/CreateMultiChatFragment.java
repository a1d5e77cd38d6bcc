/*
 * Lets the user pick friends from a first-letter-sorted list, with a side letter index and a
 * search box. Picks are kept in _selectedList and mirrored in a horizontal strip owned by the host
 * activity. The adapter reads _selectedList and _existList to draw check marks and to disable
 * rows. The strip's done button then does one of three things, chosen by the "action" argument: it
 * returns the picks to the caller, sends a create-group request, or sends an invite request. HTTP
 * results arrive through callBackUIListener once the fragment registers in onActivityCreated, and
 * only a response whose id equals the stored requestId is handled.
 */
package com.raldebex.android.modules.message.controllers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.raldebex.android.GlobalApplication;
import com.raldebex.android.R;
import com.raldebex.android.db.DatabaseHelper;
import com.raldebex.android.entity.UserInfo;
import com.raldebex.android.http.HttpUiMessage;
import com.raldebex.android.manager.UserManager;
import com.raldebex.android.manager.UserProfileManager;
import com.raldebex.android.modules.common.controllers.RKHBaseActivity;
import com.raldebex.android.modules.common.sort_list.ClearEditText;
import com.raldebex.android.modules.common.sort_list.SideBar;
import com.raldebex.android.modules.common.views.NavigationBar;
import com.raldebex.android.modules.contacts.ContactsManager;
import com.raldebex.android.modules.launcher.controllers.MainActivity;
import com.raldebex.android.modules.message.ChatMessageManager;
import com.raldebex.android.modules.message.models.ChatConv;
import com.raldebex.android.modules.message.models.ChatMember;
import com.raldebex.android.modules.message.models.ChatMessage;
import com.raldebex.android.modules.message.views.HorizontalAddContactsView;
import com.raldebex.android.util.FragmentManagerUtil;
import com.raldebex.android.util.ImageLoaderUtil;
import com.raldebex.android.util.PinYinSortUtils;
import com.raldebex.android.util.TimeUtil;
import com.raldebex.android.util.ToastUtil;

import common.android.lib.http.internal.HttpCallbackManager;
import common.android.lib.http.internal.HttpUICallbackListener;
import common.android.lib.http.internal.Response;
import common.android.lib.ui.base.BaseFragment;
import common.android.lib.util.Print;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateMultiChatFragment extends BaseFragment implements HttpUICallbackListener, View.OnClickListener  {

    private CreateMultiChatActivity _activity;
    /**
     * Request code for the friend-group chooser, checked in onActivityResult.
     */
    private static final int RESULT_CHOOSE_GROUP = 1002;
    private final int ITEM_STYLE_COUNT = 2;
    private final int ITEM_STYLE_FRIEND_GROUP = 0;
    private final int ITEM_STYLE_SELECT_FRIEND = 1;
    private String tag = getClass().getSimpleName();
    private HorizontalAddContactsView _horizontalAddContactsView;
    /**
     * Users picked in this session; kept in step with the horizontal strip and read by the adapter
     * to draw check marks.
     */
    private ArrayList<UserInfo> _selectedList = new ArrayList<>();
    /**
     * Users already in the conversation: drawn with a fixed check mark, disabled in the list, and
     * added to a created group's members.
     */
    private ArrayList<UserInfo> _existList = new ArrayList<>();
    /**
     * Upper bound on the size of _selectedList; members in _existList are not counted against it.
     */
    private int maxNum;
    /**
     * Done-button mode read in onClick: 0 returns the picks, 1 creates a group, 2 invites into
     * chatId.
     */
    private int action;
    /**
     * Id of the latest create or invite request; callbacks with any other id are ignored, and it
     * is cancelled in onDestroyView.
     */
    private String requestId;
    /**
     * Conversation that invited users are added to in mode 2; null when the argument is absent.
     */
    private String chatId;
    /**
     * Same host as _activity, cast to RKHBaseActivity for the progress dialog; _activity is the
     * CreateMultiChatActivity cast that supplies the strip.
     */
    private RKHBaseActivity activity;

    private ListView sortListView;
    private TextView dialog;
    private SideBar sideBar;
    private ClearEditText mClearEditText;
    private SortAdapter adapter;
    /**
     * Full sorted friend list; search results are drawn from it, while the adapter may hold a
     * filtered subset.
     */
    private List<UserInfo> _dataList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (RKHBaseActivity) getActivity();
        // getArguments() must not be null here; each list replaces its empty default only when its
        // argument is present.
        Serializable serializable = getArguments().getSerializable("exist_list");
        maxNum = getArguments().getInt("max_num");
        action = getArguments().getInt("action");
        chatId = getArguments().getString("conv_id", null);
        if (serializable != null) {
            _existList = (ArrayList<UserInfo>) serializable;
            Print.i(tag, "exist_list = " + _existList);
        }
        Serializable serializable2 = getArguments().getSerializable("select_list");
        if (serializable2 != null) {
            _selectedList = (ArrayList<UserInfo>) serializable2;
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        _activity = (CreateMultiChatActivity) getActivity();
        View rootView = inflater.inflate(R.layout.fragment_create_multi_chat, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shows any preselected users in the strip before listeners are attached.
        if (_selectedList.size() > 0) {
            _horizontalAddContactsView.addContactsList(_selectedList);
        }
        // Removing a user from the strip drops them from the selection and redraws the check marks
        // in the list.
        _horizontalAddContactsView.setOnRemoveListener(new HorizontalAddContactsView.OnRemoveListener() {
            @Override
            public void onRemove(UserInfo obj) {
                _selectedList.remove(obj);
                adapter.notifyDataSetChanged();
            }
        });
        _horizontalAddContactsView.getDonwButton().setOnClickListener(this);
        // Paired with the unregister in onDestroyView so results are not delivered to a destroyed
        // view.
        HttpCallbackManager.getInstance().registerUIHttpResultListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the outstanding request, if any, so its result no longer reaches this screen.
        GlobalApplication.getHttpKit().cancelOperation(requestId);
        HttpCallbackManager.getInstance().unRegisterUIHttpResultListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == android.app.Activity.RESULT_OK) {
            switch (requestCode) {
                case RESULT_CHOOSE_GROUP:
                    /**从分组选择联系人*/
                    _selectedList = (ArrayList<UserInfo>) data.getSerializableExtra("select_list");
                    _horizontalAddContactsView.addContactsList(_selectedList);
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The shared strip is shown only while this fragment is visible and something is selected.
        if (!hidden) {
            if (_selectedList.size() > 0) {
                _horizontalAddContactsView.setVisibility(View.VISIBLE);
            } else {
                _horizontalAddContactsView.setVisibility(View.GONE);
            }
        } else {
            _horizontalAddContactsView.setVisibility(View.GONE);
        }

    }

    private void initViews(View rootView) {
        NavigationBar navigationBar = (NavigationBar) rootView.findViewById(R.id.navigationBar);
        navigationBar.setTitle("选择好友");

        // The strip lives in the host activity's layout, so _activity must be assigned before this
        // call.
        _horizontalAddContactsView = _activity.getHorizontalAddContactsView();

        sideBar = (SideBar) rootView.findViewById(R.id.sidrbar);
        dialog = (TextView) rootView.findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                FragmentManagerUtil.hidenSoftInput(_activity);
                // The adapter returns an index into its data list, which has no header row, so
                // adding 1 gives the ListView row: if "B" first appears at index 3, row 4 is
                // selected.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position + 1);
                }
            }
        });

        sortListView = (ListView) rootView.findViewById(R.id.lv_contacts);
        // Returning false hides the keyboard without consuming the touch, so scrolling and clicks
        // still reach the list.
        sortListView.setOnTouchListener(new View.OnTouchListener() {
                               @Override
                               public boolean onTouch(View v, MotionEvent event) {
                                   FragmentManagerUtil.hidenSoftInput(_activity);
                                   return false;
                               }
        });
        // The list is sorted once here; section lookups in the adapter depend on users with the
        // same first letter being adjacent.
        _dataList = ContactsManager.getInstance().queryFriends();
        PinYinSortUtils.sortDataForPinYinFirstLetters(_dataList);
        adapter = new SortAdapter(_activity, _dataList);
        sortListView.setAdapter(adapter);

        mClearEditText = (ClearEditText) rootView.findViewById(R.id.filter_edit);
        //根据输入框输入值的改变来过滤搜索
        mClearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                adapter.updateListView((List) PinYinSortUtils.searchData(_dataList, s.toString()));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is the fixed friend-group entry and opens the chooser with the current
                // selection, the existing members and the cap.
                if (position == 0) {
                    Intent intent = new Intent(getContext(), ChoostFriendGroupActivity.class);
                    intent.putExtra("select_list", _selectedList);
                    intent.putExtra("exist_list", _existList);
                    intent.putExtra("max_num", maxNum);
                    startActivityForResult(intent, RESULT_CHOOSE_GROUP);
                } else {
                    // ListView positions are offset by the header row, so position - 1 indexes the
                    // adapter's list.
                    UserInfo user = adapter.getItem(position - 1);
                    // Clicking a selected user deselects them; contains and remove rely on
                    // UserInfo equality.
                    if (_selectedList.contains(user)) {
                        _selectedList.remove(user);
                        _horizontalAddContactsView.removeContacts(user);
                    } else {
                        //判断至过_selectedList是否超过最大人数限制
                        if (_selectedList.size() + 1 > maxNum) {
                            ToastUtil.makeText(getContext(), "超过最大人数限制.");
                            return;
                        }
                        _selectedList.add(user);
                        _horizontalAddContactsView.addContacts(user);
                    }
                    // Redraws rows so the check mark reflects the toggle.
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 为{@code ListView}填充数据
     */
    private class SortAdapter extends BaseAdapter {
        /**
         * Current rows after the header; index 0 here is ListView row 1.
         */
        private List<UserInfo> list = null;
        private Context mContext;

        public SortAdapter(Context mContext, List<UserInfo> list) {
            this.mContext = mContext;
            this.list = list;
        }

        /**
         * @param data
         *             动态更新ListView
         */
        public void updateListView(List<UserInfo> data) {
            this.list = data;
            notifyDataSetChanged();
        }

        public int getCount() {
            // One extra row for the friend-group header.
            return this.list.size() + 1;
        }

        /**
         * Takes a data-list index, not a ListView position; callers subtract 1 first.
         */
        public UserInfo getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public boolean isEnabled(int position) {
            // The header is always clickable; rows for existing members are disabled so they
            // cannot be toggled.
            return position == 0 ? true : !_existList.contains(list.get(position - 1));
        }

        public View getView(final int position, View view, ViewGroup parent) {

            final ViewHolder viewHolder;

            // Row 0 always gets a newly inflated view rather than a recycled one.
            if (view == null || position == 0) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.item_multi_select_contacts, null);
                viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
                viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
                viewHolder.cb = (ImageView) view.findViewById(R.id.cb);
                viewHolder.icon = (ImageView) view.findViewById(R.id.iv_avatar);
                viewHolder.lable = (TextView) view.findViewById(R.id.label);
                viewHolder.daV = (ImageView) view.findViewById(R.id.da_v);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // Resets the badge first, because a recycled view may still show the previous row's
            // badge.
            viewHolder.daV.setVisibility(View.GONE);

            if (position == 0) {
                viewHolder.tvTitle.setText("好友分组");
                viewHolder.icon.setImageResource(R.drawable.haoyoufenzu);
                viewHolder.tvLetter.setVisibility(View.GONE);
                viewHolder.cb.setImageBitmap(null);
                viewHolder.lable.setText(null);
            } else {
                UserInfo user = list.get(position - 1);
                int section = getSectionForPosition(position - 1);
                // Group values 4 and 1 each show their own badge; any other value leaves the badge
                // hidden by the reset above.
                if (user.getGroup() == 4) {
                    viewHolder.daV.setVisibility(View.VISIBLE);
                    viewHolder.daV.setImageResource(R.drawable.v);
                } else if (1 == user.getGroup()) {
                    viewHolder.daV.setVisibility(View.VISIBLE);
                    viewHolder.daV.setImageResource(R.drawable.qianzai);
                }
                ImageLoaderUtil.loadRosterPersonLogoByAvatarId(viewHolder.icon, user.getAvatar());
                // The letter header is drawn only on the first user of each section: with sort
                // letters A, A, B, index 2 is where 'B' first appears, so only it and index 0 show
                // a letter.
                if (position - 1 == this.getPositionForSection(section)) {
                    viewHolder.tvLetter.setVisibility(View.VISIBLE);
                    viewHolder.tvLetter.setText(user.getSortLetters());
                } else {
                    viewHolder.tvLetter.setVisibility(View.GONE);
                }
                viewHolder.tvTitle.setText(user.getName());
                viewHolder.lable.setText(user.getSocialIdentity());

                // Existing membership is checked first, so an existing member shows the fixed mark
                // even if also in the selection.
                if (_existList.contains(user)) {
                    viewHolder.cb.setImageResource(R.drawable.yixuanzhong);
                } else if (_selectedList.contains(user)) {
                    viewHolder.cb.setImageResource(R.drawable.xuanzhong);
                } else {
                    viewHolder.cb.setImageResource(R.drawable.meixuanzhong);
                }
            }
            return view;

        }

        /**
         * 根据ListView的当前位置获取分类的首字母的Char ascii值
         */
        public int getSectionForPosition(int position) {
            // Returns the character code of the first sort letter, for example 66 for "B".
            return list.get(position).getSortLetters().charAt(0);
        }

        /**
         * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
         */
        public int getPositionForSection(int section) {
            // An empty list yields 0, an unmatched letter yields -1, and otherwise the first index
            // whose upper-cased first sort letter equals the given code.
            if (list.size() != 0) {
                for (int i = 0; i < list.size(); i++) {
                    String sortStr = list.get(i).getSortLetters();
                    char firstChar = sortStr.toUpperCase().charAt(0);
                    if (firstChar == section) {
                        return i;
                    }
                }
            } else {
                return 0;
            }
            return -1;
        }
        class ViewHolder {
            TextView tvLetter;
            TextView tvTitle;
            ImageView icon;
            TextView lable;
            ImageView cb;
            ImageView daV;
        }
    }

    @Override
    public void callBackUIListener(Response response) {
        // Receives every UI HTTP result; only the two group types are handled, and only when the
        // id matches this fragment's latest request.
        switch (response.getType()) {
            /**创建群聊请求结果*/
            case HttpUiMessage.TYPE_GROUP_CREATE: {
                if (response.getRequestId().equals(requestId)) {
                    activity.hideProgressDialog();
                    if (response.getResultCode() == 0) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.getJsonValue());
                            // The server's conversation id and name come from the "re_result"
                            // object; a missing key throws JSONException and shows the failure
                            // toast.
                            String tackId = jsonObject.getJSONObject("re_result").getString("talk_id");
                            String chatName = jsonObject.getJSONObject("re_result").getString("talk_name");

                            /**创建会话表记录*/
                            ChatConv chatConv = new ChatConv();
                            // Conversation type 2 is used for both the conversation record and its
                            // first message.
                            chatConv.setConvType(2);
                            chatConv.setCreateTime(TimeUtil.getSeconds());
                            chatConv.setConvName(chatName);
                            chatConv.setLastChangeTime(TimeUtil.getSeconds());
                            chatConv.setCreateUid(UserManager.getInstance().getUser().getUid());
                            chatConv.setId(tackId);
                            // createOrUpdate overwrites any stored conversation with the same id.
                            DatabaseHelper.getHelper().getChatConvDao().createOrUpdate(chatConv);
                            /**创建群成员表记录*/
                            Set<String> uids = (Set<String>) response.getTransmissionValue().get("uids");
                            uids.add(UserManager.getInstance().getUser().getUid());
                            List<ChatMember> chatMembers = new ArrayList<>(uids.size());
                            // uids2 and jsonArray both end up holding every member, the current
                            // user included; jsonArray is stored as the invited field.
                            Set<String> uids2 = new HashSet<>();
                            JSONArray jsonArray = new JSONArray();
                            for (String uid : uids) {
                                uids2.add(uid);
                                jsonArray.put(uid);
                                chatMembers.add(new ChatMember(tackId, uid));
                            }
                            for (ChatMember chatMember : chatMembers) DatabaseHelper.getHelper().getChatMemberDao().create(chatMember);
                            /**生成聊天记录*/
                            ChatMessage chatMessage = ChatMessage.createSendMessage();
                            chatMessage.setConvType(2);
                            chatMessage.setMessageType(ChatMessage.ChatMessageType.JMG);
                            chatMessage.setChatId(chatConv.getId());
                            chatMessage.setInvit(UserManager.getInstance().getUser().getUid());
                            chatMessage.setInvited(jsonArray.toString());

                            // Builds the invite text from every member except the current user:
                            // members self, A and B give "您邀请 A,B 加入群", with names in the set's
                            // iteration order.
                            Map<String, UserInfo> userInfoMap = UserProfileManager.getInstance().queryMap(uids2);
                            StringBuilder inviteMsg = new StringBuilder("您邀请 ");
                            boolean isFirst = true;
                            for (String uid : uids2) {
                                if (!UserManager.getInstance().getUser().getUid().equals(uid)) {
                                    UserInfo userInfo = userInfoMap.get(uid);
                                    if (isFirst) {
                                        isFirst = false;
                                    } else {
                                        inviteMsg.append(",");
                                    }

                                    inviteMsg.append(userInfo.getName());
                                }
                            }
                            inviteMsg.append(" 加入群");
                            chatMessage.setInvitMsg(inviteMsg.toString());
                            ChatMessageManager.getInstance().saveChatMessage(chatMessage);
                            /**界面跳转到群聊界面*/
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
                            ToastUtil.makeText(getContext(), "创建群聊失败.");
                        } catch (SQLException e) {
                            e.printStackTrace();
                            ToastUtil.makeText(getContext(), "创建群聊失败.");
                        }
                    } else {
                        // A non-zero result code shows a toast built from the response, and the
                        // screen stays open.
                        ToastUtil.makeText(getContext(), response);
                    }
                }
            }
            break;

            case HttpUiMessage.TYPE_INVITE_JOIN_GROUP: {
                if (response.getRequestId().equals(requestId)) {
                    activity.hideProgressDialog();
                    if (response.getResultCode() == 0) {
                        Set<String> uids = (Set<String>) response.getTransmissionValue().get("uids");
                        Dao<ChatMember,Integer> chatMemberDao = DatabaseHelper.getHelper().getChatMemberDao();
                        // Each invited uid is stored as a member of chatId; a failed insert is
                        // logged and the loop moves on to the next uid before the screen closes.
                        for (String uid : uids) {
                            try {
                                chatMemberDao.createOrUpdate(new ChatMember(chatId, uid));
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                        getActivity().finish();
                    } else {
                        ToastUtil.makeText(getContext(), response);
                    }
                }
            }
            break;
        }
    }

    @Override
    public void onClick(View v) {
        // The action argument from onCreate decides what the done button does with the strip's
        // users.
        switch (action) {
            case 0://邀请新好友入群
            {
                Intent intent = new Intent();
                // Mode 0 hands the strip's users back to the caller without any request.
                intent.putExtra("contacts_list", _horizontalAddContactsView.getDataList());
                getActivity().setResult(android.app.Activity.RESULT_OK, intent);
                getActivity().finish();
            }
            break;
            case 1://创建新群
            {
                // In create mode, exactly one pick is returned to the caller instead of starting a
                // group.
                if (1 == _horizontalAddContactsView.getDataList().size()) {
                    Intent intent = new Intent();
                    intent.putExtra("contacts_list", _horizontalAddContactsView.getDataList());
                    getActivity().setResult(android.app.Activity.RESULT_OK, intent);
                    getActivity().finish();
                    return;
                }
                // A set drops duplicate ids between the new picks and the existing members.
                Set<String> attends = new HashSet<>(_horizontalAddContactsView.getDataList().size());
                for (UserInfo friend : _horizontalAddContactsView.getDataList()) {
                    attends.add(friend.getId());
                }
                // From a single chat's info screen the peer (exist_list) joins the new group too.
                for (UserInfo friend : _existList) {
                    attends.add(friend.getId());
                }
                activity.showProgressDialog("请稍后……");
                // Storing the id lets callBackUIListener match the response and onDestroyView
                // cancel it.
                requestId = GlobalApplication.getHttpKit().createGroup(attends);
            }
            break;
            case 2: {
                // Mode 2 sends only the newly picked users; existing members are not resent.
                Set<String> uids = new HashSet<>(_horizontalAddContactsView.getDataList().size());
                for (UserInfo friend : _horizontalAddContactsView.getDataList()) {
                    uids.add(friend.getId());
                }
                activity.showProgressDialog("请稍后……");
                requestId = GlobalApplication.getHttpKit().inviteJoinGroup(chatId, uids);
            }
            break;
        }
    }
}
