package com.ss.utils;

import android.os.Handler;

import java.util.LinkedList;

// this helps to run on other thread and sync back to main thread.
// you don't need to implement a lot of interface to do with thread stuff
// you can even cancel the task.

public class SyncTaskThread {
	private Thread thread = null;
	private int priority = Thread.NORM_PRIORITY;
	/**
	 * Tasks run one at a time in push order. Handler() binds to the constructing thread, which
	 * must have a Looper.
	 */
	private LinkedList<SyncTask> q = new LinkedList<SyncTask>();
	private Handler handler = new Handler();

	public SyncTaskThread() {}

	public SyncTaskThread(int priority) {
		this.priority = priority;
	}

	/**
	 * Clearing inQ lets a task be pushed again while it is still running.
	 */
	private SyncTask pop() {
		synchronized (this) {
			if (q.size() <= 0) {
				return null;
			}
			SyncTask r = q.remove(0);
			r.inQ = false;
			return r;
		}
	}

	/**
	 * Only one worker is kept; a live worker picks up tasks pushed after it started.
	 */
	private void start() {
		if (thread != null && thread.isAlive()) {
			return;
		}
		thread = new Thread() {

			@Override
			public void run() {
				// The worker exits when the queue empties or when terminate() clears thread;
				// queued tasks then wait for the next push. The empty queue is seen, and thread
				// given up, under push()'s lock, so a push at that moment starts a new worker.
				while (true) {
					synchronized (SyncTaskThread.this) {
						if (thread != this || q.size() <= 0) {
							if (thread == this) thread = null;
							break;
						}
					}
					SyncTask r = pop();
					if (r != null) {
						r.preRunInBackground();
						// run() is posted after preRunInBackground(), so the next task's
						// background work may overlap the previous run().
						handler.post(r);
					}
				}
			}
		};
		thread.setPriority(priority);
		thread.start();
	}

	public void cancel(SyncTask task) {
		synchronized (this) {
			// Only a task still waiting is removed; one already popped runs to completion.
			if (task.inQ) {
				q.remove(task);
				task.inQ = false;
			}
		}
	}

	public Handler getHandler() {
		return handler;
	}

	public void push(SyncTask task) {
		synchronized (this) {
			// A task already queued is not added twice.
			if (!task.inQ) {
				q.add(task);
				task.inQ = true;
			}
			if (q.size() > 0) {
				start();
			} else {
				thread = null;
			}
		}
	}

	public int queueSize() {
		return q.size();
	}

	public void terminate() {
		thread = null;
	}

	/**
	 * Implement this to run on other thread. preRunInBackground() runs on the
	 * worker thread, run() is then posted to the handler.
	 */
	public static abstract class SyncTask implements Runnable {
		private boolean inQ = false;

		public final boolean isWaiting() {
			return inQ;
		}

		public abstract void preRunInBackground();
	}
}
