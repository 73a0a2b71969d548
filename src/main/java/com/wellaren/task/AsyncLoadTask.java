package com.wellaren.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A load in the background: onPreExecute on the UI thread, doInBackground off it, then
 * onPostExecute on the UI thread. Tasks run one after another, in the order they are started.
 */
public abstract class AsyncLoadTask {
	public enum Status {
		PENDING, RUNNING, FINISHED
	}

	public static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());
	private static final Handler HANDLER = new Handler(Looper.getMainLooper());

	public volatile Status status = Status.PENDING;

	public final void execute(Void... params) {
		status = Status.RUNNING;
		onPreExecute();
		EXECUTOR.execute(() -> {
			final Object result = doInBackground();
			HANDLER.post(() -> {
				onPostExecute(result);
				status = Status.FINISHED;
			});
		});
	}

	protected abstract Object doInBackground();

	protected void onPreExecute() {
	}

	protected void onPostExecute(Object result) {
	}

	protected void onCancelled() {
	}
}
