/*
 * Worker thread that drains a queue of requests. request adds an item and wakes the thread. run
 * calls doPrevious once, then repeatedly lets doLoop pass each queued item to doWork and sleeps
 * until check or close wakes it, and finally calls doAfter. Subclasses override doWork and the
 * optional hooks.
 */
package com.belnonex.pfu.raku2library.rack2s.util;

import android.util.Log;

import java.util.concurrent.ConcurrentLinkedQueue;

public class OueuedThread<T> extends Thread {
	protected final ConcurrentLinkedQueue<T> mQueue = new ConcurrentLinkedQueue<T>();

	protected volatile boolean mClose;
	/**
	 * Records that work arrived since the last pass, so leisureSleep skips its wait.
	 */
	protected volatile boolean mCheck;

	public OueuedThread() {
		super();
	}

	public synchronized void close() {
		if (!mClose) {
			mClose = true;
			notifyAll();
		}
	}

	public synchronized void check() {
		mCheck = true;
		notifyAll();
	}

	public void request(T data) {
		mQueue.offer(data);

		check();
	}

	public boolean isEmptyRequest() {
		return mQueue.isEmpty();
	}

	public boolean hasRequest() {
		return !mQueue.isEmpty();
	}

	public void clearRequest() {
		synchronized (mQueue) {
			mQueue.clear();
		}
	}

	public OueuedThread(Runnable r, String name) {
		super(r, name);
	}

	public OueuedThread(Runnable r) {
		super(r);
	}

	public OueuedThread(String name) {
		super(name);
	}

	public OueuedThread(ThreadGroup group, Runnable r, String name,
			long stackSize) {
		super(group, r, name, stackSize);
	}

	public OueuedThread(ThreadGroup group, Runnable r, String name) {
		super(group, r, name);
	}

	public OueuedThread(ThreadGroup group, Runnable r) {
		super(group, r);
	}

	public OueuedThread(ThreadGroup group, String name) {
		super(group, name);
	}

	@Override
	public void run() {
		try {
			doPrevious();
			while (!mClose) {
				// Reset before draining. A request that arrives while doLoop runs sets the flag
				// again, so the next leisureSleep returns at once instead of missing the wakeup.
				mCheck = false;
				doLoop();

				leisureSleep();
			}

		} catch (Throwable t) {
			// A throwable from a hook or from doWork ends the loop, but doAfter still runs below.
			Log.e(getName(), t.toString());
		}

		try {
			doAfter();

		} catch (Throwable t) {
			Log.e(getName(), t.toString());
		}
	}

	public void leisureSleep() {
		synchronized (this) {
			if (!mClose && !mCheck) {
				try {
					wait();
				} catch (InterruptedException ex) {
					Log.w(getName(), "wait()err:" + ex.toString());
				}
			}
		}
	}

	protected void doPrevious() {
	}

	protected void doLoop() {
		// Stops between items once close is called, and any remaining items stay in the queue.
		while (!mClose) {
			T order = mQueue.poll();
			if (order == null) {
				break;
			}

			doWork(order);
		}
	}

	protected void doWork(T order) {
	}

	protected void doAfter() {
	}
}
