/*
 * Drives one chat conversation screen. It loads the newest messages of a conversation into a list
 * and sends text, voice, image, location and recommendation messages. It keeps the list in step
 * with event messages about new, sent, downloaded and cleared messages. LoadMessageTask reads a
 * window of maxCount messages and their people's profiles in the background, then replaces
 * _dataList and inserts time tips; LoadUserInfo only refreshes the shared nameCache that the
 * adapter reads for names. The input bar keeps three exclusive toggles (voice, emoji, media
 * panel), and the panels are shown through delayed handler messages after the soft keyboard is
 * hidden. For groups, a banner shows a changed group notice to members who are not the creator and
 * hides itself after five seconds.
 */
package com.raldebex.android.modules.message.controllers;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.raldebex.android.GlobalApplication;
import com.raldebex.android.R;
import com.raldebex.android.config.UserConfig;
import com.raldebex.android.db.DatabaseHelper;
import com.raldebex.android.entity.UserInfo;
import com.raldebex.android.manager.UserManager;
import com.raldebex.android.manager.UserProfileManager;
import com.raldebex.android.modules.common.controllers.RKHBaseActivity;
import com.raldebex.android.modules.common.emoji_input.EmojiFragment;
import com.raldebex.android.modules.common.emoji_input.SendMediaFragment;
import com.raldebex.android.modules.common.emoji_input.SmiliesEditText;
import com.raldebex.android.modules.common.emoji_input.record.AudioRecordButton;
import com.raldebex.android.modules.common.emoji_input.record.MediaManager;
import com.raldebex.android.modules.common.views.NavigationBar;
import com.raldebex.android.modules.common.views.ResizeLayout;
import com.raldebex.android.modules.contacts.controllers.ContactDetailFragment;
import com.raldebex.android.modules.message.ChatMessageManager;
import com.raldebex.android.modules.message.models.ChatConv;
import com.raldebex.android.modules.message.models.ChatMember;
import com.raldebex.android.modules.message.models.ChatMessage;
import com.raldebex.android.modules.message.views.ChatMessageListView;
import com.raldebex.android.modules.message.views.ChatMessageVoiceItem;
import com.raldebex.android.util.DensityUtil;
import com.raldebex.android.util.EditUtil;
import com.raldebex.android.util.FragmentManagerUtil;
import com.raldebex.android.util.ImageUtil;
import com.raldebex.android.util.TimeUtil;
import com.raldebex.android.util.ToastUtil;

import common.android.lib.http.internal.Response;
import common.android.lib.manager.imp.EventCenter;
import common.android.lib.manager.imp.EventType;
import common.android.lib.ui.base.BaseFragment;
import common.android.lib.util.CustomAsyncTask;
import common.android.lib.util.Print;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ChatMessageFragment extends BaseFragment implements
		View.OnClickListener, ChatMessageListView.ChatContentListViewListener, ResizeLayout.OnResizeListener, EmojiFragment.EmojiFragmentListener, SendMediaFragment.SendMediaFragmentListener, Handler.Callback {
	/**
	 * Argument key for the conversation type read in onCreate. It is also read from the event
	 * bundle when the conversation is switched in place.
	 */
	public static final String KEY_CONV_TYPE = "key.conv.type";
	/**
	 * Argument and event bundle key holding the conversation id. handleMessage compares the bundle
	 * value with convId to drop events meant for other conversations.
	 */
	public static final String KEY_CONV_ID = "key.conv.id";
	private final String TAG = getClass().getSimpleName();
	private RKHBaseActivity _activity;
	private ChatMessageListView _listView;
	private Button _sendButton;//发送按钮
	private ImageButton _emojiButton;//表情按钮
	private ImageButton _addButton;//加号按钮
	private AudioRecordButton _audioRecordButton;//录音按钮
	private ImageButton _voiceAndKeyboardButton;//语音与键盘按钮
	private SmiliesEditText _editText;//输入框
	private ResizeLayout _rootResizeLayout;//根视图
	private LoadUserInfo loadProfileTask;
	/**
	 * Uid-to-profile cache handed to the adapter. Both background tasks write into it from
	 * doInBackground while the UI reads it, so it must stay a concurrent map. Entries are only
	 * added or overwritten in this fragment, never removed.
	 */
	private Map<String, UserInfo> nameCache = new ConcurrentHashMap<String, UserInfo>();//用户信息缓存
	private int convType;//1:单聊，2:群聊
	private String convId;
	private ChatMessageAdapter _chatAdapter;//消息列表适配器
	private NavigationBar navigationBar;
	private LoadMessageTask loadTask;
	/**
	 * Size of the message window last requested. Each pull at the top asks for 20 more, so 20
	 * becomes 40, then 60. onPostExecute writes back the count that produced the shown rows.
	 */
	private long maxCount = 20;
	/**
	 * Set from each load result. Once it is false, pulling at the top no longer starts a query.
	 */
	private boolean isHaveMore = true;

	/**
	 * Input bar container. It is hidden for conversation id "0", so that conversation has no
	 * input.
	 */
	private ResizeLayout emojiEditTextResizeLayout;

	//群公告
	private LinearLayout noticeContainer;
	private TextView groupMasterName;
	private TextView notice;
	private ChatConv chatConv;


	/**
	 * 表情Fragment
	 */
	private EmojiFragment _emojiFragment;
	/**
	 * The two panel codes are posted 150 ms after the soft keyboard is hidden. HIDEN_NOTICE is the
	 * delayed auto-hide of the notice banner.
	 */
	private final int WHAT_SHOW_EMOJI = 0;

	/**
	 * 多媒体Fragment
	 */
	private SendMediaFragment _sendMediaFragment;
	private final int WHAT_SHOW_MEDIA = 1;

	/**
	 * 群公告隐藏
	 */
	private final int HIDEN_NOTICE = 2;

	/**
	 * Toggle state of the voice, emoji and media buttons. Each button click clears the other two,
	 * so at most one of them is true after any click.
	 */
	private boolean _voiceAndKeyboardTag = false;
	private boolean _emojiButtonTag = false;
	private boolean _sendMediaButtonTag = false;

	/**
	 * Creates a panel fragment lazily on first use and adds it into the chat container without
	 * animation; later it only shows it again. Each branch also hides the other panel, so the
	 * emoji and media panels never stay visible together.
	 */
	private Handler _showFragmentHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case WHAT_SHOW_EMOJI:
					if (_emojiFragment == null) {
						_emojiFragment = new EmojiFragment();
						_emojiFragment.setListener(ChatMessageFragment.this);
						FragmentManagerUtil.addNoAnimation(getFragmentManager(), R.id.fl_chat_message_fragment, null, _emojiFragment, true);
					} else {
						_emojiFragment.show();
					}
					if (_sendMediaFragment != null && !_sendMediaFragment.isHidden()) {
						_sendMediaFragment.hide();
					}

					break;
				case WHAT_SHOW_MEDIA:
					if (_sendMediaFragment == null) {
						_sendMediaFragment = new SendMediaFragment();
						_sendMediaFragment.setListener(ChatMessageFragment.this);
						FragmentManagerUtil.addNoAnimation(getFragmentManager(), R.id.fl_chat_message_fragment, null, _sendMediaFragment, true);
					} else {
						_sendMediaFragment.show();
					}
					if (_emojiFragment != null && !_emojiFragment.isHidden()) {
						_emojiFragment.hide();
					}
					break;
				// Runs 5000 ms after showNotice unless a banner tap or a newer showNotice removes
				// it first.
				case HIDEN_NOTICE:
					noticeContainer.setVisibility(View.GONE);
					break;
			}


			return false;
		}
	});

	public ChatMessageFragment() {
	}

	/**
	 * Rows shown by the adapter: stored messages plus locally built TIME_TIP rows. LoadUserInfo is
	 * always given a copy of this list rather than the list itself.
	 */
	private ArrayList<ChatMessage> _dataList = new ArrayList<ChatMessage>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retains the instance, so convId, convType, the rows and the caches survive a
		// configuration change.
		setRetainInstance(true);
		convType = getArguments().getInt(KEY_CONV_TYPE);
		convId = getArguments().getString(KEY_CONV_ID);
		Print.i(TAG, "convType = " + convType);
		Print.i(TAG, "convId = " + convId);
		// Groups request fresh chat info from the server, and single chats preload the peer's
		// profile.
		if (2 == convType) {
			GlobalApplication.getHttpKit().getChatInfo(convId);
		} else {
			UserProfileManager.getInstance().load(convId);
		}
		// Must run here, before onCreateView, because initViews reads chatConv.getConvName() when
		// it builds the header for groups.
		initData();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		Print.i(TAG, "onHiddenChanged hidden = " + hidden);
		// When the fragment becomes visible again, it reloads the conversation record and title
		// and refetches profiles for a snapshot of the current rows. Hiding stops any voice
		// playback.
		if (!hidden) {
			initData();
			setNavagationTitle();
			if (loadProfileTask != null) {
				loadProfileTask.cancel(true);
			}
			loadProfileTask = new LoadUserInfo();
			loadProfileTask.execute(new ArrayList<ChatMessage>(_dataList));

		} else {
			MediaManager.stop();
		}
		// Marks this conversation as the one being viewed while visible and clears the mark while
		// hidden, the same as onResume and onPause do.
		if (hidden) {
			ChatMessageManager.getInstance().setCurrentChatId(null);
		} else {
			ChatMessageManager.getInstance().setCurrentChatId(convId);
		}


	}

	@Override
	public void onPause() {
		super.onPause();
		Print.i(TAG, "onPause");
		ChatMessageManager.getInstance().setCurrentChatId(null);
		MediaManager.stop();
	}

	@Override
	public void onResume() {
		super.onResume();
		Print.i(TAG, "onResume");
		ChatMessageManager.getInstance().setCurrentChatId(convId);
	}

	/**
	 * Reloads chatConv from the manager by convId. It runs on create, when the fragment is shown
	 * again and when the conversation is switched.
	 */
	private void initData() {
		chatConv = ChatMessageManager.getInstance().queryChat(convId);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		noticeContainer = (LinearLayout) get(R.id.mms_group_notice);
		groupMasterName = (TextView) get(R.id.mms_group_master_name);
		notice = (TextView) get(R.id.mms_group_notice_content);
		// Registers this fragment, a Handler.Callback, on the message and profile topics.
		// onDestroyView unregisters it, so the subscription follows the view's lifetime.
		EventCenter.subscribe("__MMS_TOPIC__", this);
		EventCenter.subscribe("__USER_PROFILE_TOPIC__", this);
		// Every new view starts again from the newest 20 messages and scrolls to the bottom,
		// because isFirst is true.
		maxCount = 20;
		isHaveMore = true;
		startQuery(maxCount, true);
		setNavagationTitle();
		// Conversation "0" gets no input bar. initViews also skips the header buttons for it, and
		// avatar taps do nothing.
		if ("0".equals(convId)) {
			emojiEditTextResizeLayout.setVisibility(View.GONE);
		}


		// A tap cancels the pending auto-hide, hides the banner and opens the group info page over
		// this fragment.
		noticeContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_showFragmentHandler.removeMessages(HIDEN_NOTICE);
				noticeContainer.setVisibility(View.GONE);
				ChangeGroupInfo chatGroupInfo = new ChangeGroupInfo();
				Bundle bundle = new Bundle();
				bundle.putString(KEY_CONV_ID, convId);
				chatGroupInfo.setArguments(bundle);
				FragmentManagerUtil.add(getFragmentManager(), R.id.fl_content, ChatMessageFragment.this, chatGroupInfo);

			}
		});


		//处理群公告显示
		if (convType == 2 && !UserManager.getInstance().getUser().getUid().equals(chatConv.getCreateUid())) {
			// The last notice seen is kept in UserConfig under the conversation id. An empty
			// notice deletes that entry, and the banner appears only when the text differs from
			// the stored one. Example: stored "A" and current "B" stores "B" and shows it; on the
			// next visit "B" equals the stored text and nothing is shown.
			String oldNotice = UserConfig.getInstance().getString(convId, null);
			String info = chatConv.getInfo();
			if (TextUtils.isEmpty(info)) {
				UserConfig.getInstance().remove(convId);
			} else if (!info.equals(oldNotice)) {
				UserConfig.getInstance().put(convId, info);
				showNotice();
			}
		}
	}

	/**
	 * Removes any pending hide first, so a second call restarts the full five seconds. The
	 * creator's name falls back to the raw uid when no profile is stored.
	 */
	private void showNotice() {
		_showFragmentHandler.removeMessages(HIDEN_NOTICE);
		noticeContainer.setVisibility(View.VISIBLE);
		UserInfo master = UserProfileManager.getInstance().query(chatConv.getCreateUid());
		groupMasterName.setText(master == null ? chatConv.getCreateUid() : master.getName());
		notice.setText(chatConv.getInfo());
		_showFragmentHandler.sendEmptyMessageDelayed(HIDEN_NOTICE, 5000);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Print.e(TAG, "------------onDestroyView---------------");
		EventCenter.unSubscribe("__MMS_TOPIC__", this);
		EventCenter.unSubscribe("__USER_PROFILE_TOPIC__", this);
		// Cancels both tasks. Their onPostExecute also checks isViewLoaded before touching any
		// view.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		if (loadProfileTask != null) {
			loadProfileTask.cancel(true);
		}
	}

	/**
	 * Single chats use the peer's profile name and cache the profile, or show the raw id when none
	 * is stored. Groups use the conversation name.
	 */
	private void setNavagationTitle() {
		if (convType == 1) {
			UserInfo userInfo = UserProfileManager.getInstance().query(convId);
			if (userInfo != null) {
				navigationBar.setTitle(userInfo.getName());
				nameCache.put(userInfo.getId(), userInfo);
			} else {
				navigationBar.setTitle(convId);
			}
		} else if (convType == 2) {
			navigationBar.setTitle(chatConv.getConvName());
		}
	}

	/**
	 * When the last row is more than 300 seconds old, appends a TIME_TIP stamped with the current
	 * time, so the message added next gets a time header. Example: last row received at 1000 and
	 * now 1400 gives a gap of 400 > 300, so a tip is added. Nothing happens on an empty list.
	 */
	private void makeSureAddTimeTip() {
		if (_dataList.size() > 0) {
			ChatMessage chatMessage = _dataList.get(_dataList.size() - 1);
			if (TimeUtil.getSeconds() - chatMessage.getReciveTime() > 300) {
				ChatMessage m = new ChatMessage();
				m.setMessageType(ChatMessage.ChatMessageType.TIME_TIP);
				m.setReciveTime(TimeUtil.getSeconds());
				_dataList.add(m);
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			// New message, group dissolved and kicked out are handled alike. The stored message
			// named in the event is appended and scrolled to, and the unread count is reset
			// because the conversation is on screen. For groups, profiles are refetched so a new
			// sender gets a name.
			case EventType.MMSEventType.WHAT_RECIVE_NEW_MESSAGE:
			case EventType.MMSEventType.WHAT_GROUP_DISSOLVE:
			case EventType.MMSEventType.WHAT_GROUP_KICK_OUT:
				String convId1 = msg.getData().getString(KEY_CONV_ID);
				if (!convId.equals(convId1)) {
					break;
				}
				String msgId1 = msg.getData().getString("key.message.id");
				ChatMessage mesg1 = ChatMessageManager.getInstance().query(msgId1);
				if (mesg1 != null) {
					ChatMessageManager.getInstance().resetReadChatConvUnread(convId1);
					makeSureAddTimeTip();
					_dataList.add(mesg1);
					_chatAdapter.notifyDataSetChanged();
					_listView.setSelection(_dataList.size() - 1);
					if (2 == convType) {
						if (loadProfileTask != null) {
							loadProfileTask.cancel(true);
						}
						loadProfileTask = new LoadUserInfo();
						loadProfileTask.execute(new ArrayList<ChatMessage>(_dataList));
					}
				}
				break;
			// Finds the sent message by id among the current rows. Result code 0 sets send status
			// 2; any other code sets 1 and shows the response as a toast. A message no longer in
			// the list is ignored.
			case EventType.MMSEventType.WHAT_SEND_MESSAGE_RESULT:
				String convId2 = msg.getData().getString(KEY_CONV_ID);
				if (!convId.equals(convId2)) {
					break;
				}

				String msgId2 = msg.getData().getString("key.message.id");
				Response response2 = (Response) msg.getData().getSerializable("key.http.response");
				for (ChatMessage chatMessage : _dataList) {
					if (msgId2.equals(chatMessage.getId())) {
						if (response2.getResultCode() == 0) {
							chatMessage.setSendStatus(2);
						} else {
							chatMessage.setSendStatus(1);
							ToastUtil.makeText(getContext(), response2);
						}
						_chatAdapter.notifyDataSetChanged();
						break;
					}
				}
				break;
			// On download success, marks receive status 3 and starts playback on the adapter's
			// voice item for that id, if the adapter returns one. On failure, sets status 2 and
			// shows a toast.
			case EventType.MMSEventType.WHAT_DOWNLOAD_MESSAGE_ATTACHMEN:
				String convId4 = msg.getData().getString(KEY_CONV_ID);
				if (!convId.equals(convId4)) {
					break;
				}
				String msgId4 = msg.getData().getString("key.message.id");
				Response response4 = (Response) msg.getData().getSerializable("key.http.response");
				for (ChatMessage chatMessage : _dataList) {
					if (msgId4.equals(chatMessage.getId())) {
						if (response4.getResultCode() == 0) {
							chatMessage.setReciveStatus(3);//开始播放
							ChatMessageVoiceItem voice = _chatAdapter.get(msgId4);
							if (voice != null) {
								voice.playVoice();
							}
						} else {
							chatMessage.setReciveStatus(2);
							ToastUtil.makeText(getContext(), response4);
						}
						_chatAdapter.notifyDataSetChanged();
						break;
					}
				}
				break;
			// Reloads the conversation and reruns the notice check from onActivityCreated, then
			// refreshes the title, so a renamed group or a changed notice appears at once.
			case EventType.MMSEventType.WHAT_GROUP_INFO_REFRESH:
				String convId3 = msg.getData().getString("key.conv.id");
				if (!convId.equals(convId3)) {
					break;
				}
				chatConv = ChatMessageManager.getInstance().queryChat(convId3);
				if (!UserManager.getInstance().getUser().getUid().equals(chatConv.getCreateUid())) {
					String oldNotice = UserConfig.getInstance().getString(convId, null);
					String info = chatConv.getInfo();
					if (TextUtils.isEmpty(info)) {
						UserConfig.getInstance().remove(convId);
					} else if (!info.equals(oldNotice)) {
						UserConfig.getInstance().put(convId, info);
						showNotice();
					}
				}

				setNavagationTitle();
				break;
			// Any profile change refetches names for a snapshot of the rows. The earlier task is
			// cancelled first.
			case EventType.ProfileType.PROFILE_REFRESH:
				if (loadProfileTask != null) {
					loadProfileTask.cancel(true);
				}
				loadProfileTask = new LoadUserInfo();
				loadProfileTask.execute(new ArrayList<ChatMessage>(_dataList));
				break;
			// Switches this fragment to another conversation in place. It takes the new id and
			// type, reloads the record and title, empties the list and loads the newest 20
			// messages again.
			case EventType.MMSEventType.WHAT_NEW_GROUP_FROM_CHAT_MANAGER:
				this.convId = msg.getData().getString(KEY_CONV_ID);
				this.convType = msg.getData().getInt(KEY_CONV_TYPE);
				initData();
				setNavagationTitle();
				_dataList.clear();
				_chatAdapter.notifyDataSetChanged();
				maxCount = 20;
				isHaveMore = true;
				startQuery(maxCount, true);
				break;
			// Clears only the rows on screen for the matching conversation.
			case EventType.MMSEventType.WHAT_CLEAR_MESSAGE:
				String convId5 = msg.getData().getString(KEY_CONV_ID);
				if (!convId.equals(convId5)) {
					break;
				}
				_dataList.clear();
				_chatAdapter.notifyDataSetChanged();
				break;
			default:
				break;
		}
		return false;
	}

	/**
	 * Cancels the load in flight, if any, and starts a new one. count is the window size, and
	 * isFirst chooses between scrolling to the bottom and keeping the position in onPostExecute.
	 */
	private void startQuery(long count, boolean isFirst) {
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		loadTask = new LoadMessageTask();
		LoadParameter parameter = new LoadParameter();
		parameter.count = count;
		parameter.isFirst = isFirst;
		loadTask.execute(parameter);
	}

	/**
	 * Carries the built rows back with the parameter that produced them, so onPostExecute knows
	 * the window size and the scroll mode.
	 */
	private static class LoadResult {
		private List<ChatMessage> list;
		private LoadParameter parameter;
		private boolean isHaveMoreData = false;
	}
	private static class LoadParameter {
		private long count;
		private boolean isFirst = false;
	}

	private class LoadMessageTask extends
			CustomAsyncTask<LoadParameter, Void, LoadResult> {
		@Override
		protected LoadResult doInBackground(LoadParameter... params) {
			LoadParameter parameter = params[0];
			LoadResult result = new LoadResult();
			result.parameter = parameter;

			ChatMessageManager.getInstance().resetReadChatConvUnread(convId);
			List<ChatMessage> list = ChatMessageManager.getInstance().queryAllMessage(convId, parameter.count);

			Print.d(TAG, "count : " + parameter.count);
			Print.d(TAG, "list size : " + list.size());
			// A full window means older rows may exist. Example: asking for 40 and getting 40
			// gives true; getting 33 gives false, and top loads stop.
			result.isHaveMoreData = list.size() >= parameter.count;
			Dao<ChatMember, Integer> memberDao = DatabaseHelper.getHelper()
					.getChatMemberDao();
			// Fills nameCache with the peer or, for groups, with every member listed in the chat
			// member table. A database error only skips this step.
			try {
				if (1 == convType) {//单聊
					UserInfo userInfo = UserProfileManager.getInstance().query(convId);
					if (userInfo != null) {
						nameCache.put(convId, userInfo);
					}
				} else {//群聊
					List<ChatMember> chatMembers = memberDao.queryBuilder().where().eq("chat_id_", convId).query();
					Set<String> uids = new HashSet<String>(chatMembers.size());
					for (ChatMember member : chatMembers) {
						uids.add(member.getUid());
					}
					List<UserInfo> userInfos = UserProfileManager.getInstance().query(uids);
					for (UserInfo userInfo : userInfos) {
						nameCache.put(userInfo.getId(), userInfo);
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}


			// Also collects the people named inside messages: every sender, the kick uids of LMG
			// messages with scene 12, the invited uids of JMG and the recommended uid of CARD.
			Set<String> uids = new HashSet<String>();
			for (int i = 0, len = list.size(); i < len; i++) {
				ChatMessage msg = list.get(i);
				uids.add(msg.getSuid());
				if (ChatMessage.ChatMessageType.LMG == msg.getMessageType()) {
					if (12 == msg.getSceneType()) {
						uids.addAll(msg.getKickUids());
					}
				} else if (ChatMessage.ChatMessageType.JMG == msg.getMessageType()) {
					uids.addAll(msg.getInvited());
				} else if (ChatMessage.ChatMessageType.CARD == msg.getMessageType()) {
					uids.add(msg.getRecommendUid());
				}

			}

			List<UserInfo> userInfos = UserProfileManager.getInstance().query(uids);
			for (UserInfo userInfo : userInfos) {
				nameCache.put(userInfo.getId(), userInfo);
			}

			ChatMessage lastChatMessage = null;
			List<ChatMessage> messageList = new ArrayList<ChatMessage>();

			// Inserts a TIME_TIP before any message that arrives more than 300 seconds after the
			// previous one, stamped with that message's time. Example: times 1000, 1100, 1500 give
			// the rows 1000, 1100, tip(1500), 1500. The first message never gets a tip.
			for (ChatMessage message : list) {
				if (lastChatMessage == null) {
					lastChatMessage = message;
				} else {
					if (message.getReciveTime() - lastChatMessage.getReciveTime() > 300) {
						ChatMessage m = new ChatMessage();
						m.setMessageType(ChatMessage.ChatMessageType.TIME_TIP);
						m.setReciveTime(message.getReciveTime());
						messageList.add(m);
					}
					lastChatMessage = message;
				}
				messageList.add(message);
			}

			result.list = messageList;
			return result;
		}

		@Override
		protected void onPostExecute(LoadResult chatMessages) {
			super.onPostExecute(chatMessages);
			// Skips all view work once the view is gone. The rows are replaced as a whole, not
			// merged.
			if (isViewLoaded) {
				int orderLen = _dataList.size();
				_dataList.clear();
				if (chatMessages != null) {
					_dataList.addAll(chatMessages.list);
				}
				maxCount = chatMessages.parameter.count;
				isHaveMore = chatMessages.isHaveMoreData;
				_chatAdapter.notifyDataSetChanged();
				int postion;
				// A first load scrolls to the newest row. A top load keeps the same row in view by
				// offsetting by the number of rows added. Example: 25 rows before, 48 after and
				// first visible 0 selects 23, which is the row that was at the top before.
				if (chatMessages.parameter.isFirst) {
					postion = _dataList.size() - 1;
				} else {
					int firstPostion = _listView.getFirstVisiblePosition();
					postion = _dataList.size() - orderLen + firstPostion;
				}
				Print.d(TAG, "select postion = " + postion);
				_listView.setSelection(postion);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Requires the host activity to be an RKHBaseActivity.
		_activity = (RKHBaseActivity) getActivity();
		View rootView = inflater.inflate(R.layout.fragment_chat, container, false);
		initViews(rootView);

		return rootView;
	}


	private Dao<ChatMessage, String> getMessageDao() {
		return DatabaseHelper.getHelper().getDao(ChatMessage.class);
	}

	private Dao<UserInfo, String> getUserInfoDao() {
		return DatabaseHelper.getHelper().getDao(UserInfo.class);
	}

	private Dao<ChatConv, String> getChatConvDao() {
		return DatabaseHelper.getHelper().getDao(ChatConv.class);
	}


	@SuppressWarnings("deprecation")
	private void initViews(View rootView) {
		// The root view is itself a ResizeLayout. Both the root and the input bar report resizes
		// to onResize, which selects the last row again.
		_rootResizeLayout = (ResizeLayout) rootView;
		_rootResizeLayout.setOnResizeListener(this);

		emojiEditTextResizeLayout = (ResizeLayout) rootView.findViewById(R.id.root_emoji_edittext);
		emojiEditTextResizeLayout.setOnResizeListener(this);

		navigationBar = (NavigationBar) rootView.findViewById(R.id.navigationBar);
		_listView = (ChatMessageListView) rootView.findViewById(R.id.lv_chat);
		_listView.setListener(this);
		// The adapter gets _dataList, nameCache and this fragment as its click listener, so every
		// change to the rows is followed by notifyDataSetChanged. onClick also handles the row ids
		// iv_avatar, iv_image and send_status.
		_chatAdapter = new ChatMessageAdapter(_activity, _dataList, nameCache, this, this);
		_listView.setAdapter(_chatAdapter);

		_sendButton = (Button) rootView.findViewById(R.id.btn_send);
		_emojiButton = (ImageButton) rootView.findViewById(R.id.btn_choose_face);
		_addButton = (ImageButton) rootView.findViewById(R.id.btn_add);
		_editText = (SmiliesEditText) rootView.findViewById(R.id.et_comment);

		_voiceAndKeyboardButton = (ImageButton) rootView.findViewById(R.id.btn_voice_keyboard);

		_audioRecordButton = (AudioRecordButton) rootView.findViewById(R.id.btn_record);

		_audioRecordButton.setAudioFinishRecorderListener(new AudioRecordButton.AudioFinishRecorderListener() {
			@Override
			public void onFinished(float seconds, String filePath) {
				// Recordings shorter than one second are dropped. Longer ones are sent as VOICE
				// with the duration cut to whole seconds, so 2.9 s becomes 2.
				if (seconds < 1.0f) {
					return;
				}

				ChatMessage message = ChatMessage.createSendMessage();
				message.setMessageType(ChatMessage.ChatMessageType.VOICE);
				message.setChatId(convId);
				message.setConvType(convType);
				message.setFilePath(filePath);
				message.setDuration((int)seconds);
				ChatMessageManager.getInstance().sendMessage(message);

				// The tip check must run before the add, so it compares with the previous last row
				// and not the new message.
				makeSureAddTimeTip();
				_dataList.add(message);
				_chatAdapter.notifyDataSetChanged();
				_listView.setSelection(_dataList.size() - 1);
			}
		});

		_editText.requestFocus();

		_sendButton.setOnClickListener(this);
		_emojiButton.setOnClickListener(this);
		_addButton.setOnClickListener(this);
		_editText.setOnClickListener(this);
		_voiceAndKeyboardButton.setOnClickListener(this);
		_editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The send button replaces the plus button whenever the field holds content; an
				// empty field shows the plus button again.
				String inputStr = EditUtil.getContent(_editText);
				if (TextUtils.isEmpty(inputStr)) {
					_sendButton.setVisibility(View.INVISIBLE);
					_addButton.setVisibility(View.VISIBLE);
				} else {
					_addButton.setVisibility(View.INVISIBLE);
					_sendButton.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// When the dissolution flag for this conversation is set, or for conversation "0", no
		// header buttons are added.
		if (UserConfig.getInstance().getBoolean("dissolution_" + convId, false) || "0".equals(convId)) {
			return;
		}

		// The header button opens the chat manager page. Groups also get a notice button that
		// shows the current notice banner again.
		ImageView button = new ImageView(getContext());
		if (convType == 1) {
			UserInfo userInfo = UserProfileManager.getInstance().query(convId);
			if (userInfo != null) {
				navigationBar.setTitle(userInfo.getName());
				nameCache.put(userInfo.getId(), userInfo);
			} else {
				navigationBar.setTitle(convId);
			}
			button.setImageResource(R.drawable.single_chat_mamager);
		} else if (convType == 2) {
			navigationBar.setTitle(chatConv.getConvName());
			button.setImageResource(R.drawable.group_chat_mamager);
			ImageView notice = new ImageView(getContext());
			notice.setImageResource(R.drawable.mms_group_notice);
			navigationBar.addRightView(notice);
			notice.setPadding(DensityUtil.dip2px(getContext(), 8), 0, DensityUtil.dip2px(getContext(), 10), 0);
			notice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showNotice();
				}
			});
		}
		navigationBar.addRightView(button);
		button.setPadding(DensityUtil.dip2px(getContext(), 8), 0, DensityUtil.dip2px(getContext(), 10), 0);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChatManagerFragment chatManagerFragment = new ChatManagerFragment();
				Bundle bundle = new Bundle();
				bundle.putString(KEY_CONV_ID, convId);
				chatManagerFragment.setArguments(bundle);
				FragmentManagerUtil.add(getFragmentManager(), R.id.fl_content, ChatMessageFragment.this, chatManagerFragment);
			}
		});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Turning voice on hides both panels and the keyboard and shows the record button.
			// Turning it off hides the record button and shows the keyboard again.
			case R.id.btn_voice_keyboard:
				_sendMediaButtonTag = false;
				_emojiButtonTag = false;
				_voiceAndKeyboardTag = !_voiceAndKeyboardTag;
				if (_voiceAndKeyboardTag) {
					if (_emojiFragment != null && !_emojiFragment.isHidden()) {
						_emojiFragment.hide();
					}
					if (_sendMediaFragment != null && !_sendMediaFragment.isHidden()) {
						_sendMediaFragment.hide();
					}
					FragmentManagerUtil.hidenSoftInput(_activity);
					_emojiButton.setBackgroundResource(R.drawable.btn_mms_smileface_normal);
					_audioRecordButton.setVisibility(View.VISIBLE);
				} else {
					_audioRecordButton.setVisibility(View.GONE);
					FragmentManagerUtil.showSoftInput(_activity);
				}
				break;
			// Tapping the input field closes both panels and resets the emoji state, so the
			// keyboard takes their place.
			case R.id.et_comment:
				Print.e(TAG, "et_comment onClick.");
				_emojiButtonTag = false;
				_sendMediaButtonTag = false;
				_emojiButton.setBackgroundResource(R.drawable.btn_mms_smileface_normal);
				if (_emojiFragment != null && !_emojiFragment.isHidden()) {
					_emojiFragment.hide();
				}
				if (_sendMediaFragment != null && !_sendMediaFragment.isHidden()) {
					_sendMediaFragment.hide();
				}
				FragmentManagerUtil.showSoftInput(_activity);
				break;
			// When emoji is toggled on, the panel is posted 150 ms after the keyboard is hidden
			// instead of being shown at once. Toggling it off brings the keyboard back and hides
			// the panel.
			case R.id.btn_choose_face:
				_voiceAndKeyboardTag = false;
				_sendMediaButtonTag = false;
				_emojiButtonTag = !_emojiButtonTag;
				if (_emojiButtonTag) {
					_emojiButton.setBackgroundResource(R.drawable.btn_mms_smileface_pressed);
					FragmentManagerUtil.hidenSoftInput(_activity);
					_showFragmentHandler.sendEmptyMessageDelayed(WHAT_SHOW_EMOJI, 150);
				} else {
					_emojiButton.setBackgroundResource(R.drawable.btn_mms_smileface_normal);
					FragmentManagerUtil.showSoftInput(_activity);
					if (_emojiFragment != null) {
						_emojiFragment.hide();
					}
				}
				break;
			// Blank content sends nothing. Otherwise the text message is sent, appended locally at
			// once and the field is emptied.
			case R.id.btn_send:
				String content = EditUtil.getContent(_editText);
				if (!TextUtils.isEmpty(content)) {
					ChatMessage message = ChatMessage.createSendMessage();
					message.setContent(content);
					message.setMessageType(ChatMessage.ChatMessageType.TEXT);
					message.setChatId(convId);
					message.setConvType(convType);
					ChatMessageManager.getInstance().sendMessage(message);

					makeSureAddTimeTip();
					_dataList.add(message);
					_chatAdapter.notifyDataSetChanged();
					_listView.setSelection(_dataList.size() - 1);
					_editText.setText("");
				}
				break;
			case R.id.btn_add:
				_audioRecordButton.setVisibility(View.GONE);
				_emojiButtonTag = false;
				_voiceAndKeyboardTag = false;
				_emojiButton.setBackgroundResource(R.drawable.btn_mms_smileface_normal);
				_sendMediaButtonTag = !_sendMediaButtonTag;
				if (_sendMediaButtonTag) {
					FragmentManagerUtil.hidenSoftInput(_activity);
					_showFragmentHandler.sendEmptyMessageDelayed(WHAT_SHOW_MEDIA, 150);
				} else {
					FragmentManagerUtil.showSoftInput(_activity);
					if (_sendMediaFragment != null) {
						_sendMediaFragment.hide();
					}
				}
				break;
			// The avatar view carries the user id in its tag. The tap is ignored in conversation
			// "0".
			case R.id.iv_avatar:
				if (!"0".equals(convId)) {
					String u = (String) v.getTag();
					ContactDetailFragment contactDetailFragment = new ContactDetailFragment();
					Bundle bundle = new Bundle();
					bundle.putString("uid", u);
					contactDetailFragment.setArguments(bundle);
					FragmentManagerUtil.add(getFragmentManager(), R.id.fl_content, this, contactDetailFragment);
				}
				break;
			// The image view's tag is its ChatMessage. The viewer opens with the chat id and the
			// message id.
			case R.id.iv_image:
				Intent intent = new Intent(_activity, ShowImageActivity.class);
				intent.putExtra("chat_id", chatConv.getId());
				intent.putExtra("msg_id", ((ChatMessage) v.getTag()).getId());
				startActivity(intent);
				break;
			// Resend: the message's status is reset to 0 and saved, then sent by the group or the
			// single path according to its own conversation type. A database error is only
			// printed, and the resend still happens.
			case R.id.send_status:
				ChatMessage message = (ChatMessage) v.getTag();
				message.setSendStatus(0);
				try {
					DatabaseHelper.getHelper().getDao(ChatMessage.class).createOrUpdate(message);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				if(message.getConvType() == 2){
					GlobalApplication.getHttpKit().sendGroupMessage(message);
				}else{
					GlobalApplication.getHttpKit().sendMessage(message);
				}
				_chatAdapter.notifyDataSetChanged();
				break;
		}
	}

	@Override
	public void chatContentListViewOnTopLoad() {
		Print.i(TAG, "chatContentListViewOnTopLoad");
		if (isHaveMore) {
			startQuery(maxCount + 20, false);
		}
	}

	@Override
	public void onClickDelete() {
		KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_DEL);
		_editText.onKeyDown(KeyEvent.KEYCODE_DEL, event);
	}

	@Override
	public void onClickEmoji(String emoji) {
		if (!TextUtils.isEmpty(emoji)) {
			_editText.insertIcon(emoji);
		}
	}

	@Override
	public void onResize() {
		Print.i(TAG, "onResize");
		_listView.setSelection(_dataList.size() - 1);
	}

	/**
	 * 发送多媒体消息
	 *
	 * @param message
	 */
	@Override
	public void clickedLocation(ChatMessage message) {
		// Reads only the image bounds into options to store width and height on the incoming
		// message, which is then sent itself.
		if (_sendMediaFragment != null && !_sendMediaFragment.isHidden()) {
			_sendMediaFragment.hide();
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(message.getFilePath(), options);

		message.setImageWidth(options.outWidth);
		message.setImageHeight(options.outHeight);
		message.setChatId(convId);
		message.setConvType(convType);
		ChatMessageManager.getInstance().sendMessage(message);

		makeSureAddTimeTip();
		_dataList.add(message);
		_chatAdapter.notifyDataSetChanged();
		_listView.setSelection(_dataList.size());
	}

	/**
	 * 发送图片
	 *
	 * @param message
	 */
	@Override
	public void clickedAlbum(ChatMessage message) {
		// Rejects files that ImageUtil does not accept as bitmaps. Otherwise builds a new IMAGE
		// message that takes only the file path from the incoming one, plus its decoded size.
		if (_sendMediaFragment != null && !_sendMediaFragment.isHidden()) {
			_sendMediaFragment.hide();
		}
		String filePath = message.getFilePath();
		if (!ImageUtil.isBitmap(filePath)) {
			ToastUtil.makeText(getContext(), "资源不合法.");
			return;
		}
		ChatMessage chatMessage = ChatMessage.createSendMessage();
		chatMessage.setFilePath(message.getFilePath());
		chatMessage.setMessageType(ChatMessage.ChatMessageType.IMAGE);
		chatMessage.setChatId(convId);
		chatMessage.setConvType(convType);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(chatMessage.getFilePath(), options);
		chatMessage.setImageWidth(options.outWidth);
		chatMessage.setImageHeight(options.outHeight);
		ChatMessageManager.getInstance().sendMessage(chatMessage);

		makeSureAddTimeTip();
		_dataList.add(chatMessage);
		_chatAdapter.notifyDataSetChanged();
		_listView.setSelection(_dataList.size());
	}

	/**
	 * 发送拍照图片
	 *
	 * @param message
	 */
	@Override
	public void clickedCamera(ChatMessage message) {
		// Follows the same path as clickedAlbum for a photo from the camera.
		if (_sendMediaFragment != null && !_sendMediaFragment.isHidden()) {
			_sendMediaFragment.hide();
		}
		String filePath = message.getFilePath();
		if (!ImageUtil.isBitmap(filePath)) {
			ToastUtil.makeText(getContext(), "资源不合法.");
			return;
		}
		ChatMessage chatMessage = ChatMessage.createSendMessage();
		chatMessage.setFilePath(message.getFilePath());
		chatMessage.setMessageType(ChatMessage.ChatMessageType.IMAGE);
		chatMessage.setChatId(convId);
		chatMessage.setConvType(convType);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(chatMessage.getFilePath(), options);
		chatMessage.setImageWidth(options.outWidth);
		chatMessage.setImageHeight(options.outHeight);
		ChatMessageManager.getInstance().sendMessage(chatMessage);

		makeSureAddTimeTip();
		_dataList.add(chatMessage);
		_chatAdapter.notifyDataSetChanged();
		_listView.setSelection(_dataList.size());
	}

	/**
	 * 商品推荐
	 *
	 * @param message
	 */
	@Override
	public void clickedRecommend(ChatMessage message) {
		// The recommendation message arrives prepared; only the conversation fields are filled in
		// before it is sent.
		if (_sendMediaFragment != null && !_sendMediaFragment.isHidden()) {
			_sendMediaFragment.hide();
		}
		message.setChatId(convId);
		message.setConvType(convType);
		ChatMessageManager.getInstance().sendMessage(message);

		makeSureAddTimeTip();
		_dataList.add(message);
		_chatAdapter.notifyDataSetChanged();
		_listView.setSelection(_dataList.size());
	}

	@Override
	public void manulHide() {
		_sendMediaButtonTag = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the media panel first, then the emoji panel, and otherwise defers to the
		// base class. It returns true when a panel took the key.
		boolean flag = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (_sendMediaFragment != null && !_sendMediaFragment.isHidden()) {
					_sendMediaButtonTag = false;
					_sendMediaFragment.hide();
				} else if (_emojiFragment != null && !_emojiFragment.isHidden()) {
					_emojiButtonTag = false;
					_emojiFragment.hide();
					_emojiButton.setBackgroundResource(R.drawable.btn_mms_smileface_normal);
				} else {
					flag = super.onKeyDown(keyCode, event);
				}
				break;
			default:
				flag = super.onKeyDown(keyCode, event);
				break;
		}
		return flag;
	}

	private static class MenuOperta {
		public String name;
		public int operator;

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * Refreshes nameCache for the current members and for the people named in the given rows, then
	 * redraws. It never changes the rows. Callers pass a copy of _dataList, so the background loop
	 * does not see later changes made on the UI thread.
	 */
	private class LoadUserInfo extends CustomAsyncTask<List<ChatMessage>, Void, Void> {

		@Override
		protected Void doInBackground(List<ChatMessage>... params) {
			Dao<ChatMember, Integer> memberDao = DatabaseHelper.getHelper()
					.getChatMemberDao();
			try {
				if (1 == convType) {//单聊
					UserInfo userInfo = UserProfileManager.getInstance().query(convId);
					if (userInfo != null) {
						nameCache.put(convId, userInfo);
					}
				} else {//群聊
					List<ChatMember> chatMembers = memberDao.queryBuilder().where().eq("chat_id_", convId).query();
					Set<String> uids = new HashSet<String>(chatMembers.size());
					for (ChatMember chatMember : chatMembers) {
						uids.add(chatMember.getUid());
					}
					List<UserInfo> userInfos = UserProfileManager.getInstance().query(uids);
					for (UserInfo userInfo : userInfos) {
						nameCache.put(userInfo.getId(), userInfo);
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}

			Set<String> uids = new HashSet<String>();
			for (int i = 0, len = params[0].size(); i < len; i++) {
				ChatMessage msg = params[0].get(i);
				if (ChatMessage.ChatMessageType.LMG == msg.getMessageType()) {
					if (12 == msg.getSceneType()) {
						uids.addAll(msg.getKickUids());
					}
				} else if (ChatMessage.ChatMessageType.JMG == msg.getMessageType()) {
					uids.addAll(msg.getInvited());
				} else if (ChatMessage.ChatMessageType.CARD == msg.getMessageType()) {
					uids.add(msg.getRecommendUid());
				} else if (ChatMessage.ChatMessageType.TIME_TIP != msg.getMessageType()) {
					uids.add(msg.getSuid());
				}

			}

			Print.e(TAG, "uids = " + uids);
			List<UserInfo> userInfos = UserProfileManager.getInstance().query(uids);
			for (UserInfo userInfo : userInfos) {
				nameCache.put(userInfo.getId(), userInfo);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			if (isViewLoaded) {
				_chatAdapter.notifyDataSetChanged();
			}
		}
	}

}
