/*
 * Maps one chat conversation to a row of the tb_chat_conversation table through ORMLite, extending
 * BaseTable and serializable so it can be passed whole. Fields annotated with DatabaseField are
 * persisted. The unread count, the single-chat user info and the last message are plain fields
 * that the caller fills in after loading. Two conversations compare equal, and hash alike, by
 * their id string alone.
 */
package com.raldebex.android.modules.message.models;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.raldebex.android.db.table.BaseTable;
import com.raldebex.android.entity.UserInfo;

import java.io.Serializable;

@DatabaseTable(tableName = "tb_chat_conversation")
public class ChatConv extends BaseTable implements Serializable {
	/**
	 * Conversation type codes stored in convType; ChatMessage declares the same three values and
	 * its build assigns these constants to each incoming message.
	 */
	public static final int CONV_TYPE_SINGLE_CHAT = 1;
	public static final int CONV_TYPE_GROUP_CHAT = 2;
	public static final int CONV_TYPE_MASS_CHAT = 3;

	/**
	 * Primary key of the table, and the only field that equals and hashCode read.
	 */
	@DatabaseField(id = true, columnName = "id_")
	private String id;

	@DatabaseField(columnName = "conv_name_")
	private String convName;

	@DatabaseField(columnName = "conv_type_")
	private int convType;

	/**
	 * Starts true, so a newly built conversation has reminders on until setIsRemind(false) is
	 * called; isShow below likewise starts visible.
	 */
	@DatabaseField(columnName = "is_remind_")
	private boolean isRemind = true;

	@DatabaseField(columnName = "last_msg_id_")
	private String lastMsgId;

	@DatabaseField(columnName = "last_change_time_")
	private long lastChangeTime;

	@DatabaseField(columnName = "create_time_")
	private long createTime;

	@DatabaseField(columnName = "create_uid_")
	private String createUid;

	@DatabaseField(columnName = "max_users_cnt_")
	private int maxUsersCnt;

	@DatabaseField(columnName = "conv_background_")
	private String convBackground;

	@DatabaseField(columnName = "level_")
	private int level;

	@DatabaseField(columnName = "status_")
	private int staus;

	@DatabaseField(columnName = "info_")
	private String info;

	/**
	 * Starts at 0 for a conversation nobody has set.
	 */
	@DatabaseField(columnName = "top_")
	private int top = 0;

	@DatabaseField(columnName = "is_show_")
	private boolean isShow = true;

	/**
	 * No DatabaseField annotation, so ORMLite neither writes nor reads these three; they stay at 0
	 * or null after a query until code sets them.
	 */
	private long unreadCount;
	private UserInfo sigleChatUserInfo;
	private ChatMessage lastMessage;

	public boolean isShow() {
		return isShow;
	}

	public void setIsShow(boolean isShow) {
		this.isShow = isShow;
	}

	public ChatMessage getLastMessage() {
		return lastMessage;
	}

	public long getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(long unreadCount) {
		this.unreadCount = unreadCount;
	}

	public void setLastMessage(ChatMessage lastMessage) {
		this.lastMessage = lastMessage;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getConvName() {
		return convName;
	}

	public void setConvName(String convName) {
		this.convName = convName;
	}

	public int getConvType() {
		return convType;
	}

	public void setConvType(int convType) {
		this.convType = convType;
	}

	public boolean isRemind() {
		return isRemind;
	}

	public void setIsRemind(boolean isRemind) {
		this.isRemind = isRemind;
	}

	public String getLastMsgId() {
		return lastMsgId;
	}

	public void setLastMsgId(String lastMsgId) {
		this.lastMsgId = lastMsgId;
	}

	public long getLastChangeTime() {
		return lastChangeTime;
	}

	public void setLastChangeTime(long lastChangeTime) {
		this.lastChangeTime = lastChangeTime;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getCreateUid() {
		return createUid;
	}

	public void setCreateUid(String createUid) {
		this.createUid = createUid;
	}

	public int getMaxUsersCnt() {
		return maxUsersCnt;
	}

	public void setMaxUsersCnt(int maxUsersCnt) {
		this.maxUsersCnt = maxUsersCnt;
	}

	public String getConvBackground() {
		return convBackground;
	}

	public void setConvBackground(String convBackground) {
		this.convBackground = convBackground;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getStaus() {
		return staus;
	}

	public void setStaus(int staus) {
		this.staus = staus;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public UserInfo getSigleChatUserInfo() {
		return sigleChatUserInfo;
	}

	public void setSigleChatUserInfo(UserInfo sigleChatUserInfo) {
		this.sigleChatUserInfo = sigleChatUserInfo;
	}

	@Override
	public boolean equals(Object o) {
		boolean equal = false;
		if (this == o) equal = true;
		else if (o != null && o instanceof ChatConv && ((ChatConv) o).getId() != null) equal = ((ChatConv) o).getId().equals(getId());
		return equal;
	}

	@Override
	public int hashCode() {
		return getId().hashCode();
	}

	/**
	 * Leaves the table unchanged on a database upgrade, whatever the old and new versions.
	 */
	@Override
	public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
