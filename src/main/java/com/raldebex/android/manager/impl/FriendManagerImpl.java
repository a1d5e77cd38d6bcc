/*
 * Keeps the local friend list and friend-related push messages up to date and raises system
 * notifications for them. syncNow starts a friends fetch whose result comes back through
 * callBackListener and is handed to UserProfileManager; check starts a new fetch only when no
 * fetch has succeeded and the current one has failed or finished. Once bindListener has registered
 * with PushMessageCenter, "AFM" and "PFM" pushes first delete older untreated rows of the same
 * kind and then store the message. They then upsert the UserInfo rows involved and notify
 * according to the user's tip and disturb settings. Unless a setting ends the call early, they
 * finally post FRIEND_REQUEST_REFRESH on "__FRIEND_TOPIC__".
 */
package com.raldebex.android.manager.impl;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.raldebex.android.GlobalApplication;
import com.raldebex.android.R;
import com.raldebex.android.config.UserConfig;
import com.raldebex.android.db.DatabaseHelper;
import com.raldebex.android.entity.DataPackage;
import com.raldebex.android.entity.Friend;
import com.raldebex.android.entity.PushMessage;
import com.raldebex.android.entity.UserInfo;
import com.raldebex.android.http.HttpUiMessage;
import com.raldebex.android.manager.FriendManager;
import com.raldebex.android.manager.PushMessageCenter;
import com.raldebex.android.manager.UserManager;
import com.raldebex.android.manager.UserProfileManager;
import com.raldebex.android.manager.listener.PushMessageListener;
import com.raldebex.android.message.ApplyFriendMessage;
import com.raldebex.android.message.PfmMessage;
import com.raldebex.android.modules.launcher.controllers.MainActivity;
import com.raldebex.android.util.GsonUtil;

import common.android.lib.http.BaseHttpKit;
import common.android.lib.http.internal.HttpCallbackListener;
import common.android.lib.http.internal.HttpCallbackManager;
import common.android.lib.http.internal.Response;
import common.android.lib.manager.LogoutManager;
import common.android.lib.manager.imp.EventCenter;
import common.android.lib.manager.imp.EventType;
import common.android.lib.manager.listener.LogoutListener;
import common.android.lib.util.Print;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * There is a single process-wide instance. bindListener registers it for HTTP results, logout and
 * push messages, and also passes it to EventCenter.subscribeNoUi, where handleMessage reacts to
 * SYSTEM_START_WORK.
 */
public class FriendManagerImpl extends FriendManager implements
		HttpCallbackListener, PushMessageListener, Handler.Callback,
		LogoutListener {
	/*************************************************************************************************/
	/* STATIC */
	/*************************************************************************************************/
	private static final int NOTIFICATION_NEW_FRIEND = 8888;
	/*************************************************************************************************/
	/* INSTANCE */
	/*************************************************************************************************/
	private static final FriendManagerImpl INSTANCE = new FriendManagerImpl();

	public static FriendManager getInstance() {
		return INSTANCE;
	}

	/*************************************************************************************************/
	/* MEMBER */
	/*************************************************************************************************/
	private String TAG = getClass().getSimpleName();
	/**
	 * Holds the id of the latest friends fetch from syncNow. checkRequest asks the HTTP kit for
	 * that request's status.
	 */
	private String requestId;
	/**
	 * This flag becomes true when SYSTEM_START_WORK arrives and false again on logout.
	 */
	private AtomicBoolean startWork = new AtomicBoolean(false);
	/**
	 * This becomes true only when a TYPE_GET_FRIENDS response with result code 0 arrives. syncNow
	 * clears it again before each new fetch.
	 */
	private AtomicBoolean isSucess = new AtomicBoolean(false);
	private String tag = getClass().getSimpleName();
	private Context context;

	private FriendManagerImpl() {
		context = GlobalApplication.getContext();
		notificationManager = (NotificationManager) GlobalApplication
				.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

	}

	private NotificationManager notificationManager;

	@Override
	public void cancelNotification() {
		notificationManager.cancel(NOTIFICATION_NEW_FRIEND);
	}

	/*************************************************************************************************/
	/* PUBLIC_METHOD */
	/*************************************************************************************************/

	@Override
	public void syncNow() {
		// Clearing the flag first means that, until the new response arrives, checkRequest judges
		// the fetch only by its request status.
		isSucess.set(false);
		requestId = GlobalApplication.getHttpKit().getMyFriends();

	}

	/**
	 * Returns true if a fetch has already succeeded, or if the current request is PENDING, RUNNING
	 * or SUCESS. For example, a request that is FINISHED with a non-zero result code leaves
	 * isSucess false, so this returns false. Any status not listed also leaves the flag false.
	 */
	private boolean checkRequest() {
		boolean flags = isSucess.get();
		if (true != flags) {
			BaseHttpKit.Status status = GlobalApplication.getHttpKit().query(requestId);
			switch (status) {
			case PENDING:
			case RUNNING:
			case SUCESS:
				flags = true;
				break;
			case FAILED:
			case FINISHED:
				flags = false;
				break;
			}
		}
		return flags;

	}

	@Override
	public void check() {
		// A new fetch starts only when checkRequest returns false, so repeated calls while a fetch
		// is in flight do not stack requests.
		boolean flags = checkRequest();
		if (true == flags) {

		} else {
			syncNow();
		}
	}

	/*************************************************************************************************/
	/* EVENT */
	/*************************************************************************************************/
	@Override
	public void bindListener() {
		HttpCallbackManager.getInstance().registerHttpResultListener(this);
		LogoutManager.getInstance().registerLogoutListener(this);
		// PushMessageCenter passes each message to the listeners registered under its exact type,
		// so this instance receives "AFM" and "PFM" pushes one message at a time.
		PushMessageCenter.getInstance().registerListener("AFM", this);
		PushMessageCenter.getInstance().registerListener("PFM", this);
		EventCenter.subscribeNoUi("__LOGIN_REGISTER_TOPIC__",
				this);
	}

	@Override
	public void unBindListener() {

	}

	/*************************************************************************************************/
	/* IMPLEMENT_METHODS */
	/*************************************************************************************************/
	@Override
	public void callBackListener(Response response) {
		// Every HTTP result reaches this method because the listener is registered globally. Only
		// the two types below are acted on, and all others are ignored.
		switch (response.getType()) {
		case HttpUiMessage.TYPE_GET_FRIENDS:
			if (response.getResultCode() == 0) {
				// Success is recorded before the body is parsed, so a response whose body is null
				// still counts as a completed fetch for check.
				isSucess.set(true);

				TypeToken<DataPackage<List<Friend>>> token = new TypeToken<DataPackage<List<Friend>>>() {
				};
				DataPackage<List<Friend>> dataPackage = GsonUtil.fromJson(
						response.getJsonValue(), token);
				List<Friend> list = dataPackage.getBody();
				Print.i(tag, "friend data = " + list);
				if (list != null) {
					// A null body is skipped, but an empty list is still passed on.
					UserProfileManager.getInstance().addFriendResult(list);
				}
			}
			break;
		case HttpUiMessage.TYPE_UPDATE_FRIEND:
			if (response.getResultCode() == 0) {
				// A successful friend update reloads the profile of the logged-in user, so
				// UserManager must have a current user here.
				UserProfileManager.getInstance().load(
						UserManager.getInstance().getUser().getUid());
			}
			break;
		}
	}

	@Override
	public void onRecivePushMessage(String type, PushMessage msg) {
		// The sender's profile is reloaded for every push type, before the type is checked.
		UserProfileManager.getInstance().load(msg.getSuid());
		Dao<UserInfo, String> dao = DatabaseHelper.getHelper()
				.getUserInfoDao();
		if ("AFM".equals(type)) {
			// Every "AFM" push restarts the friends fetch, whatever its scene type.
			syncNow();
			if (msg instanceof ApplyFriendMessage) {
				ApplyFriendMessage applyFriendMessage = (ApplyFriendMessage) msg;
				if (applyFriendMessage.getSceneType() == 1) {// 好友申请
					// Removing untreated scene-1 "AFM" rows from this sender before saving leaves
					// only the newest request per sender from this path. If the delete throws, the
					// exception is only logged and the save still runs.
					DeleteBuilder<PushMessage, String> deleteBuilder = DatabaseHelper
							.getHelper().getPushMessageDao().deleteBuilder();
					try {
						deleteBuilder.where().eq("is_treated_", false).and()
								.eq("type_", type).and()
								.eq("scene_baee_pushmessage_type_", 1).and()
								.eq("suid_", msg.getSuid());
						int deleteResult = deleteBuilder.delete();
						Print.d(tag, "deleteResult = " + deleteResult);
					} catch (SQLException e) {
						e.printStackTrace();
					}
					msg.saveToDatabase();

					try {
						// The existing row is read first so that fields not set below keep their
						// stored values. A new row is keyed by the sender's uid.
						UserInfo userInfo = dao.queryForId(msg.getSuid());
						if (userInfo == null) {
							userInfo = new UserInfo();
							userInfo.setId(msg.getSuid());
						} 
							userInfo.setNickName(applyFriendMessage.getNickName());
							userInfo.setUserName(applyFriendMessage.getUserName());
							userInfo.setAvatar(String.valueOf(applyFriendMessage.getAvatar()));
							userInfo.setModified(applyFriendMessage.getModified());
							userInfo.setGroup(applyFriendMessage.getGroup());

						// A Profile is created only when the user has none, and its social
						// identity label is then overwritten from the push.
						UserInfo.Profile profile = userInfo.getProfile();
						if (profile == null) {
							profile = new UserInfo.Profile();
							profile.setUserId(msg.getSuid());
						} 
						profile.setSocialIdentityLabel(applyFriendMessage.getSocialIdentityLabel());
						userInfo.setProfile(profile);
						
						
						UserProfileManager.getInstance().load(
								msg.getSuid());
					
						
						
						dao.createOrUpdate(userInfo);
					} catch (SQLException e) {
						e.printStackTrace();
					}
					// Notification gate: "key.message.tip" defaults to true, and turning it off
					// ends the call before the refresh event is posted.
					boolean isShowTip = UserConfig.getInstance().getBoolean(
							"key.message.tip", true);
					if (!isShowTip) {
						return;
					}
					// In disturb mode 2, the default, the notification always shows. Mode 0 never
					// shows it, and mode 1 shows it only from hour 7 through hour 21. For example,
					// at 22:30 the hour is 22, which is above 21, so the method returns, while at
					// 07:05 the notification shows. Any other mode value falls through and shows
					// the notification.
					int disturbMode = UserConfig.getInstance().getInt(
							"key.message.disturb", 2);
					if (2 != disturbMode) {
						if (disturbMode == 0) {
							return;
						} else if (1 == disturbMode) {
							Calendar cal = Calendar.getInstance();
							int hour = cal.get(Calendar.HOUR_OF_DAY);
							if (hour < 7 || hour > 21) {
								return;
							}
						}
					}

					// The two-argument variant opens MainActivity with ACTION_NEW_FRIEND.
					showNotification("申请添加好友",
							applyFriendMessage.getNickName() + " 请求加你为好友.");
				} else if (applyFriendMessage.getSceneType() == 2) {// 好友申请通过
					// A scene-2 message is stored already marked as read and treated, and no
					// earlier rows are deleted first.
					msg.setIsRead(true);
					msg.setIsTreated(true);
					msg.saveToDatabase();
					try {
						// Only the nickname is written, so other stored fields of an existing user
						// are left as they are.
						UserInfo userInfo = dao.queryForId(msg.getSuid());
						if (userInfo == null) {
							userInfo = new UserInfo();
							userInfo.setId(msg.getSuid());
							userInfo.setNickName(applyFriendMessage
									.getNickName());
						}else{
							userInfo.setNickName(applyFriendMessage
									.getNickName());
						}
						UserProfileManager.getInstance().load(
								applyFriendMessage.getSuid());
						dao.createOrUpdate(userInfo);
					} catch (SQLException e) {
						e.printStackTrace();
					}

					boolean isShowTip = UserConfig.getInstance().getBoolean(
							"key.message.tip", true);
					if (!isShowTip) {
						return;
					}
					int disturbMode = UserConfig.getInstance().getInt(
							"key.message.disturb", 2);
					if (2 != disturbMode) {
						if (disturbMode == 0) {
							return;
						} else if (1 == disturbMode) {
							Calendar cal = Calendar.getInstance();
							int hour = cal.get(Calendar.HOUR_OF_DAY);
							if (hour < 7 || hour > 21) {
								return;
							}
						}
					}

					// The three-argument variant passes the sender uid as the chat id, so tapping
					// the notification opens that chat.
					showNotification("申请通过",applyFriendMessage.getInfo(),applyFriendMessage.getSuid());
				}
			}
			// This line is reached when no setting returned early, and also for "AFM" messages
			// that are not an ApplyFriendMessage or whose scene type is neither 1 nor 2.
			Message message2 = Message.obtain();
			message2.what = EventType.FriendType.FRIEND_REQUEST_REFRESH;
			EventCenter.post("__FRIEND_TOPIC__", message2);
		} else if ("PFM".equals(type)) {

			DeleteBuilder<PushMessage, String> deleteBuilder = DatabaseHelper
					.getHelper().getPushMessageDao().deleteBuilder();
			try {
				// Unlike the "AFM" delete, this one does not filter on scene type, so every
				// untreated "PFM" row from this sender is removed before the new one is saved.
				deleteBuilder.where().eq("is_treated_", false).and()
						.eq("type_", type).and().eq("suid_", msg.getSuid());
				int deleteResult = deleteBuilder.delete();
				Print.d(tag, "deleteResult = " + deleteResult);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			msg.saveToDatabase();

			// Every "PFM" message must be a PfmMessage, because any other subclass throws
			// ClassCastException at this cast.
			PfmMessage pfmMessage = (PfmMessage) msg;
			Set<String> set = new HashSet<String>();
			set.add(msg.getSuid());
			set.add(pfmMessage.getUid());
			set.add(pfmMessage.getTuid());
			try {
				UserInfo userInfo = dao.queryForId(pfmMessage.getUid());
				if (userInfo == null) {
					userInfo = new UserInfo();
					userInfo.setId(pfmMessage.getUid());
				} 
				// Nicknames are written only when they are non-empty, so a push without a name
				// does not erase the stored one. The same rule applies to the tuid user below.
				if (!TextUtils.isEmpty(pfmMessage.getNickName())) {
					userInfo.setNickName(pfmMessage.getNickName());
				}
				dao.createOrUpdate(userInfo);
				
				UserInfo tuserInfo = dao.queryForId(pfmMessage.getTuid());
				if (tuserInfo == null) {
					tuserInfo = new UserInfo();
					tuserInfo.setId(pfmMessage.getTuid());
				}
				if (!TextUtils.isEmpty(pfmMessage.gettNickName())) {
					tuserInfo.setNickName(pfmMessage.gettNickName());
				}
				dao.createOrUpdate(tuserInfo);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// The profiles are loaded only after both upserts, whether or not those upserts threw.
			UserProfileManager.getInstance().load(set);
			boolean isShowTip = UserConfig.getInstance().getBoolean(
					"key.message.tip", true);
			if (!isShowTip) {
				return;
			}
			int disturbMode = UserConfig.getInstance().getInt(
					"key.message.disturb", 2);
			if (2 != disturbMode) {
				if (disturbMode == 0) {
					return;
				} else if (1 == disturbMode) {
					Calendar cal = Calendar.getInstance();
					int hour = cal.get(Calendar.HOUR_OF_DAY);
					if (hour < 7 || hour > 21) {
						return;
					}
				}
			}
			// Scene 9 puts uid's nickname first and scene 10 puts tuid's nickname first. Any other
			// scene type shows nothing but still posts the refresh.
			if (9 == pfmMessage.getSceneBasePushMessageType()) {// 申请引荐
				StringBuilder sb = new StringBuilder();
				sb.append(pfmMessage.getNickName());
				sb.append("想认识 ");
				sb.append(pfmMessage.gettNickName());
				sb.append(" 请求引荐");
				showNotification("请求引荐好友", sb.toString());
			} else if (10 == pfmMessage.getSceneBasePushMessageType()) {
				StringBuilder sb = new StringBuilder();
				sb.append(pfmMessage.gettNickName());
				sb.append("想您引荐：");
				sb.append(pfmMessage.getNickName());
				showNotification("好友引荐", sb.toString());
			}
			Message message2 = Message.obtain();
			message2.what = EventType.FriendType.FRIEND_REQUEST_REFRESH;
			EventCenter.post("__FRIEND_TOPIC__", message2);
		}
	}

	@Override
	public void onRecivePushMessages(String type, List<PushMessage> msgs) {

	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case EventType.SYSTEM_START_WORK:
			startWork.set(true);
			syncNow();
			break;
		}
		return false;
	}

	@Override
	public void onLogout() {
		startWork.set(false);
		notificationManager.cancelAll();
	}

	/**
	 * In Android's vibrate pattern the first value is the delay before vibrating, and the rest
	 * alternate on and off, in milliseconds: wait 200, buzz 200, wait 200, buzz 200.
	 */
	public static final long[] VIBRATE_PATTERN_NEW_MMS = new long[] { 200, 200,
			200, 200 };

	
	/**
	 * Builds a notification that opens MainActivity with ACTION_CHAT_MESSAGE, the given chat id
	 * and chat type 1. Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier matching
	 * PendingIntent, so only the newest extras are delivered.
	 */
	private void showNotification(String title,String content,String chatId) {
		Intent notificationIntent = new Intent(
				GlobalApplication.getContext(), MainActivity.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notificationIntent.setAction(MainActivity.ACTION_CHAT_MESSAGE);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		notificationIntent.putExtra(MainActivity.KEY_EXTRA_CHAT_ID, chatId);
		notificationIntent.putExtra(MainActivity.KEY_EXTRA_CHAT_TYPE, 1);
		PendingIntent contentIntent = PendingIntent.getActivity(
				GlobalApplication.getContext(),
				0, notificationIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		Resources res = GlobalApplication.getContext().getResources();
		Print.i(TAG, "showNotification title = " + title + ", content = "
				+ content);
		Notification.Builder build = new Notification.Builder(context)
				.setContentIntent(contentIntent)
				.setSmallIcon(R.drawable.notification_small_icon)
				.setLargeIcon(
						BitmapFactory.decodeResource(res,
								R.drawable.ic_launcher))
				.setTicker(title).setWhen(System.currentTimeMillis())
				.setContentTitle(title).setAutoCancel(true)
				.setWhen(System.currentTimeMillis()).setContentText(content);
		Notification mNotification = createNotification(build);
		// This assignment replaces the whole flags field, so it holds only FLAG_AUTO_CANCEL
		// afterwards.
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		// The sound and vibrate settings both default to true. The sound points at the bundled raw
		// resource through an android.resource URI built from the package name and the resource
		// id.
		if (UserConfig.getInstance().getBoolean("key.message.sound",
				true)) {
			// notification sound resource by id
			mNotification.sound = Uri.parse("android.resource://"
					+ context.getPackageName() + "/" + R.raw.message);
		}
		if (UserConfig.getInstance().getBoolean("key.message.vibrate",
				true)) {
			mNotification.vibrate = VIBRATE_PATTERN_NEW_MMS;
		}
		// The same id is used as in the two-argument variant, so chat and friend notifications
		// replace each other.
		notificationManager.notify(NOTIFICATION_NEW_FRIEND, mNotification);
	}
	
	/**
	 * Matches the three-argument variant except that it uses ACTION_NEW_FRIEND and carries no chat
	 * id or chat type extras.
	 */
	private void showNotification(String title, String content) {
		Intent notificationIntent = new Intent(
				GlobalApplication.getContext(), MainActivity.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notificationIntent.setAction(MainActivity.ACTION_NEW_FRIEND);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(
				GlobalApplication.getContext(),
				0, notificationIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		Resources res = GlobalApplication.getContext().getResources();
		Print.i(TAG, "showNotification title = " + title + ", content = "
				+ content);
		Notification.Builder build = new Notification.Builder(context)
				.setContentIntent(contentIntent)
				.setSmallIcon(R.drawable.notification_small_icon)
				.setLargeIcon(
						BitmapFactory.decodeResource(res,
								R.drawable.ic_launcher))
				.setTicker(title).setWhen(System.currentTimeMillis())
				.setContentTitle(title).setAutoCancel(true)
				.setWhen(System.currentTimeMillis()).setContentText(content);
		Notification mNotification = createNotification(build);
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		if (UserConfig.getInstance().getBoolean("key.message.sound",
				true)) {
			// notification sound resource by id
			mNotification.sound = Uri.parse("android.resource://"
					+ context.getPackageName() + "/" + R.raw.message);
		}
		if (UserConfig.getInstance().getBoolean("key.message.vibrate",
				true)) {
			mNotification.vibrate = VIBRATE_PATTERN_NEW_MMS;
		}
		notificationManager.notify(NOTIFICATION_NEW_FRIEND, mNotification);
	}

}
