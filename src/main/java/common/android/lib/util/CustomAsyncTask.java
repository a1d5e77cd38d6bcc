package common.android.lib.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import android.os.Handler;
import android.os.Looper;

/**
 * 与 android.os.AsyncTask 同形：doInBackground 在后台线程池执行，onPostExecute 在主线程执行；
 * 已取消的任务不再回调 onPostExecute
 */
public abstract class CustomAsyncTask<Params, Progress, Result> {

	private static ExecutorService POOL;
	private volatile boolean cancelled;
	private Future<?> future;

	private static synchronized ExecutorService pool() {
		if (POOL == null)
			POOL = Executors.newCachedThreadPool(ExecutorUtil.factory("async"));
		return POOL;
	}

	protected abstract Result doInBackground(Params... params);

	protected void onPostExecute(Result result) {
	}

	@SafeVarargs
	public final CustomAsyncTask<Params, Progress, Result> execute(final Params... params) {
		final Handler handler = new Handler(Looper.getMainLooper());
		future = pool().submit(new Runnable() {
			@Override
			public void run() {
				if (cancelled)
					return;
				final Result result;
				try {
					result = doInBackground(params);
				} catch (RuntimeException e) {
					Print.e("CustomAsyncTask", "doInBackground", e);
					throw e;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!cancelled)
							onPostExecute(result);
					}
				});
			}
		});
		return this;
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		cancelled = true;
		return future != null && future.cancel(mayInterruptIfRunning);
	}
}
