/*
 * Keeps the local chat store (messages, conversations and group members, persisted through ORMLite
 * DAOs) in step with sending, HTTP results and incoming push batches. The conversation list is
 * loaded by the query methods, which also fill in derived fields. Every path that writes a message
 * also calls updateConvData, which creates or refreshes the conversation row so the list shows the
 * newest message. HTTP results come back through callBackListener, which updates send or download
 * status and stores group details, then posts an event on the "__MMS_TOPIC__" topic. Push batches
 * for the "DTYM" action are inserted in one transaction, and then at most one status-bar
 * notification is raised, subject to the user's notification settings.
 */
package com.raldebex.android.modules.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.raldebex.android.GlobalApplication;
import com.raldebex.android.R;
import com.raldebex.android.config.UserConfig;
import com.raldebex.android.db.DatabaseHelper;
import com.raldebex.android.entity.DataPackage;
import com.raldebex.android.entity.GroupInfor;
import com.raldebex.android.entity.PushMessage;
import com.raldebex.android.entity.UserInfo;
import com.raldebex.android.http.HttpUiMessage;
import com.raldebex.android.manager.BaseManager;
import com.raldebex.android.manager.PushMessageCenter;
import com.raldebex.android.manager.UserManager;
import com.raldebex.android.manager.UserProfileManager;
import com.raldebex.android.manager.listener.PushMessageListener;
import com.raldebex.android.modules.launcher.controllers.MainActivity;
import com.raldebex.android.modules.message.models.ChatConv;
import com.raldebex.android.modules.message.models.ChatMember;
import com.raldebex.android.modules.message.models.ChatMessage;
import com.raldebex.android.modules.message.models.ChatMessage.ChatMessageType;
import com.raldebex.android.util.GsonUtil;
import com.raldebex.android.util.TimeUtil;

import common.android.lib.http.internal.HttpCallbackListener;
import common.android.lib.http.internal.HttpCallbackManager;
import common.android.lib.http.internal.Response;
import common.android.lib.manager.imp.EventCenter;
import common.android.lib.manager.imp.EventType;
import common.android.lib.manager.listener.LogoutListener;
import common.android.lib.util.Print;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Works as a process-wide singleton. It receives HTTP results, push messages and logout through
 * the three listener interfaces, and it only receives HTTP results and pushes after bindListener
 * has been called.
 */
public class ChatMessageManager extends BaseManager implements HttpCallbackListener, PushMessageListener, LogoutListener {
    private final String TAG = getClass().getSimpleName();
    /**
     * Created eagerly when the class loads, so the constructor runs then. It reads the application
     * context, which GlobalApplication must already be able to supply.
     */
    private static final ChatMessageManager _instance = new ChatMessageManager();
    private Context context;
    private NotificationManager notificationManager;
    /**
     * Conversation id of the notification currently shown. setCurrentChatId compares against it so
     * that opening that conversation removes the notification.
     */
    private String lastNotificationConvId;
    /**
     * One fixed notification id for all chat notifications, so each new notification replaces the
     * previous one instead of stacking up.
     */
    private static final int NEW_MESSAGE_ID = 1000;
    /**
     * Android vibration pattern in milliseconds, alternating off and on: wait 200, vibrate 200,
     * wait 200, vibrate 200.
     */
    public static final long[] VIBRATE_PATTERN_NEW_MMS = {200, 200, 200, 200};

    //当前聊天的ID（包括群聊、广播和单聊）
    private String currentChatId;

    //广播消息ID固定
    public static final String MASS_CONVERSATION_ID = "a1b2c3d4e5f6g7h8j9";

    public static ChatMessageManager getInstance() {
        return _instance;
    }

    private ChatMessageManager() {
        context = GlobalApplication.getContext();
        notificationManager = (NotificationManager) GlobalApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Tracks which conversation the user has open. If it is the one in the visible notification,
     * that notification is cancelled at once. A null or empty id clears the open conversation and
     * cancels nothing.
     */
    public void setCurrentChatId(String chatId) {
        currentChatId = chatId;
        if (!TextUtils.isEmpty(chatId) && chatId.equals(lastNotificationConvId)) {
            notificationManager.cancel(NEW_MESSAGE_ID);
        }
    }

    /**
     * Returns "" rather than null, so callers such as the notification filter can compare ids
     * without a null check.
     */
    public String getCurrentChatId() {
        return currentChatId == null ? "" : currentChatId;
    }

    @Override
    public void bindListener() {
        // Subscribes to all HTTP results. callBackListener acts only on the send, attachment
        // download and group info types and ignores the rest.
        HttpCallbackManager.getInstance().registerHttpResultListener(_instance);
        // Only push batches whose action is "DTYM" are routed here, which matches the check in
        // onRecivePushMessages.
        PushMessageCenter.getInstance().registerListener("DTYM", _instance);
    }

    @Override
    public void unBindListener() {
    }

    /**
     * Looks up one message by primary key. It returns null both when no row matches and when the
     * query fails.
     */
    public ChatMessage query(String msgId) {
        Dao<ChatMessage, String> messageDao = (Dao<ChatMessage, String>) DatabaseHelper.getHelper().getDao(ChatMessage.class);
        ChatMessage msg = null;
        try {
            msg = messageDao.queryForId(msgId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * 查询所有消息
     *
     * @return
     */
    public List<ChatMessage> queryAllMessage(String talkId) {
        Dao<ChatMessage, String> messageDao = (Dao<ChatMessage, String>) DatabaseHelper.getHelper().getDao(ChatMessage.class);
        List<ChatMessage> msgList = null;
        try {
            //select * from chatmessage order by recive_time_ asc where chat_id_ = "1"
            QueryBuilder<ChatMessage, String> queryBuilder = messageDao.queryBuilder();
            // Returns the whole history of one conversation, oldest first. An empty list, never
            // null, stands for both "no messages" and "query failed".
            msgList = queryBuilder.orderBy("recive_time_", true).where().eq("chat_id_", talkId).query();
            if (msgList == null) {
                msgList = new ArrayList<ChatMessage>();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            msgList = new ArrayList<ChatMessage>();
        }
        return msgList;
    }

    public List<ChatMessage> queryAllImageMessage(String talkId) {
        Dao<ChatMessage, String> messageDao = (Dao<ChatMessage, String>) DatabaseHelper.getHelper().getDao(ChatMessage.class);
        List<ChatMessage> msgList = null;
        try {
            QueryBuilder<ChatMessage, String> queryBuilder = messageDao.queryBuilder();
            // Same as queryAllMessage but keeps only IMAGE messages, still oldest first, for
            // example for browsing a conversation's pictures.
            msgList = queryBuilder.orderBy("recive_time_", true).where().eq("chat_id_", talkId).and().eq("message_type_", ChatMessageType.IMAGE).query();
            if (msgList == null) {
                msgList = new ArrayList<ChatMessage>();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            msgList = new ArrayList<ChatMessage>();
        }
        return msgList;
    }

    /**
     * 查询会话最近的若干条消息，按接收时间升序返回
     *
     * @param talkId
     * @param limit
     * @return
     */
    public List<ChatMessage> queryAllMessage(String talkId, long limit) {
        Dao<ChatMessage, String> messageDao = (Dao<ChatMessage, String>) DatabaseHelper.getHelper().getDao(ChatMessage.class);
        List<ChatMessage> msgList = null;
        try {
            QueryBuilder<ChatMessage, String> queryBuilder = messageDao.queryBuilder();
            // Takes the newest `limit` rows by sorting descending, then reverses them so the
            // caller gets them oldest first. For messages received at times 1 to 10 with limit 3,
            // the query gives 10, 9, 8 and the method returns 8, 9, 10.
            msgList = queryBuilder.orderBy("recive_time_", false).limit(limit).where().eq("chat_id_", talkId).query();
            if (msgList != null) {
                Collections.reverse(msgList);
            }
            if (msgList == null) {
                msgList = new ArrayList<ChatMessage>();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            msgList = new ArrayList<ChatMessage>();
        }
        return msgList;
    }

    /**
     * select * from chat_message where chat_id_ = ? order by recive_time_ desc limit 1
     *
     * @param chatId
     * @return
     */
    public ChatMessage getLastMessage(String chatId) {

        QueryBuilder<ChatMessage, String> queryBuilder = DatabaseHelper.getHelper().getChatMessageDao().queryBuilder();
        ChatMessage message = null;
        try {
            queryBuilder.orderBy("recive_time_", false).limit(1).where().eq("chat_id_", chatId).query();

            // Returns the message with the latest recive_time_ in the chat. It returns null when
            // the chat has no messages or the query fails, and callers use that null to leave
            // conversation fields untouched.
            message = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * Marks a conversation as read and returns the number of rows the update wrote. It returns 0
     * when nothing was unread or on error.
     */
    public int resetReadChatConvUnread(String chatId) {
        int result = 0;
        try {
            QueryBuilder<ChatMessage, String> whrer = DatabaseHelper.getHelper().getChatMessageDao().queryBuilder();
            whrer.where().eq("chat_id_", chatId).and().eq("read_status_", Boolean.FALSE);
            long count = whrer.countOf();
            // The count check skips the write entirely when every message is already read. The
            // update below filters only on chat_id_, so with 5 messages of which 2 are unread, all
            // 5 rows are rewritten and counted.
            if (count > 0) {
                UpdateBuilder<ChatMessage, String> builder = DatabaseHelper.getHelper().getChatMessageDao().updateBuilder();
                builder.updateColumnValue("read_status_", true).where().eq("chat_id_", chatId);
                result = builder.update();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 查询所有会话,并且填充每个会话的最新消息，未读消息，会话名称
     *
     * @return
     */
    public List<ChatConv> queryChat() {
        List<ChatConv> convs = null;
        try {
            QueryBuilder<ChatConv, String> queryBuilder = DatabaseHelper.getHelper().getChatConvDao().queryBuilder();
            // Hidden conversations (is_show_ false) are left out. updateConvData sets the flag
            // back to true when a new message arrives.
            queryBuilder.where().eq("is_show_", true);
            // Pinned conversations come first because top_ sorts descending, and each group is
            // then sorted newest change first.
            convs = queryBuilder.orderBy("top_", false).orderBy("last_change_time_", false).query();

            if (convs != null && convs.size() > 0) {
                Dao<UserInfo, String> userInfoDao = DatabaseHelper.getHelper().getDao(UserInfo.class);
                for (int i = 0; i < convs.size(); i++) {
                    ChatConv chat = convs.get(i);
                    //查询出会话的最后一条消息
                    ChatMessage lastMessage = queryChatMessage(chat.getLastMsgId());

                    //设置会话最后一条消息
                    chat.setLastMessage(lastMessage);

                    //查询出会话的未读消息条数
                    Long unreadCount = queryUnreadCount(chat.getId());
                    //设置会话未读消息条数
                    chat.setUnreadCount(unreadCount);

                    //如果是单聊，填充用户信息
                    if (chat.getConvType() == 1) {
                        String uid = chat.getId();
                        // For a single chat (type 1) the conversation id is the other user's uid.
                        // The display name falls back to that uid when no local profile exists.
                        UserInfo userInfo = userInfoDao.queryForId(uid);
                        if (userInfo == null) {
                            chat.setConvName(uid);
                        } else {
                            //设置单聊的会话用户的UserInfo
                            chat.setSigleChatUserInfo(userInfo);
                            //设置单聊的会话名称
                            chat.setConvName(userInfo.getName());
                        }
                    } else if (chat.getConvType() == 2) {
                        // A group keeps the name stored from the group info response. The fixed
                        // label is used only while no name has been stored yet.
                        if (TextUtils.isEmpty(chat.getConvName()))
                            chat.setConvName("群组消息");
                    } else {
                        // Every type other than 1 and 2 is shown with the mass-message label,
                        // whatever name is stored.
                        chat.setConvName("群发消息");
                    }
                    // The sort key is the display name resolved just above, so it must be set
                    // after the branch.
                    chat.setSortName(chat.getConvName());
                }
            }
        } catch (SQLException e) {
            Print.e(TAG, "queryChat an error", e);
            // The list method returns null on a database error but an empty list when there are no
            // rows, so callers must handle both.
            convs = null;
        }
        return convs;
    }

    public Dao<ChatConv, String> getConvDao() {
        return DatabaseHelper.getHelper().getDao(ChatConv.class);
    }

    public Dao<ChatMessage, String> getChatMessageDao() {
        return DatabaseHelper.getHelper().getDao(ChatMessage.class);
    }

    /**
     * 查询会话，没有时，返回null
     * 持久的一个会话id，初始化 ChatMessage、ChatConv等
     * 包含会话对应的最新消息、未读消息数量、用户信息等
     *
     * @param id 持久的一个会话id
     * @return 返回id对应的会话数据库对象，没有找到时，返回null
     */
    public ChatConv queryChatNoAutoCreate(String id) {
        ChatConv chat = null;
        try {
            //从数据库中查询
            chat = getConvDao().queryForId(id);
            // Fills in the same derived fields as queryChat(). The single-chat profile comes from
            // UserProfileManager instead of the UserInfo DAO, and sortName is not set here.
            if (chat != null) {
                //查询出会话的最后一条消息
                ChatMessage lastMessage = queryChatMessage(chat.getLastMsgId());

                //设置会话最后一条消息
                chat.setLastMessage(lastMessage);

                //查询出会话的未读消息条数
                Long unreadCount = queryUnreadCount(chat.getId());
                //设置会话未读消息条数
                chat.setUnreadCount(unreadCount);

                //如果是单聊，填充用户信息
                if (chat.getConvType() == 1) {
                    String uid = chat.getId();
                    UserInfo userInfo = UserProfileManager.getInstance().query(uid);
                    if (userInfo == null) {
                        chat.setConvName(uid);
                    } else {
                        //设置单聊的会话用户的UserInfo
                        chat.setSigleChatUserInfo(userInfo);
                        //设置单聊的会话名称
                        chat.setConvName(userInfo.getName());
                    }
                } else if (chat.getConvType() == 2) {
                    if (TextUtils.isEmpty(chat.getConvName()))
                        chat.setConvName("群组消息");
                } else {
                    chat.setConvName("群发消息");
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return chat;
    }

    /**
     * 查询会话，没有时则创建
     * 持久的一个会话id，初始化 ChatMessage、ChatConv等
     * 包含会话对应的最新消息、未读消息数量、用户信息等
     *
     * @param id 持久的一个会话id
     * @return 返回id对应的会话数据库对象，没有找到时，填充默认数据
     */
    public ChatConv queryChat(String id) {
        // Returns null for a null id without touching the database.
        if (id == null) {
            return null;
        }
        ChatConv chat = null;
        try {
            //从数据库中查询
            chat = getConvDao().queryForId(id);
            if (chat != null) {
                Dao<UserInfo, String> userInfoDao = DatabaseHelper.getHelper().getDao(UserInfo.class);
                //查询出会话的最后一条消息
                ChatMessage lastMessage = queryChatMessage(chat.getLastMsgId());

                //设置会话最后一条消息
                chat.setLastMessage(lastMessage);

                //查询出会话的未读消息条数
                Long unreadCount = queryUnreadCount(chat.getId());
                //设置会话未读消息条数
                chat.setUnreadCount(unreadCount);

                //如果是单聊，填充用户信息
                if (chat.getConvType() == 1) {
                    String uid = chat.getId();
                    UserInfo userInfo = userInfoDao.queryForId(uid);
                    if (userInfo == null) {
                        chat.setConvName(uid);
                    } else {
                        //设置单聊的会话名称
                        chat.setConvName(userInfo.getName());
                    }
                } else if (chat.getConvType() == 2) {
                    if (TextUtils.isEmpty(chat.getConvName()))
                        chat.setConvName("群组消息");
                } else {
                    chat.setConvName("群发消息");
                }
            } else {
                //填充默认数据
                chat = new ChatConv();
                // When the conversation is not found, it returns an unsaved single-chat (type 1)
                // conversation created by the logged-in user. It is written to the database only
                // when something later passes it to createChat or saves a message for it. This
                // path requires a logged-in user.
                chat.setCreateTime(TimeUtil.getSeconds());
                chat.setCreateUid(UserManager.getInstance().getUser().getUid());
                chat.setConvType(1);
                chat.setId(id);
                chat.setLastChangeTime(TimeUtil.getSeconds());
            }
        } catch (SQLException e) {
            Print.e(TAG, "queryChat an error", e);
            // A database error returns null, even though the missing-row case returns a default
            // object.
            chat = null;
        }
        return chat;
    }

    /**
     * 删除会话
     *
     * @param chatId
     */
    public int deleteChat(String chatId) {
        Dao<ChatConv, String> chatDao = DatabaseHelper.getHelper().getDao(ChatConv.class);
        Dao<ChatMessage, String> msgDao = DatabaseHelper.getHelper().getDao(ChatMessage.class);
        int result = 0;
        try {
            //删除会话数据
            chatDao.deleteById(chatId);
            // 删除会话的同时，删除会话对应的消息
            DeleteBuilder<ChatMessage, String> deleteBuilder = msgDao.deleteBuilder();
            deleteBuilder.where().eq("chat_id_", chatId);
            // The returned number counts the deleted message rows, not the conversation row. A
            // conversation without messages therefore returns 0 even when its row was removed.
            result = deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 检查会话ID是否存在会话列表中
     *
     * @param chatId
     * @return true 会话在会话列表中，false不在会话列表中
     */
    public boolean isExistChat(String chatId) {
        try {
            QueryBuilder<ChatConv, String> queryBuilder = DatabaseHelper.getHelper().getChatConvDao().queryBuilder();
            // Checks for existence by selecting matching rows on the "id" column. A query error is
            // logged and reported as false.
            List<ChatConv> convs = queryBuilder.where().eq("id", chatId).query();

            if (convs != null && convs.size() != 0) {
                return true;
            }
        } catch (SQLException e) {
            Print.e(TAG, "isExistChat an error");
        }
        return false;
    }

    /**
     * 创建会话
     *
     * @param chat
     */
    public void createChat(ChatConv chat) {
        try {
            // ORMLite create inserts a new row. An error such as an existing primary key is only
            // logged, and the caller is not told.
            DatabaseHelper.getHelper().getDao(ChatConv.class).create(chat);
        } catch (SQLException e) {
            Print.e(TAG, "saveMessage an error");
        }
    }

    /**
     * 删除会话
     *
     * @param chat
     */
    public void deleteChat(ChatConv chat) {
        try {
            // Messages are removed before the conversation. deleteChatMessageFromChatId catches
            // its own errors, so the conversation row is still deleted if removing the messages
            // fails.
            deleteChatMessageFromChatId(chat.getId());
            DatabaseHelper.getHelper().getDao(ChatConv.class).delete(chat);
        } catch (SQLException e) {
            Print.e(TAG, "deleteChat an error");
        }
    }

    /**
     * 保存消息记录
     *
     * @param chatMessage
     */
    public void saveChatMessage(ChatMessage chatMessage) {
        try {
            // The conversation is updated before the message row is inserted. Because both are
            // inside one try, an exception from updateConvData means the message is not saved.
            updateConvData(chatMessage);
            DatabaseHelper.getHelper().getDao(ChatMessage.class).create(chatMessage);
        } catch (SQLException e) {
            Print.e(TAG, "saveMessage an error");
        }
    }

    /**
     * Update会话的最新消息
     *
     * @param chatMessage
     * @throws SQLException
     */
    private void updateConvData(ChatMessage chatMessage) throws SQLException {
        // Single chats get their conversation created or updated immediately, keyed by the chat
        // id. A new conversation records the message sender as its creator.
        if (chatMessage.getConvType() == 1) {//如果是单聊数据，则更新数据
            Dao<ChatConv, String> chatDao = DatabaseHelper.getHelper().getDao(ChatConv.class);
            //查询已有的会话数据，避免替换掉原来的会话数据
            ChatConv existChatConv = chatDao.queryForId(chatMessage.getChatId());
            if (existChatConv == null) {
                existChatConv = new ChatConv();
                existChatConv.setCreateTime(TimeUtil.getSeconds());
                existChatConv.setCreateUid(chatMessage.getSuid());
            }
            existChatConv.setConvType(chatMessage.getConvType());
            existChatConv.setId(chatMessage.getChatId());
            existChatConv.setLastMsgId(chatMessage.getId());
            existChatConv.setLastChangeTime(TimeUtil.getSeconds());
            existChatConv.setIsShow(true);
            //设置为收到新消息显示会话
            chatDao.createOrUpdate(existChatConv);
        } else if (2 == chatMessage.getConvType()) {//群聊加载会话数据
            //查询群组数据，如果没有，就下载群聊数据
            Dao<ChatConv, String> chatDao = DatabaseHelper.getHelper().getDao(ChatConv.class);
            //查询已有的会话数据，避免替换掉原来的会话数据
            ChatConv existChatConv = chatDao.queryForId(chatMessage.getChatId());
            // An unknown group has no local conversation yet, so group details are requested
            // instead. The row is created later in callBackListener (TYPE_GET_GROUP_INFO), which
            // takes its last message from getLastMessage once the message row exists.
            if (existChatConv == null) {
                //会话不存在时从服务器获取群聊信息
                GlobalApplication.getHttpKit().getChatInfo(chatMessage.getChatId());
            } else {
                existChatConv.setIsShow(true);
                existChatConv.setConvType(chatMessage.getConvType());
                existChatConv.setId(chatMessage.getChatId());
                existChatConv.setLastMsgId(chatMessage.getId());
                existChatConv.setLastChangeTime(TimeUtil.getSeconds());
                chatDao.createOrUpdate(existChatConv);
            }
        } else {//群发就ID固定
            Dao<ChatConv, String> chatDao = DatabaseHelper.getHelper().getDao(ChatConv.class);
            //查询已有的会话数据，避免替换掉原来的会话数据
            ChatConv existChatConv = chatDao.queryForId(MASS_CONVERSATION_ID);
            if (existChatConv == null) {
                existChatConv = new ChatConv();
                existChatConv.setCreateTime(TimeUtil.getSeconds());
                existChatConv.setCreateUid(chatMessage.getSuid());
            }
            existChatConv.setConvType(chatMessage.getConvType());
            existChatConv.setId(MASS_CONVERSATION_ID);
            existChatConv.setLastMsgId(chatMessage.getId());
            existChatConv.setLastChangeTime(TimeUtil.getSeconds());
            existChatConv.setIsShow(true);
            chatDao.createOrUpdate(existChatConv);
        }
    }

    /**
     * 删除聊天记录
     *
     * @param chatMessage
     */
    public void deleteChatMessage(ChatMessage chatMessage) {
        // Deletes the row only and leaves the conversation's last-message pointer as it is.
        deleteChatMessage(chatMessage, false);
    }

    public void deleteChatMessage(ChatMessage chatMessage, boolean isLastMessage) {
        try {
            String convId = chatMessage.getChatId();
            //删除会话消息
            DatabaseHelper.getHelper().getDao(ChatMessage.class).delete(chatMessage);
            // Pass true when the deleted message was the one the conversation points to. The
            // pointer is then moved to the newest message that remains.
            if (isLastMessage) {//判断是否为最后一条消息
                ChatConv chatConv = getConvDao().queryForId(convId);
                if (chatConv != null) {
                    //重新查询新的最后一条消息，并且刷新会话列表
                    ChatMessage message = getLastMessage(convId);
                    // If no messages remain, the conversation is left unchanged. Its lastMsgId
                    // then points to a deleted row, and the loaders turn that into a null last
                    // message.
                    if (message != null) {
                        chatConv.setLastMsgId(message.getId());
                        // The change time becomes the receive time of the new last message rather
                        // than the current time, so list order reflects the message history.
                        chatConv.setLastChangeTime(message.getReciveTime());
                        getConvDao().update(chatConv);
                    }
                }
            }
        } catch (SQLException e) {
            Print.e(TAG, "deleteChatMessage an error");
        }
    }

    /**
     * 删除聊天消息
     *
     * @param chatId
     */
    public void deleteChatMessageFromChatId(String chatId) {
        try {
            Dao<ChatMessage, String> messageDao = (Dao<ChatMessage, String>) DatabaseHelper.getHelper().getDao(ChatMessage.class);
            DeleteBuilder deleteBuilder = messageDao.deleteBuilder();
            deleteBuilder.where().eq("chat_id_", chatId);
            // Removes every message of the chat in one statement. Errors are logged and not passed
            // on.
            deleteBuilder.delete();
        } catch (SQLException e) {
            Print.e(TAG, "deleteChatMessage an error");
        }
    }

    private ChatMessage queryChatMessage(String chatMessageId) throws SQLException {
        ChatMessage chatMessage = null;
        // A conversation that has never had a message has no lastMsgId. A null id gives a null
        // result without a query.
        if (chatMessageId != null) {
            chatMessage = DatabaseHelper.getHelper().getChatMessageDao().queryForId(chatMessageId);
        }
        return chatMessage;
    }

    private long queryUnreadCount(String chatId) throws SQLException {
        QueryBuilder<ChatMessage, String> builder = DatabaseHelper.getHelper().getChatMessageDao().queryBuilder();
        // Unread means read_status_ is false. Incoming rows keep that state until
        // resetReadChatConvUnread marks the conversation read.
        builder.where().eq("read_status_", false).and().eq("chat_id_", chatId);
        long unreadCount = builder.countOf();
        return unreadCount;
    }

    public void queryChatMessage(long time, int chatId) {
        try {
            Dao<ChatMessage, String> messageDao = (Dao<ChatMessage, String>) DatabaseHelper.getHelper().getDao(ChatMessage.class);
            if (time == 0) {
                // 第一次加载聊天记录
                messageDao.queryBuilder().orderBy("create_time", false).limit((long) 30).where().eq("chat_id", chatId).query();
            } else {
                // 分页查询聊天记录
                messageDao.queryBuilder().orderBy("create_time", false).limit((long) 30).where().eq("chat_id", chatId).lt("create_time", time).query();
            }
        } catch (SQLException e) {
            Print.e(TAG, "queryChatMessage an error");
        }
    }

    public void sendMessage(ChatMessage message) {
        // 保存发送的聊天信息到本地
        saveChatMessage(message);
        // Conversation type 2 goes to the group endpoint. Every other type, including mass
        // messages, goes to the single-chat endpoint.
        if (message.getConvType() == 2) {
            //发送群聊聊天信息到服务器
            GlobalApplication.getHttpKit().sendGroupMessage(message);
        } else {
            //发送单聊聊天信息到服务器
            GlobalApplication.getHttpKit().sendMessage(message);
        }
    }

    @Override
    public void callBackListener(Response response) {
        // Used as the event for the send and download branches. The group branch posts its own
        // Message instead.
        Message msg = Message.obtain();
        switch (response.getType()) {
            case HttpUiMessage.TYPE_SEND_MESSAGE://发送单聊消息反馈
                // The message id travels with the request as the transmission value "id". If it is
                // missing, String.valueOf yields "null", the lookup finds nothing, and the warning
                // path returns.
                String messageId = String.valueOf(response.getTransmissionValue().get("id"));
                ChatMessage message = null;
                try {
                    message = getChatMessageDao().queryForId(messageId);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                if (message == null) {
                    Print.w(TAG, "Recive send_message result, but not find message in db.");
                    return;
                }
                // Send status is 2 on success (result code 0) and 1 on any other code. Screens can
                // re-read the row when the event arrives.
                if (response.getResultCode() == 0) {//消息发送成功
                    message.setSendStatus(2);
                } else {//消息发送失败
                    message.setSendStatus(1);
                }
                try {
                    getChatMessageDao().update(message);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                //发送消息指令
                msg.what = EventType.MMSEventType.WHAT_SEND_MESSAGE_RESULT;
                // Subscribers get the message id, the conversation id and the full Response, so
                // they can refresh just the affected row.
                msg.getData().putString("key.message.id", message.getId());
                msg.getData().putString("key.conv.id", message.getChatId());
                msg.getData().putSerializable("key.http.response", response);
                EventCenter.post("__MMS_TOPIC__", msg);
                break;
            case HttpUiMessage.TYPE_DOWNLOAD_MESSAGE_ATTACHMEN://下载图片反馈
                messageId = String.valueOf(response.getTransmissionValue().get("id"));
                message = null;
                try {
                    message = getChatMessageDao().queryForId(messageId);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                if (message == null) {
                    Print.w(TAG, "Recive download message result, but not find message in db.");
                    return;
                }
                // Receive status is 3 when the attachment download succeeded and 2 when it failed.
                if (response.getResultCode() == 0) {
                    message.setReciveStatus(3);
                } else {
                    message.setReciveStatus(2);
                }
                try {
                    getChatMessageDao().update(message);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                //消息更新
                msg.what = EventType.MMSEventType.WHAT_DOWNLOAD_MESSAGE_ATTACHMEN;
                msg.getData().putString("key.message.id", message.getId());
                msg.getData().putString("key.conv.id", message.getChatId());
                msg.getData().putSerializable("key.http.response", response);
                EventCenter.post("__MMS_TOPIC__", msg);
                break;
            case HttpUiMessage.TYPE_GET_GROUP_INFO://查询聊天会话群组的资料反馈
                String convId = String.valueOf(response.getTransmissionValue().get("id"));
                // A failed group info request changes nothing and posts no event. The conversation
                // stays missing until another group message triggers a new request.
                if (response.getResultCode() == 0) {//请求成功
                    TypeToken<DataPackage<GroupInfor>> type = new TypeToken<DataPackage<GroupInfor>>() {
                    };
                    final DataPackage<GroupInfor> dataPackage = GsonUtil.fromJson(response.getJsonValue(), type);
                    final GroupInfor body = dataPackage.getBody();
                    try {
                        //保存群信息
                        Dao<ChatConv, String> convDao = (Dao<ChatConv, String>) DatabaseHelper.getHelper().getDao(ChatConv.class);
                        ChatConv chatConv = convDao.queryForId(convId);
                        // The first message in an unknown group ends here. A new row is typed as a
                        // group (2) and keyed by the requested conversation id.
                        if (chatConv == null) {
                            chatConv = new ChatConv();
                            chatConv.setConvType(2);
                            chatConv.setId(convId);
                        }
                        ChatMessage lastMessage = getLastMessage(convId);
                        // The conversation is shown, and its last message set, only when a local
                        // message exists. A group fetched without any messages keeps its previous
                        // visibility.
                        if (lastMessage != null) {
                            chatConv.setIsShow(true);
                            chatConv.setLastMsgId(lastMessage.getId());
                            chatConv.setLastChangeTime(lastMessage.getReciveTime());
                        }
                        chatConv.setConvName(body.getName());
                        chatConv.setCreateTime(body.getAddTime());
                        chatConv.setCreateUid(body.getUid());
                        chatConv.setLevel(body.getLevel());
                        chatConv.setInfo(body.getInfo());
                        chatConv.setStaus(body.getStatus());
                        convDao.createOrUpdate(chatConv);
                        //保存群成员列表，替换该群原有的成员
                        final List<GroupInfor.User> list = body.getList();
                        if (list != null) {
                            final List<ChatMember> chatMembers = new ArrayList<ChatMember>(list.size());
                            for (GroupInfor.User user : list) {
                                ChatMember chatMember = new ChatMember();
                                chatMember.setChatId(convId);
                                chatMember.setNickName(user.getNickName());
                                chatMember.setUid(user.getUid());
                                chatMembers.add(chatMember);
                            }
                            UserProfileManager.getInstance().saveChatMember(chatMembers);
                            // Replaces the group's membership in one transaction. It deletes every
                            // member row for the chat and inserts the received list, so users no
                            // longer in the group disappear locally. If an insert throws, ORMLite
                            // rolls back the delete as well.
                            TransactionManager.callInTransaction(DatabaseHelper.getHelper().getConnectionSource(),
                                    new Callable<Void>() {
                                        public Void call() throws Exception {
                                            Dao<ChatMember, Integer> chatMemberDao = DatabaseHelper.getHelper().getChatMemberDao();
                                            DeleteBuilder<ChatMember, Integer> deleteBuilder = chatMemberDao.deleteBuilder();
                                            deleteBuilder.where().eq("chat_id_", convId);
                                            deleteBuilder.delete();
                                            for (ChatMember chatMember : chatMembers) chatMemberDao.create(chatMember);
                                            return null;
                                        }
                                    });
                        }
                        //消息更新
                        Message mm = Message.obtain();
                        // Posted only after the conversation and members are stored, so listeners
                        // that re-query by conversation id see the new data.
                        mm.what = EventType.MMSEventType.WHAT_GROUP_INFO_REFRESH;
                        Bundle dd = mm.getData();
                        dd.putString("key.conv.id", convId);
                        EventCenter.post("__MMS_TOPIC__", mm);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onRecivePushMessage(String action, PushMessage msg) {
    }

    @Override
    public void onRecivePushMessages(String action, final List<PushMessage> msgs) {
        // Push messages for any other action are ignored.
        if (action.equals("DTYM")) {//聊天消息通知
            try {
                //插入消息记录到数据库
                TransactionManager.callInTransaction(DatabaseHelper.getHelper().getConnectionSource(),
                        new Callable<Void>() {
                            public Void call() throws Exception {
                                Dao<ChatMessage, String> messageDao = DatabaseHelper.getHelper().getDao(ChatMessage.class);
                                int size = msgs.size();
                                Set<String> uids = new HashSet<String>();
                                for (int i = 0; i < size; i++) {
                                    // Assumes every push delivered for this action is a
                                    // ChatMessage. Any other PushMessage subtype would throw
                                    // ClassCastException.
                                    ChatMessage msg = (ChatMessage) msgs.get(i);
                                    try {
                                        // Every sender is collected, so missing profiles can be
                                        // fetched in one call after the loop.
                                        uids.add(msg.getSuid());
                                        //如果是解散群组的消息，保存群组解散的信息
                                        if (ChatMessageType.LMG == msg.getMessageType()) {
                                            // Scene 13 on a leave message means the group was
                                            // dissolved. It is stored as a per-chat flag under
                                            // "dissolution_" plus the chat id.
                                            if (13 == msg.getSceneType()) {
                                                UserConfig.getInstance().put("dissolution_" + msg.getChatId(), true);
                                            }
                                        } else if (ChatMessageType.JMG == msg.getMessageType()) {//如果是进群消息
                                            // Profiles of the users invited into the group are
                                            // fetched at once.
                                            UserProfileManager.getInstance().load(new HashSet<String>(msg.getInvited()));
                                        } else if (ChatMessageType.CARD == msg.getMessageType()) {//如果是名片消息
                                            uids.add(msg.getRecommendUid());
                                            String recomeNickName = msg.getRecommendNickName();
                                            String uid = msg.getRecommendUid();
                                            String avatar = msg.getRecommendAvatar();
                                            UserInfo userInfo = UserProfileManager.getInstance().query(uid);
                                            // A shared card only seeds a minimal profile when none
                                            // exists. An existing local profile is not overwritten
                                            // with the card's name or avatar.
                                            if (userInfo == null) {
                                                userInfo = new UserInfo();
                                                userInfo.setAvatar(avatar);
                                                userInfo.setId(uid);
                                                userInfo.setNickName(recomeNickName);
                                                DatabaseHelper.getHelper().getUserInfoDao().createOrUpdate(userInfo);
                                            }
                                        }
                                        int ret = messageDao.create(msg);
                                        // ORMLite create returns the number of inserted rows, so 1
                                        // means a new message. Only new messages set the tab badge
                                        // flag, update the conversation and post a receive event.
                                        if (1 == ret) {//有插入新的数据则，在页面上显示小红点
                                            boolean b = UserConfig.getInstance().getBoolean("key.show.tab.mms.hot", false);
                                            if (!b) {
                                                UserConfig.getInstance().put("key.show.tab.mms.hot", true);
                                            }
                                            //更新会话对象
                                            updateConvData(msg);
                                            //发送消息指令
                                            Message message = Message.obtain();
                                            message.what = EventType.MMSEventType.WHAT_RECIVE_NEW_MESSAGE;
                                            Bundle bundle = message.getData();
                                            bundle.putString("key.conv.id", msg.getChatId());
                                            bundle.putString("key.message.id", msg.getId());
                                            EventCenter.post("__MMS_TOPIC__", message);
                                        }
                                    } catch (SQLException e) {
                                        // Each message has its own try, so a failing insert, for
                                        // example a duplicate id, skips that message while the
                                        // rest of the batch is still committed.
                                        e.printStackTrace();
                                    }
                                }
                                //从服务器加载联系人信息
                                UserProfileManager.getInstance().load(uids);
                                return null;
                            }
                        });
                //Notify show
                try {
                    // Waits one second on the calling thread before deciding on a notification.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Notifications are on unless "key.message.tip" is set to false.
                boolean isShow = UserConfig.getInstance().getBoolean("key.message.tip", true);
                if (isShow) {
                    // Do-not-disturb mode: 2 (the default) always notifies, 0 never notifies, and
                    // 1 notifies only during daytime hours. Any other value falls through and
                    // notifies.
                    int disturb_model = UserConfig.getInstance().getInt("key.message.disturb", 2);
                    if (2 != disturb_model) {
                        if (0 == disturb_model) {
                            return;
                        } else if (1 == disturb_model) {//正常时间段中
                            Calendar cal = Calendar.getInstance();
                            int currentHour = cal.get(Calendar.HOUR_OF_DAY);
                            // In mode 1, hours 7 to 21 inclusive notify. At 21:59 the hour is 21
                            // and the notification goes out. At 22:00 the hour is 22 and the
                            // method returns.
                            if (currentHour < 7 || currentHour > 21) {
                                return;
                            }
                        }
                    }
                    String uid = UserManager.getInstance().getUser().getUid();
                    int size = msgs.size();
                    // Walks the batch from the last message back, and break stops after the first
                    // eligible one. A batch therefore raises at most one notification, for the
                    // newest eligible message.
                    for (int i = size - 1; i >= 0; i--) {
                        ChatMessage msg = (ChatMessage) msgs.get(i);
                        ChatConv chatConv = queryChatNoAutoCreate(msg.getChatId());
                        // The conversation must exist locally and have reminders enabled.
                        // queryChatNoAutoCreate is used so no conversation is created just to
                        // check.
                        if (chatConv != null && chatConv.isRemind()) {
                            // Messages sent by the logged-in user never trigger a notification.
                            if (!msg.getSuid().equals(uid)) {
                                // No notification is raised for the conversation the user
                                // currently has open, as set through setCurrentChatId.
                                if (!chatConv.getId().equals(ChatMessageManager.getInstance().getCurrentChatId())) {
                                    if (chatConv.getLastMessage() != null) {
                                        showNotification(chatConv);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLogout() {
        // Logging out removes every notification posted through this manager's
        // NotificationManager.
        notificationManager.cancelAll();
    }

    private void showNotification(ChatConv chat) {
        // Tapping the notification clears the task and restarts MainActivity with the chat id and
        // conversation type as extras, so the activity can open that conversation.
        Intent msgIntent = new Intent(GlobalApplication.getContext(), MainActivity.class);
        msgIntent.setAction(MainActivity.ACTION_CHAT_MESSAGE);
        msgIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        msgIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        msgIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        msgIntent.putExtra(MainActivity.KEY_EXTRA_CHAT_ID, chat.getId());
        msgIntent.putExtra(MainActivity.KEY_EXTRA_CHAT_TYPE, chat.getConvType());
        String contentTitle = chat.getConvName();
        String contentText = "";
        ChatMessage lastMessage = chat.getLastMessage();
        if (lastMessage != null) {
            // Stored before the notification is posted, so that a later setCurrentChatId for this
            // conversation cancels it.
            lastNotificationConvId = chat.getId();
            // Text is shown as-is and other known types get a fixed label. A type not listed here
            // leaves the content text empty.
            if (lastMessage.getMessageType() == ChatMessageType.TEXT) {
                contentText = lastMessage.getContent();
            } else if (lastMessage.getMessageType() == ChatMessageType.VOICE) {
                contentText = "语音消息";
            } else if (lastMessage.getMessageType() == ChatMessageType.IMAGE) {
                contentText = "图片消息";
            } else if (lastMessage.getMessageType() == ChatMessageType.LOCATION) {
                contentText = "地理位置";
            } else if (lastMessage.getMessageType() == ChatMessageType.CARD) {
                contentText = "名片信息";
            } else if (lastMessage.getMessageType() == ChatMessageType.JMG) {//如果是群聊进群消息
                contentText = lastMessage.getInvitMsg();
            } else if (lastMessage.getMessageType() == ChatMessageType.LMG) {//如果是群聊退群消息
                // Leave-type messages are described by getLevaeMsg, according to their scene type.
                contentText = getLevaeMsg(lastMessage);
            }
            // With details turned off, the content is replaced by a generic line, whatever the
            // message type.
            if (!UserConfig.getInstance().getBoolean("key.message.show.detail", true))
                contentText = "收到一条新消息";
            // Request code 0 with FLAG_CANCEL_CURRENT replaces the earlier pending intent, so the
            // extras always point to the newest notified conversation.
            PendingIntent msgPendingIntent = PendingIntent.getActivity(GlobalApplication.getContext(), 0, msgIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            Resources res = GlobalApplication.getContext().getResources();
            new RemoteViews(GlobalApplication.getContext().getPackageName(), android.R.layout.simple_list_item_1);
            Print.i(TAG, "showNotification title = " + contentTitle + ", content = " + contentText);
            // The conversation name is used as both ticker and title, and tapping the notification
            // dismisses it.
            Notification.Builder nbuilder = new Notification.Builder(context)
                    .setContentIntent(msgPendingIntent).setSmallIcon(R.drawable.notification_small_icon)
                    .setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.ic_launcher))
                    .setTicker(contentTitle)
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle(contentTitle).setAutoCancel(true)
                    .setWhen(System.currentTimeMillis()).setContentText(contentText);
            Notification no = createNotification(nbuilder);
            // Assigning flags replaces any flags already set, leaving only auto-cancel.
            no.flags = Notification.FLAG_AUTO_CANCEL;
            // The bundled sound and the vibration pattern are each added only if the setting is
            // enabled. Both default to enabled.
            if (UserConfig.getInstance().getBoolean("key.message.sound", true))
                no.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.sousuo);
            if (UserConfig.getInstance().getBoolean("key.message.vibrate", true))
                no.vibrate = VIBRATE_PATTERN_NEW_MMS;
            // Posting under NEW_MESSAGE_ID replaces any chat notification already shown.
            notificationManager.notify(NEW_MESSAGE_ID, no);
        }
    }

    /**
     * 群聊通知栏显示的消息
     *
     * @param chatMessage
     * @return
     */
    private String getLevaeMsg(ChatMessage chatMessage) {
        StringBuilder sb = new StringBuilder();
        // Senders and kicked users without a stored profile fall back to their uid.
        // Sender A removing B and C gives "A将B、C移出了群聊", with "你" in place of A
        // when the sender is the current user. Any other scene returns an empty string.
        if (11 == chatMessage.getSceneType()) {//用户主动离开群
            //查找用户的昵称
            UserInfo leftUser = UserProfileManager.getInstance().query(chatMessage.getSuid());
            // Scene 11 yields the leaver's name followed by "离开了", for example "A离开了".
            sb.append(leftUser == null ? chatMessage.getSuid() : leftUser.getName());
            sb.append("离开了");
        } else if (12 == chatMessage.getSceneType()) {//管理员移除用户
            List<String> kickUids = chatMessage.getKickUids();
            //移除人，查找用户的昵称
            if (chatMessage.getSuid().equals(UserManager.getInstance().getUser().getUid())) {
                sb.append("你");
            } else {
                UserInfo sender = UserProfileManager.getInstance().query(chatMessage.getSuid());
                sb.append(sender == null ? chatMessage.getSuid() : sender.getName());
            }
            sb.append("将");
            boolean isfirst = true;
            for (String uid : kickUids) {
                if (isfirst) {
                    isfirst = false;
                } else {
                    sb.append("、");
                }
                //查找被移出用户的昵称，没有资料时显示uid
                UserInfo kickedUser = UserProfileManager.getInstance().query(uid);
                sb.append(kickedUser == null ? uid : kickedUser.getName());
            }
            sb.append("移出了群聊");
        } else if (13 == chatMessage.getSceneType()) {//群已解散
            // A dissolved group (scene 13) gets a fixed text and skips the builder.
            return "该群已解散";
        }
        return sb.toString();
    }
}
