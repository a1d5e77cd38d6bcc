package common.android.lib.http.internal;

import common.android.lib.util.ExecutorUtil;
import common.android.lib.util.Print;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs requests on a fixed pool of three threads and records the running ones by request id. It
 * registers itself as pool listener so beforeExecute sees each task as it starts.
 */
public class AsyncThreadPool implements ExecutorUtil.PoolExecutorListener {
	private String TAG = AsyncThreadPool.class.getSimpleName();

	/**
	 * Maps request id to its queued or running task. Entries are added in execute, before the
	 * task is queued, so a task that a worker has taken off the queue is never reported as
	 * finished before it runs. They are removed by cancelTask, removeRequestCache or
	 * cancelAllTask. A second task with the same id replaces the first entry.
	 */
	private final ConcurrentHashMap<String, ThreadPoolTask> m_currentRequestingBuf;
	/**
	 * Counts calls per request id; see removeRequestCacheOne.
	 */
	private final ConcurrentHashMap<String, Integer> m_removeCount;
	private final ExecutorUtil.MerchantThreadPoolExecutor m_executor;

	public static final int TASK_PENDING = 0;
	public static final int TASK_RUNING = 1;
	public static final int TASK_NON_EXISTENT = 2;

	public AsyncThreadPool() {
		m_currentRequestingBuf = new ConcurrentHashMap<String, ThreadPoolTask>();
		m_removeCount = new ConcurrentHashMap<String, Integer>();

		m_executor = ExecutorUtil.newFixThreadThreadPoolExecutor(3);
		m_executor.registerPoolExecutorListener(this);
	}

	public void execute(BaseRequest task) {
		ThreadPoolTask poolTask = new ThreadPoolTask(task);
		m_currentRequestingBuf.put(task.requestId, poolTask);
		m_executor.execute(poolTask);
	}

	public void execute(BaseRequest[] tasks) {
		for (BaseRequest task : tasks) {
			execute(task);
		}
	}

	public void cancelAllTask() {
		// Queued tasks are dropped without being cancelled. Only tasks that already started are
		// cancelled below.
		m_executor.getQueue().clear();

		Iterator<Map.Entry<String, ThreadPoolTask>> it = m_currentRequestingBuf.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, ThreadPoolTask> entry = it.next();
			ThreadPoolTask task = entry.getValue();
			task.cancelTask();
			it.remove();
		}
	}

	public void cancelTask(String requestId) {
		// 如果还在缓存队列中没有执行中
		Iterator<Runnable> poolIterator = m_executor.getQueue().iterator();
		while (poolIterator.hasNext()) {
			Runnable t = poolIterator.next();
			// Exact class match, so subclasses of ThreadPoolTask are skipped just like other
			// Runnable types.
			if (t.getClass() != ThreadPoolTask.class) {
				continue;
			}
			ThreadPoolTask task = (ThreadPoolTask) t;
			if (task.getTask().requestId.equals(requestId)) {
				poolIterator.remove();
				m_currentRequestingBuf.remove(requestId, task);
				// Only the first queued match is removed. Once a queued match is found, a running
				// task with the same id is not cancelled.
				return;
			}
		}

		// 如果正在执行中
		ThreadPoolTask poolTask = m_currentRequestingBuf.get(requestId);
		if (null != poolTask) {
			poolTask.cancelTask();
		}
	}

	/**
	 * AsyncThreadPool.TASK_PENDING :待执行状态 AsyncThreadPool.TASK_RUNING : 执行状态
	 * AsyncThreadPool.TASK_NON_EXISTENT:已执行完成或没有执行
	 */
	public int queryTask(String requestId) {
		int ret;
		for (Runnable task : m_executor.getQueue()) {
			if (task.getClass() != ThreadPoolTask.class) {
				continue;
			}

			ThreadPoolTask pt = (ThreadPoolTask) task;
			if (pt.getTask() == null) {
				continue;
			}

			if (pt.getTask().requestId.equals(requestId)) {
				ret = TASK_PENDING;
				Print.v(TAG, requestId + " pendding.");
				return ret;
			}
		}

		ThreadPoolTask poolTask = m_currentRequestingBuf.get(requestId);
		if (null != poolTask) {
			ret = TASK_RUNING;
			Print.v(TAG, requestId + " running.");
		} else {
			ret = TASK_NON_EXISTENT;
			Print.v(TAG, requestId + " finished. mOperationBuf = " + m_currentRequestingBuf);
		}
		return ret;
	}

	@Override
	public void beforeExecute(Thread thread, Runnable runnable) {
		if (runnable.getClass() != ThreadPoolTask.class) {
			return;
		}
		ThreadPoolTask poolTask = (ThreadPoolTask) runnable;
		// Runs on the worker thread just before the task. If a later task with the same id has
		// replaced this one's entry since execute, the task that starts takes the entry back.
		m_currentRequestingBuf.put(poolTask.getTask().requestId, poolTask);
	}

	@Override
	public void afterExecute(Runnable runnable, Throwable throwable) {
	}

	/**
	 * The entry is removed only on the second call for an id. The first call just stores a count
	 * of 1.
	 */
	public void removeRequestCacheOne(String requestId) {
		Integer i = m_removeCount.putIfAbsent(requestId, 1);
		if (i == null) {
			return;
		} else if (m_removeCount.remove(requestId, i)) {
			removeRequestCache(requestId);
		}
	}

	public void removeRequestCache(String requestId) {
		m_currentRequestingBuf.remove(requestId);
	}
}
