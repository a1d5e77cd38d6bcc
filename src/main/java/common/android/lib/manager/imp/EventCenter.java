package common.android.lib.manager.imp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * 事件中心：按主题(EventTopic)分发消息(EventType)。
 * subscribe 的订阅者在主线程收到消息，subscribeNoUi 的订阅者在后台线程收到 postNoUi 的消息。
 */
public class EventCenter {

	private static final Map<String, List<Handler.Callback>> UI = new HashMap<String, List<Handler.Callback>>();
	private static final Map<String, List<Handler.Callback>> NO_UI = new HashMap<String, List<Handler.Callback>>();
	private static Handler workHandler;

	private static Handler uiHandler() {
		return new Handler(Looper.getMainLooper());
	}

	private static synchronized Handler workHandler() {
		if (workHandler == null || !workHandler.getLooper().getThread().isAlive()) {
			HandlerThread t = new HandlerThread("EventCenter");
			t.setDaemon(true);
			t.start();
			workHandler = new Handler(t.getLooper());
		}
		return workHandler;
	}

	private static void add(Map<String, List<Handler.Callback>> map, String topic, Handler.Callback cb) {
		synchronized (map) {
			List<Handler.Callback> list = map.get(topic);
			if (list == null) {
				list = new ArrayList<Handler.Callback>();
				map.put(topic, list);
			}
			if (!list.contains(cb))
				list.add(cb);
		}
	}

	public static void subscribe(String topic, Handler.Callback cb) {
		add(UI, topic, cb);
	}

	public static void subscribeNoUi(String topic, Handler.Callback cb) {
		add(NO_UI, topic, cb);
	}

	public static void unSubscribe(String topic, Handler.Callback cb) {
		for (Map<String, List<Handler.Callback>> map : new Map[] { UI, NO_UI }) {
			synchronized (map) {
				List<Handler.Callback> list = map.get(topic);
				if (list != null)
					list.remove(cb);
			}
		}
	}

	public static void unsubscribeAll(Handler.Callback cb) {
		for (Map<String, List<Handler.Callback>> map : new Map[] { UI, NO_UI }) {
			synchronized (map) {
				for (List<Handler.Callback> list : map.values())
					list.remove(cb);
			}
		}
	}

	public static void post(String topic, Message msg) {
		dispatch(UI, uiHandler(), topic, msg);
	}

	public static void post(String topic, int what) {
		Message msg = Message.obtain();
		msg.what = what;
		post(topic, msg);
	}

	public static void post(String topic, int what, Object obj) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = obj;
		post(topic, msg);
	}

	public static void postNoUi(String topic, Message msg) {
		dispatch(NO_UI, workHandler(), topic, msg);
	}

	private static void dispatch(final Map<String, List<Handler.Callback>> map, Handler handler, final String topic, Message msg) {
		final List<Handler.Callback> list;
		synchronized (map) {
			List<Handler.Callback> l = map.get(topic);
			if (l == null || l.isEmpty())
				return;
			list = new ArrayList<Handler.Callback>(l);
		}
		for (final Handler.Callback cb : list) {
			// 每个订阅者拿到自己的副本，以免一个订阅者改动或回收消息影响其他订阅者
			final Message copy = Message.obtain(msg);
			handler.post(new Runnable() {
				@Override
				public void run() {
					synchronized (map) {
						List<Handler.Callback> now = map.get(topic);
						if (now == null || !now.contains(cb))
							return; // 投递前已取消订阅
					}
					cb.handleMessage(copy);
				}
			});
		}
	}
}
