/*
 * Backs a chat list built from ChatMessage objects, picking a layout and a holder class from each
 * message's type and direction. New rows get a ChatMessageItem subclass stored in the view tag,
 * and recycled rows take it back from there. getView fills in the avatar, the sender name and the
 * send-status marker for ordinary messages, then lets the holder bind the content. Voice holders
 * are kept in a 10-entry LruCache keyed by message id, so get(id) can find the live holder of a
 * shown voice message. Names and avatars come from the nameCache map passed in by the caller.
 */
package com.raldebex.android.modules.message.controllers;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldebex.android.GlobalApplication;
import com.raldebex.android.R;
import com.raldebex.android.entity.UserInfo;
import com.raldebex.android.modules.message.models.ChatMessage;
import com.raldebex.android.modules.message.views.ChatMessageCardItem;
import com.raldebex.android.modules.message.views.ChatMessageImageItem;
import com.raldebex.android.modules.message.views.ChatMessageItem;
import com.raldebex.android.modules.message.views.ChatMessageJMGItem;
import com.raldebex.android.modules.message.views.ChatMessageLMGItem;
import com.raldebex.android.modules.message.views.ChatMessageLocationItem;
import com.raldebex.android.modules.message.views.ChatMessageTextItem;
import com.raldebex.android.modules.message.views.ChatMessageTimTipItem;
import com.raldebex.android.modules.message.views.ChatMessageVoiceItem;
import com.raldebex.android.util.ImageLoaderUtil;

import common.android.lib.http.BaseHttpKit;

import java.util.List;
import java.util.Map;

public class ChatMessageAdapter extends BaseAdapter {

	private List<ChatMessage> _dataList;
	private Context _context;

	/**
	 * getItemViewType returns the type value plus 0 or 7, so every result must stay below 16; for
	 * received messages the type value can be at most 8.
	 */
	private final int ITEM_STYLE_COUNT = 16;
	/**
	 * Held by reference, so entries the caller adds later are used on the next getView.
	 */
	private Map<String, UserInfo> _nameCache;

	private View.OnClickListener listener;

	private Fragment fragment;

	/**
	 * Holds at most 10 entries, since no sizeOf override is given and each entry counts as 1; it
	 * is filled in getView.
	 */
	private LruCache<String, ChatMessageVoiceItem> CACHE = new LruCache<String, ChatMessageVoiceItem>(10);

	public ChatMessageAdapter(Context context, List<ChatMessage> dataList, Map<String, UserInfo> nameCache, View.OnClickListener listener, Fragment fragment) {
		_context = context;
		_dataList = dataList;
		_nameCache = nameCache;
		this.listener = listener;
		this.fragment=fragment;
	}

	/**
	 * Returns null for a message whose voice holder was never shown or has been evicted or
	 * replaced.
	 */
	public ChatMessageVoiceItem get(String id) {
		return CACHE.get(id);
	}

	/**
	 * Returns the adapter's own list, so changes to it show after notifyDataSetChanged.
	 */
	public List<ChatMessage> getDataList() {
		return _dataList;
	}

	@Override
	public int getCount() {
		return _dataList.size();
	}

	@Override
	public int getItemViewType(int position) {
		ChatMessage chatMessage = _dataList.get(position);
		// direction 2 is a sent message; received ones use the offset set of types
		int i = (chatMessage.getDirection() == 2) ? 0 : 7;
		// With a type value of 2, a sent message gets view type 2 and any other direction gets 9.
		// This keeps sent and received rows in separate recycle pools.
		return chatMessage.getMessageType().getValue() + i;
	}

	@Override
	public int getViewTypeCount() {
		return ITEM_STYLE_COUNT;
	}

	@Override
	public ChatMessage getItem(int position) {
		return _dataList.get(position);
	}

	@Override
	public boolean isEnabled(int position) {
		// The same three types skip the avatar and status binding in getView.
		ChatMessage message = getItem(position);
		switch (message.getMessageType()) {
		case JMG:
		case LMG:
		case TIME_TIP:
			return false;
		default:
			return true;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates with a null parent. JMG, LMG and TIME_TIP ignore direction; the other types use the
	 * right layout for direction 2 and the left layout otherwise. Any type not listed returns
	 * null.
	 */
	private View buildItemView(ChatMessage chatMessage) {
		View messageView = null;
		switch (chatMessage.getMessageType()) {
		case JMG:
			messageView = LayoutInflater.from(_context).inflate(R.layout.list_item_chat_jmg, null);
			break;
		case LMG:
			messageView = LayoutInflater.from(_context).inflate(R.layout.list_item_chat_lmg, null);
			break;
		case TIME_TIP:
			// TIME_TIP reuses the LMG layout but gets its own holder class in getView.
			messageView = LayoutInflater.from(_context).inflate(R.layout.list_item_chat_lmg, null);
			break;
		case TEXT:
			if (chatMessage.getDirection() == 2) {
				messageView = LayoutInflater.from(_context).inflate(R.layout.list_item_chat_right_text, null);
			} else {
				messageView = LayoutInflater.from(_context).inflate(R.layout.list_item_chat_left_text, null);
			}
			break;
		case VOICE:
			if (chatMessage.getDirection() == 2) {
				messageView = LayoutInflater.from(_context).inflate(R.layout.list_item_chat_right_voice, null);
			} else {
				messageView = LayoutInflater.from(_context).inflate(R.layout.list_item_chat_left_voice, null);
			}
			break;
		case LOCATION:
			if (chatMessage.getDirection() == 2) {
				messageView = LayoutInflater.from(_context).inflate(R.layout.list_item_chat_right_location, null);
			} else {
				messageView = LayoutInflater.from(_context).inflate(R.layout.list_item_chat_left_location, null);
			}
			break;
		case CARD:
			if (chatMessage.getDirection() == 2) {
				messageView = LayoutInflater.from(_context).inflate(R.layout.list_item_chat_right_recommend, null);
			} else {
				messageView = LayoutInflater.from(_context).inflate(R.layout.list_item_chat_left_recommend, null);
			}
			break;
		case IMAGE:
			if (chatMessage.getDirection() == 2) {
				messageView = LayoutInflater.from(_context).inflate(R.layout.list_item_chat_right_image, null);
			} else {
				messageView = LayoutInflater.from(_context).inflate(R.layout.list_item_chat_left_image, null);
			}
			break;
		default:
			break;
		}
		return messageView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMessage chatMessage = _dataList.get(position);
		ChatMessageItem chatMessageItem = null;
		// A new row is inflated and its holder is put in the tag, so later reuse of this view can
		// skip findViewById.
		if (convertView == null) {
			convertView = buildItemView(chatMessage);
			switch (chatMessage.getMessageType()) {
			case JMG:
				chatMessageItem = new ChatMessageJMGItem(_context, convertView, this);
				convertView.setTag(chatMessageItem);
				break;
			case LMG:
				chatMessageItem = new ChatMessageLMGItem(_context, convertView, this);
				convertView.setTag(chatMessageItem);
				break;
			case TIME_TIP:
				chatMessageItem = new ChatMessageTimTipItem(_context, convertView, this);
				convertView.setTag(chatMessageItem);
				break;
			case TEXT:
				chatMessageItem = new ChatMessageTextItem(_context, convertView, this);
				convertView.setTag(chatMessageItem);
				break;
			case VOICE:
				chatMessageItem = new ChatMessageVoiceItem(_context, convertView, this);
				convertView.setTag(chatMessageItem);
				break;
			case LOCATION:
				chatMessageItem = new ChatMessageLocationItem(_context, convertView, this);
				convertView.setTag(chatMessageItem);
				break;
			case CARD:
				chatMessageItem = new ChatMessageCardItem(_context, convertView, this,fragment);
				convertView.setTag(chatMessageItem);
				break;
			case IMAGE:
				chatMessageItem = new ChatMessageImageItem(_context, convertView, listener, this);
				convertView.setTag(chatMessageItem);
				break;
			default:
				break;
			}
		}
		else {

			// ListView passes back only a view of the same view type, so the tag holds a holder of
			// the matching class and the cast holds.
			switch (chatMessage.getMessageType()) {
			case JMG:
				chatMessageItem = (ChatMessageJMGItem) convertView.getTag();
				break;
			case LMG:
				chatMessageItem = (ChatMessageLMGItem) convertView.getTag();
				break;
			case TIME_TIP:
				chatMessageItem = (ChatMessageTimTipItem) convertView.getTag();
				break;
			case TEXT:
				chatMessageItem = (ChatMessageTextItem) convertView.getTag();
				break;
			case VOICE:
				chatMessageItem = (ChatMessageVoiceItem) convertView.getTag();
				break;
			case LOCATION:
				chatMessageItem = (ChatMessageLocationItem) convertView.getTag();
				break;
			case CARD:
				chatMessageItem = (ChatMessageCardItem) convertView.getTag();
				break;
			case IMAGE:
				chatMessageItem = (ChatMessageImageItem) convertView.getTag();
				break;
			default:
				break;
			}
		}

		// Only ordinary messages have avatar and status views; the join, leave and time-tip rows
		// skip this block.
		if ((chatMessage.getMessageType() != ChatMessage.ChatMessageType.JMG) && (chatMessage.getMessageType() != ChatMessage.ChatMessageType.LMG) && (chatMessage.getMessageType() != ChatMessage.ChatMessageType.TIME_TIP)) {
			// Direction 1 uses a left layout, which carries a name view.
			if (chatMessage.getDirection() == 1) {
				ImageView icon = (ImageView)convertView.findViewById(R.id.iv_avatar);
				TextView name=(TextView)convertView.findViewById(R.id.name);
				// When convType is 1 the name is hidden; otherwise getName resolves it.
				if(chatMessage.getConvType()!=1){
					name.setText(getName(chatMessage.getSuid()));
				}else {
					name.setVisibility(View.INVISIBLE);
				}
				// A cached UserInfo gives the avatar id directly; without one the avatar is loaded
				// by uid.
				UserInfo userInfo=_nameCache.get(chatMessage.getSuid());
				if(userInfo==null){
					ImageLoaderUtil.loadRosterPersonLogoByUid(icon,chatMessage.getSuid());
				}else {
					ImageLoaderUtil.loadRosterPersonLogoByAvatarId(icon,userInfo.getAvatar());
				}
				// The sender uid in the tag tells the shared listener whose avatar was tapped.
				icon.setTag(chatMessage.getSuid());
				icon.setOnClickListener(listener);
			} else {
				ImageView icon = (ImageView)convertView.findViewById(R.id.iv_avatar);
				icon.setTag(chatMessage.getSuid());
				icon.setOnClickListener(listener);
				UserInfo userInfo=_nameCache.get(chatMessage.getSuid());
				if(userInfo==null){
					ImageLoaderUtil.loadRosterPersonLogoByUid(icon,chatMessage.getSuid());
				}else {
					ImageLoaderUtil.loadRosterPersonLogoByAvatarId(icon,userInfo.getAvatar());
				}
				// Every field of the status view is reset on each bind, because a recycled view
				// may still show the previous message's state.
				TextView sendStatus = (TextView)convertView.findViewById(R.id.send_status);
				sendStatus.setBackgroundResource(R.drawable.mms_failed);
				sendStatus.setVisibility(View.GONE);
				sendStatus.setTextColor(Color.rgb(204, 204, 204));
				// The tag lets the shared listener tell which message's status marker was tapped.
				sendStatus.setTag(chatMessage);
				sendStatus.setText("");
				sendStatus.setOnClickListener(listener);
				// Status 0 asks the HTTP kit for the state of the request keyed by message id.
				// Pending, running or success keep the marker hidden, and any other state shows
				// it. Status 1 shows it in red, while 2, 3, 4 and other values leave it hidden.
				if(chatMessage.getSendStatus() == 0){
					BaseHttpKit.Status status = GlobalApplication.getHttpKit().query(chatMessage.getId());
					switch (status) {
					case PENDING:
					case RUNNING:
						sendStatus.setText("");
						break;
					case SUCESS:
						sendStatus.setText("");
						break;
					default:
						sendStatus.setVisibility(View.VISIBLE);
						break;
					}
				}
				else if(1 == chatMessage.getSendStatus()){
					sendStatus.setTextColor(Color.RED);
					sendStatus.setVisibility(View.VISIBLE);
				}
				else if(2 == chatMessage.getSendStatus()){
					sendStatus.setText("");
				}
				else if(3 == chatMessage.getSendStatus()){
					sendStatus.setText("");
				}
				else if(4 == chatMessage.getSendStatus()){
					sendStatus.setText("");
				}
			}
		}
		// The holder binds the message content after the avatar and status setup.
		chatMessageItem.setItemContent(chatMessage, position);
		if(chatMessageItem instanceof ChatMessageVoiceItem) {
			// A recycled holder may still be cached under an earlier message id, so those entries
			// are removed first. Example: holder H shown for message A, then reused for B, drops
			// A→H and adds B→H, and get of A then returns null. The loop walks a snapshot, so
			// removing entries while iterating is allowed.
			for (Map.Entry<String, ChatMessageVoiceItem> entry : CACHE.snapshot().entrySet()) {
				if (entry.getValue() == chatMessageItem) {
					CACHE.remove(entry.getKey());
				}
			}
			CACHE.put(chatMessage.getId(), (ChatMessageVoiceItem) chatMessageItem);
		}
		return convertView;
	}

	/**
	 * Falls back from name to userName to uid. A cached user with an empty name and userName "bob"
	 * yields "bob"; a uid with no cache entry is returned unchanged.
	 */
	public String getName(String uid) {
		UserInfo userInfo = _nameCache.get(uid);
		if (null != userInfo) {
			String name = userInfo.getName();
			if (TextUtils.isEmpty(name)) {
				name = userInfo.getUserName();
			}
			if (TextUtils.isEmpty(name)) {
				name = uid;
			}

			return name;
		}
		return uid;
	}

	/**
	 * Returns null for a uid not in the shared map.
	 */
	public UserInfo getUserInfo(String uid){
		return _nameCache.get(uid);
	}
}
