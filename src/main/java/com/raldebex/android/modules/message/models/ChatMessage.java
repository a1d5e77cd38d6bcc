/*
 * Stores chat messages in tb_chat_message through ORMLite and converts them to and from the
 * server's JSON. Outgoing messages start at createSendMessage; the caller fills the target and
 * content, and buildSendMessageParameter writes a header chosen by conversation type plus a body
 * chosen by message type. Incoming pushes go through build, which sets the conversation and type
 * and then lets setupMessage copy type-specific keys into fields. The generic columns data1,
 * data2, data3 and fileId are reused by different message types through named accessors, so their
 * meaning depends on messageType. Uid lists are kept as JSON array text and parsed back on read.
 */
package com.raldebex.android.modules.message.models;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.raldebex.android.db.DatabaseHelper;
import com.raldebex.android.entity.PushMessage;
import com.raldebex.android.entity.UserInfo;
import com.raldebex.android.manager.UserManager;
import com.raldebex.android.util.MessageUtil;
import com.raldebex.android.util.TimeUtil;

import common.android.lib.util.Print;
import common.android.lib.util.SDCardUtil;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tb_chat_message")
public class ChatMessage extends PushMessage implements Serializable {
	/**
	 * Each constant carries its wire code, declared in ascending order from 0 so the code equals
	 * the ordinal.
	 */
	public enum ChatMessageType {
		TEXT(0), IMAGE(1), CARD(2), VOICE(3), LOCATION(4), JMG(5), LMG(6), TIME_TIP(7);
		;
		private int _value = 0;

		private ChatMessageType(int value) {
			_value = value;
		}

		/**
		 * Converts a wire code back to its constant; any value outside 0 to 7 gives null, which
		 * build uses to drop the message.
		 */
		public static ChatMessageType valueOf(int value) {
			ChatMessageType messageType = null;
			switch (value) {
				case 0:
					messageType = TEXT;
					break;
				case 1:
					messageType = IMAGE;
					break;
				case 2:
					messageType = CARD;
					break;
				case 3:
					messageType = VOICE;
					break;
				case 4:
					messageType = LOCATION;
					break;
				case 5:
					messageType = JMG;
					break;
				case 6:
					messageType = LMG;
					break;
				case 7:
					messageType = TIME_TIP;
					break;
			}

			return messageType;
		}

		public int getValue() {
			return _value;
		}
	}

	/**
	 * Taken from the runtime class, so a subclass logs under its own name.
	 */
	protected final String TAG = getClass().getSimpleName();

	public static final int DIRECTION_RECIVE = 1;
	public static final int DIRECTION_SEND = 2;

	/**
	 * These match ChatConv.CONV_TYPE_*.
	 */
	public static final int CONV_TYPE_SINGLE_CHAT = 1;
	public static final int CONV_TYPE_GROUP_CHAT = 2;
	public static final int CONV_TYPE_MASS_CHAT = 3;

	/**
	 * Outgoing delivery progress; new messages default to SEND_STATU_SENDING.
	 */
	public static final int SEND_STATU_SENDING = 0;
	public static final int SEND_STATU_FAILED = 1;
	public static final int SEND_STATU_SUCESS = 2;
	public static final int SEND_STATU_ARRIVE= 3;
	public static final int SEND_STATU_REDED = 4;

	/**
	 * Progress of downloading a received attachment; build resets it to the default.
	 */
	public static final int RECIVER_STATU_DEFAULT = 0;
	public static final int RECIVER_STATU_DOWNLOADING = 1;
	public static final int RECIVER_STATU_DOWNLOAD_FAILED = 2;
	public static final int RECIVER_STATU_DOWNLOAD_SUCESS = 3;

	@DatabaseField(columnName = "chat_id_")
	private String chatId;

	@DatabaseField(columnName = "file_id_")
	private int fileId;

	@DatabaseField(columnName = "content_")
	private String content;

	@DatabaseField(columnName = "file_path_")
	private String filePath;

	@DatabaseField(columnName = "msg_duration_")
	private int duration;

	@DatabaseField(columnName = "msg_longitude_")
	private double longitude;

	@DatabaseField(columnName = "msg_latitude_")
	private double latitude;

	@DatabaseField(columnName = "msg_address_")
	private String address;

	@DatabaseField(columnName = "direction_")
	private int direction;

	@DatabaseField(columnName = "conv_type_")
	private int convType;

	@DatabaseField(columnName = "msg_recive_status_")
	private int reciveStatus;

	@DatabaseField(columnName = "msg_send_status_")
	private int sendStatus = SEND_STATU_SENDING;

	@DatabaseField(columnName = "image_width_")
	private int imageWidth = 0;

	@DatabaseField(columnName = "image_height_")
	private int imageHeight = 0;

	//data1: nickname
	@DatabaseField(columnName = "data1_")
	private String data1;

	//data2: kick out uid
	@DatabaseField(columnName = "data2_")
	private String data2;

	//data3：invited
	@DatabaseField(columnName = "data3_")
	private String data3;

	@DatabaseField(columnName = "data4_")
	private String data4;

	/**
	 * ENUM_INTEGER stores the ordinal, which matches getValue because the constants are declared
	 * in code order.
	 */
	@DatabaseField(columnName = "message_type_", dataType = DataType.ENUM_INTEGER)
	private ChatMessageType messageType = ChatMessageType.TEXT;

	/**
	 * JSON array text of recipient uids for a mass chat, set by setJsonArrayMassUids and parsed by
	 * getMassUids and buildSendMessageParameter.
	 */
	@DatabaseField(columnName = "msg_mass_uids_")
	private String massUids;

	@DatabaseField(columnName = "read_status_")
	private boolean readStatus = false;

	/**
	 * Builds an outgoing message that is already read, in the sending state, stamped with the
	 * current seconds as both create and receive time, with a new id and the logged-in user's uid
	 * as sender. A user must be logged in. Chat id, conversation type, message type and content
	 * are left for the caller.
	 */
	public static ChatMessage createSendMessage() {
		ChatMessage chatMessage = new ChatMessage();
		chatMessage.setDirection(DIRECTION_SEND);
		chatMessage.setCreateTime(TimeUtil.getSeconds());
		chatMessage.setReciveTime(TimeUtil.getSeconds());
		chatMessage.setId(MessageUtil.createMsgId());
		chatMessage.setIsRead(true);
		chatMessage.setReadStatus(true);
		chatMessage.setSendStatus(SEND_STATU_SENDING);
		chatMessage.setSuid(UserManager.getInstance().getUser().getUid());
		return chatMessage;
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	/**
	 * getInt, getString and getDouble throw JSONException when a key is missing, which stops the
	 * remaining setters; optString gives an empty string instead.
	 */
	private void setupMessage(JSONObject jo) throws JSONException {
		if (getMessageType() == null) {
			return;
		}
		switch (getMessageType()) {
			case TEXT:
				setContent(jo.getString("value"));
				break;
			case IMAGE:
				setFileId(jo.getInt("value"));
				setImageWidth(jo.getInt("image_width"));
				setImageHeight(jo.getInt("image_height"));
				break;
			case VOICE:
				setFileId(jo.getInt("value"));
				setDuration(jo.getInt("duration"));
				// The local path is built from the message id, so an id "m1" gives the audio
				// directory plus "m1.amr"; the id must be set before this runs.
				setFilePath(SDCardUtil.RKH_AUDIO_MESSAGE_PATH + getId() + ".amr");
				break;
			case LOCATION:
				setFileId(jo.getInt("value"));
				setLongitude(jo.getDouble("lon"));
				setLatitude(jo.getDouble("lat"));
				setAddress(jo.optString("address"));
				setLocationTitle(jo.getString("title"));
				setImageWidth(jo.getInt("image_width"));
				setImageHeight(jo.getInt("image_height"));
				break;
			case CARD:
				// Nickname goes to data1, avatar to data3 and uid to data2.
				setRecommednNickName(jo.getString("nickname"));
				setRecommendAvatar(jo.getString("avatar"));
				setRecommendUid(jo.getString("uid"));
				break;
			case JMG:
				setInvit(jo.getString("invit"));
				setInvitMsg(jo.getString("invited_msg"));
				// The invited array is kept as its JSON text in data3 and parsed again by
				// getInvited.
				setInvited(jo.getJSONArray("invited").toString());
				break;
			case LMG:
				setNickname(jo.optString("nickname"));
				// The scene type is stored in the fileId column.
				setSceneType(jo.getInt("scene_type"));
				if (getSceneType() == 12) {
					// Each listed user is created or updated in the local user table with the
					// pushed nickname, and its uid is collected. A SQLException on one user is
					// printed and the loop goes on. For example, [{"uid":"a","nickname":"x"}]
					// stores user "a" named "x" and sets data2 to ["a"].
					JSONArray userJsonArray = jo.getJSONArray("user");
					int count = userJsonArray.length();
					JSONArray uidArray = new JSONArray();
					JSONObject uidJsonObject;
					for (int i = 0; i < count; i++) {
						uidJsonObject = userJsonArray.getJSONObject(i);
						String uid = uidJsonObject.getString("uid");
						String nickName = uidJsonObject.optString("nickname");
						uidArray.put(uid);
						Dao<UserInfo, String> userDao = DatabaseHelper.getHelper().getUserInfoDao();

						try {
							UserInfo userInfo = userDao.queryForId(uid);
							if (userInfo == null) {
								userInfo = new UserInfo();
								userInfo.setId(uid);
							}
							userInfo.setNickName(nickName);

							userDao.createOrUpdate(userInfo);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
					setKickOutUid(uidArray.toString());
				} else if (getSceneType() == 11) {

				} else if (getSceneType() == 13) {

				}
				break;
			default:
				break;
		}
	}

	/**
	 * Turns an incoming push into a received, unread message. MMS is a single chat whose chat id
	 * is the sender uid; MMG, JMG and LMG are group chats keyed by talk_id. The message type must
	 * be set before setupMessage, which switches on it. Other push types keep only the direction
	 * and read flags. A JSON error leaves the message partly filled, but it is still returned. An
	 * MMS or MMG whose "type" is outside 0 to 7 gives null, so PushMessage.create skips it.
	 */
	@Override
	protected PushMessage build() {
		setDirection(ChatMessage.DIRECTION_RECIVE);
		setIsRead(false);
		setReadStatus(false);
		setReciveStatus(RECIVER_STATU_DEFAULT);

		try {
			JSONObject messageJsonObject = new JSONObject(getMessage());
			if ("MMS".equals(getType())) {
				setMessageType(ChatMessageType.valueOf(messageJsonObject.optInt("type")));
				setConvType(ChatConv.CONV_TYPE_SINGLE_CHAT);
				setChatId(getSuid());
				setupMessage(messageJsonObject);
			} else if ("MMG".equals(getType())) {
				setConvType(ChatConv.CONV_TYPE_GROUP_CHAT);
				setChatId(messageJsonObject.getString("talk_id"));
				setMessageType(ChatMessageType.valueOf(messageJsonObject.optInt("type")));
				setupMessage(messageJsonObject);
			} else if ("JMG".equals(getType())) {
				setConvType(ChatConv.CONV_TYPE_GROUP_CHAT);
				setChatId(messageJsonObject.getString("talk_id"));
				setMessageType(ChatMessageType.JMG);
				setupMessage(messageJsonObject);
			} else if ("LMG".equals(getType())) {
				setConvType(ChatConv.CONV_TYPE_GROUP_CHAT);
				setChatId(messageJsonObject.getString("talk_id"));
				setMessageType(ChatMessageType.LMG);
				setupMessage(messageJsonObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return getMessageType() == null ? null : this;
	}

	/**
	 * The header depends on convType. A single chat sends chatId as a one-element tuids array; a
	 * group chat sends talk_id; a mass chat sends massUids as tuids. Example: a TEXT message "k"
	 * to "u1" saying "hi" gives {"key":"k","tuids":["u1"],"type":0,"value":"hi"}. Any other
	 * convType gets only the body keys. messageType must not be null.
	 */
	public String buildSendMessageParameter() {
		JSONObject jsonObject = new JSONObject();
		try {
			if (getConvType() == ChatConv.CONV_TYPE_SINGLE_CHAT) {
				JSONArray array = new JSONArray();
				array.put(getChatId());
				jsonObject.put("key", getId());
				jsonObject.put("tuids", array);
				jsonObject.put("type", getMessageType().getValue());
			} else if (getConvType() == ChatConv.CONV_TYPE_GROUP_CHAT) {
				jsonObject.put("key", getId());
				jsonObject.put("talk_id", getChatId());
				jsonObject.put("type", getMessageType().getValue());
			} else if (getConvType() == ChatConv.CONV_TYPE_MASS_CHAT) {
				JSONArray array = new JSONArray(massUids);
				jsonObject.put("key", getId());
				jsonObject.put("tuids", array);
				jsonObject.put("type", getMessageType().getValue());
			}

			Print.d(TAG, jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Runs outside the try, so the body is still added when the header throws.
		buidMsgContent(jsonObject);
		return jsonObject.toString();
	}

	public void setJsonArrayMassUids(String uids) {
		massUids = uids;
	}

	/**
	 * Returns an empty list when massUids is null, empty or not a JSON array.
	 */
	public List<String> getMassUids() {
		List<String> uidsList = new ArrayList<String>();

		if (!TextUtils.isEmpty(massUids)) {
			try {
				JSONArray jsonArray = new JSONArray(massUids);
				for (int i = 0, l = jsonArray.length(); i < l; i++) uidsList.add(jsonArray.getString(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return uidsList;
	}

	/**
	 * Writes the same keys that setupMessage reads for each type; JMG, LMG and TIME_TIP add
	 * nothing.
	 */
	private void buidMsgContent(JSONObject jsonObject) {
		try {
			switch (getMessageType()) {
				case TEXT:
					jsonObject.put("value", getContent());
					break;
				case IMAGE:
					jsonObject.put("image_width", getImageWidth());
					jsonObject.put("image_height", getImageHeight());
					break;
				case VOICE:
					jsonObject.put("duration", getDuration());
					break;
				case LOCATION:
					jsonObject.put("lat", getLatitude());
					jsonObject.put("lon", getLongitude());
					jsonObject.put("address", getAddress());
					jsonObject.put("title", getLocationTitle());
					jsonObject.put("image_width", getImageWidth());
					jsonObject.put("image_height", getImageHeight());
					break;
				case CARD:
					jsonObject.put("uid", getRecommendUid());
					jsonObject.put("nickname", getRecommendNickName());
					jsonObject.put("avatar", getRecommendAvatar());
					break;
				default:
					break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shares the fileId column, so it is meaningful only on LMG messages.
	 */
	public int getSceneType() {
		return fileId;
	}

	public void setSceneType(int sceneType) {
		fileId = sceneType;
	}

	public void setKickOutUid(String kickUids) {
		data2 = kickUids;
	}

	/**
	 * Parses data2 as a JSON array; text that is not an array gives an empty list and prints the
	 * exception.
	 */
	public List<String> getKickUids() {
		List<String> kickUidList = new ArrayList<String>();

		try {
			JSONArray kickUidsArray = new JSONArray(data2);
			for (int i = 0, l = kickUidsArray.length(); i < l; i++) {
				kickUidList.add(kickUidsArray.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return kickUidList;
	}

	/**
	 * data1 holds the LMG nickname, the JMG inviter, the CARD nickname or the LOCATION title, one
	 * meaning per message type.
	 */
	public void setNickname(String nickname) {
		data1 = nickname;
	}

	public String getNickName() {
		return data1;
	}

	public void setInvit(String uid) {
		data1 = uid;
	}

	public String getInvit() {
		return data1;
	}

	/**
	 * data2 also holds LMG kicked uids and the CARD uid, so it is read according to messageType.
	 */
	public void setInvitMsg(String invitMsg) {
		data2 = invitMsg;
	}

	public String getInvitMsg() {
		return data2;
	}

	public void setInvited(String invited) {
		data3 = invited;
	}

	/**
	 * Parses data3 the same way as getKickUids parses data2, giving an empty list when it is not a
	 * JSON array.
	 */
	public List<String> getInvited() {
		List<String> uidsList = new ArrayList<String>();

		try {
			JSONArray jsonArray = new JSONArray(data3);
			for (int i = 0, l = jsonArray.length(); i < l; i++) uidsList.add(jsonArray.getString(i));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return uidsList;
	}

	public void setRecommednNickName(String nickName) {
		data1 = nickName;
	}

	public String getRecommendNickName() {
		return data1;
	}

	public String getRecommendUid() {
		return data2;
	}

	public void setRecommendUid(String recommendUid) {
		data2 = recommendUid;
	}

	public String getRecommendAvatar() {
		return data3;
	}

	public void setRecommendAvatar(String recommendAvatar) {
		data3 = recommendAvatar;
	}

	public String getChatId() {
		return chatId;
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public ChatMessageType getMessageType() {
		return messageType;
	}

	public void setMessageType(ChatMessageType messageType) {
		this.messageType = messageType;
	}

	public boolean isReadStatus() {
		return readStatus;
	}

	public void setReadStatus(boolean readStatus) {
		this.readStatus = readStatus;
	}

	public int getFileId() {
		return fileId;
	}

	public void setFileId(int fileId) {
		this.fileId = fileId;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public int getConvType() {
		return convType;
	}

	public void setConvType(int convType) {
		this.convType = convType;
	}

	public int getSendStatus() {
		return sendStatus;
	}

	public void setSendStatus(int sendStatus) {
		this.sendStatus = sendStatus;
	}

	public void setLocationTitle(String title) {
		data1 = title;
	}

	public String getLocationTitle() {
		return data1;
	}

	public int getReciveStatus() {
		return reciveStatus;
	}

	public void setReciveStatus(int reciveStatus) {
		this.reciveStatus = reciveStatus;
	}
}
