package common.android.lib.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** 线程池工具 */
public class ExecutorUtil {

	private static ExecutorService LOCAL;

	/** 单线程的本地后台执行者，任务按提交顺序执行 */
	public static synchronized Executor getLocalExecurot() {
		if (LOCAL == null)
			LOCAL = Executors.newSingleThreadExecutor(factory("local"));
		return LOCAL;
	}

	/** 固定线程数的线程池；任务原样放进队列(不包装)，监听者在每个任务执行前后得到通知 */
	public static MerchantThreadPoolExecutor newFixThreadThreadPoolExecutor(int size) {
		return new MerchantThreadPoolExecutor(size);
	}

	static ThreadFactory factory(final String name) {
		final AtomicInteger n = new AtomicInteger();
		return new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, name + "-" + n.incrementAndGet());
				t.setDaemon(true);
				return t;
			}
		};
	}

	public interface PoolExecutorListener {
		void beforeExecute(Thread thread, Runnable runnable);

		void afterExecute(Runnable runnable, Throwable throwable);
	}

	public static class MerchantThreadPoolExecutor extends ThreadPoolExecutor {
		private final List<PoolExecutorListener> listeners = new CopyOnWriteArrayList<PoolExecutorListener>();

		public MerchantThreadPoolExecutor(int size) {
			super(size, size, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), factory("pool"));
		}

		public void registerPoolExecutorListener(PoolExecutorListener listener) {
			listeners.add(listener);
		}

		@Override
		protected void beforeExecute(Thread t, Runnable r) {
			super.beforeExecute(t, r);
			for (PoolExecutorListener l : listeners)
				l.beforeExecute(t, r);
		}

		@Override
		protected void afterExecute(Runnable r, Throwable t) {
			super.afterExecute(r, t);
			for (PoolExecutorListener l : listeners)
				l.afterExecute(r, t);
		}
	}
}
