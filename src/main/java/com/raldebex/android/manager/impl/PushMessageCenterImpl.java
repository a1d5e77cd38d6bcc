/*
 * Fetches queued push messages from the server after each push notice, hands them to listeners
 * registered per message type, and acknowledges the batch. requestId tracks one request at a time.
 * onReciveJPushMessage starts getMessage only when the HTTP kit reports the current request as
 * FINISHED. callBackListener replaces it with the ack request after a successful fetch, and clears
 * it after the ack, after a failure or on logout. parseMessage calls the matching listeners once
 * per message and then once per grouped type with that type's list.
 */
package com.raldebex.android.manager.impl;

import com.raldebex.android.GlobalApplication;
import com.raldebex.android.entity.PushMessage;
import com.raldebex.android.http.HttpUiMessage;
import com.raldebex.android.manager.PushMessageCenter;
import com.raldebex.android.manager.listener.PushMessageListener;

import common.android.lib.http.BaseHttpKit;
import common.android.lib.http.internal.HttpCallbackListener;
import common.android.lib.http.internal.HttpCallbackManager;
import common.android.lib.http.internal.Response;
import common.android.lib.manager.LogoutManager;
import common.android.lib.manager.listener.LogoutListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageCenterImpl extends PushMessageCenter implements
		HttpCallbackListener, LogoutListener {
	/*************************************************************************************************/
	/* INSTANCE */
	/*************************************************************************************************/
	private static final PushMessageCenterImpl INSTANCE = new PushMessageCenterImpl();

	public static PushMessageCenter getInstance() {
		return INSTANCE;
	}

	/*************************************************************************************************/
	/* MEMBER */
	/*************************************************************************************************/
	private String requestId;

	/**
	 * Maps each message type to its listeners. Because each value is a HashSet, a listener appears
	 * once per type and the call order is unspecified. Registration, unregistration and
	 * parseMessage all synchronize on this instance.
	 */
	private final Map<String, Set<PushMessageListener>> listeners;

	/*************************************************************************************************/
	/* CONSTRUCTOR */
	/*************************************************************************************************/
	private PushMessageCenterImpl() {
		super();
		listeners = new HashMap<String, Set<PushMessageListener>>();
	}

	/*************************************************************************************************/
	/* PUBLIC_METHOD */
	/*************************************************************************************************/
	@Override
	public void onReciveJPushMessage(String msessage) {
		// While a fetch or ack is still pending, further push notices do not start another fetch.
		if (BaseHttpKit.Status.FINISHED == GlobalApplication.getHttpKit()
				.query(requestId)) {
			requestId = GlobalApplication.getHttpKit().getMessage();
		}
	}

	@Override
	synchronized public void unRegisterListener(String msgType,
			PushMessageListener listener) {
		Set<PushMessageListener> set = listeners.get(msgType);
		if (set != null) {
			set.remove(listener);
			// Putting the same set back leaves the map as it was, and an emptied set stays in the
			// map under its type.
			listeners.put(msgType, set);
		}
	}

	@Override
	synchronized public void unRegisterListeners(PushMessageListener listener) {
		// Removes the listener from every type at once. Empty sets are kept.
		for (Set<PushMessageListener> set : listeners.values()) {
			set.remove(listener);
		}
	}

	@Override
	synchronized public void registerListener(String msgType,
			PushMessageListener listener) {
		// A type's set is created on its first registration.
		Set<PushMessageListener> set = listeners.get(msgType);
		if (set == null) {
			set = new HashSet<PushMessageListener>();
			set.add(listener);
			listeners.put(msgType, set);
		} else {
			if (!set.contains(listener)) {
				set.add(listener);
			}
		}
	}

	/*************************************************************************************************/
	/* EVENT */
	/*************************************************************************************************/
	@Override
	public void bindListener() {
		HttpCallbackManager.getInstance().registerHttpResultListener(this);

		LogoutManager.getInstance().registerLogoutListener(this);
	}

	@Override
	public void unBindListener() {
	}

	/*************************************************************************************************/
	/* IMPLEMENT_METHODS */
	/*************************************************************************************************/
	@Override
	public void callBackListener(Response result) {
		// Only fetch and ack results are handled here, and every other response type is ignored.
		switch (result.getType()) {
		case HttpUiMessage.TYPE_GET_MESSAGE: {
			if (result.getResultCode() == 0) {
				long serial = parseMessage(result);
				// Acknowledges the highest serial in the batch. With serials 5, 9 and 7 it sends
				// 9. A result of 0 means no serial above 0 was read, and nothing is acknowledged;
				// the fetch is then done, so the next push starts a new one.
				if (serial > 0) {
					requestId = GlobalApplication.getHttpKit()
							.ackMessage(serial);
				} else {
					requestId = null;
				}
			} else {
				requestId = null;
			}
		}
			break;
		case HttpUiMessage.TYPE_ACK_MESSAGE:
			// The ack's result code has no effect, and requestId is cleared either way so the next
			// push can start a fetch.
			requestId = null;
			if (result.getResultCode() == 0) {
			}
			break;
		}
	}

	@Override
	public void onLogout() {
		// Clearing the id drops any fetch or ack still tracked for the logged-out session.
		requestId = null;
	}

	/*************************************************************************************************/
	/* PRIVATE_METHOD */
	/*************************************************************************************************/
	synchronized private long parseMessage(Response result) {
		// The highest serial starts at 0, so serials of 0 or below never become the acknowledged
		// value. If a JSONException stops the loop early, the catch lets the highest serial read
		// so far be returned, and messages already dispatched stay dispatched.
		long maxSerial = 0;
		if (result.getResultCode() == 0) {
			try {
				JSONObject jsonObject = new JSONObject(result.getJsonValue());
				JSONArray re_result = jsonObject.getJSONArray("re_result");
				int len = re_result.length();
				Map<String, List<PushMessage>> map = new HashMap<String, List<PushMessage>>();
				for (int i = 0; i < len; i++) {
					JSONObject json = re_result.getJSONObject(i);
					// The serial is read before PushMessage.create, so an entry that create
					// rejects as null still counts toward the acknowledged serial.
					long temp = json.getLong("serial");
					if (temp > maxSerial) {
						maxSerial = temp;
					}
					PushMessage msg = PushMessage.create(json);
					if (msg == null) {
						continue;
					} else {
						String msgType = null;
						// These four chat types are grouped under "DTYM" for the batch call, while
						// the per-message call below still uses the original type. For example, an
						// "MMS" message reaches "MMS" listeners one at a time and "DTYM" listeners
						// only inside a list.
						if("MMS".equals(msg.getType())||"MMG".equals(msg.getType())||"JMG".equals(msg.getType())||"LMG".equals(msg.getType())){
							msgType = "DTYM";
						}else{
							msgType = msg.getType();
						}
						List<PushMessage> msgList = map.get(msgType);
						if (msgList == null) {
							msgList = new ArrayList<PushMessage>();
							map.put(msgType, msgList);
						}
						msgList.add(msg);
					}
					if (msg != null) {
						// Listeners run while this method holds the instance monitor. A listener
						// that registers or unregisters from another thread therefore waits until
						// parsing ends.
						Set<PushMessageListener> listener = listeners.get(msg
								.getType());
						if (listener != null) {
							for (PushMessageListener l : listener) {
								l.onRecivePushMessage(msg.getType(), msg);
							}
						}
					}
				}
				// Batch calls come after all single calls, once per grouped type, in HashMap
				// order.
				Iterator<Map.Entry<String, List<PushMessage>>> iterator = map
						.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, List<PushMessage>> entry = iterator.next();
					Set<PushMessageListener> listener = listeners.get(entry.getKey());
					if (listener != null) {
						for (PushMessageListener l : listener) {
							l.onRecivePushMessages(entry.getKey(), entry.getValue());
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return maxSerial;
	}

}
