/*
 * Runs jobs on background threads and returns a handle that can cancel the job, say whether it has
 * finished, and block until its result is ready. Each submitted job is wrapped in a Worker, which
 * is the Runnable given to the executor, the Work handed to the caller and the JobContext passed
 * to the job. recycleWork clears a Worker and pushes it onto a lock-free stack, and obtainWork
 * pops from that stack before it allocates a new one. Cancelling only sets a flag and calls a
 * listener, so a running job stops only if it checks its JobContext.
 */
package com.belnonex.pfu.raku2library.rack2s.util;

import android.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class ThreadPool {
    public static final String TAG = ThreadPool.class.getSimpleName();

    private static final int POOL_CORE_SIZE = 4;
    private static final int POOL_MAX_SIZE  = 8;
    private static final int KEEP_ALIVE_SEC = 10;

    private final Executor mExecutor;
    /**
     * A stack of recycled workers linked through mNextFree: obtainWork pops from it one at a time and
     * recycleWork pushes onto it.
     */
    AtomicReference<Worker<?>> mRecycledHead = new AtomicReference<>();

    public static interface Job<T> {
        public T run(JobContext jc);
    }

    public static interface Work<T> {
        public void cancel();
        public boolean isCancelled();
        public boolean isDone();
        public T getResult();
    }

    public interface CancelListener {
        public void onCancel();
    }

    public interface JobContext {
        public boolean isCancelled();
        public void setCancelListener(CancelListener listener);
    }

    public interface JobDoneListener<T> {
        public void onJobDone(Work<T> work);
    }

    static class BGThreadFactory implements ThreadFactory {
    	private final AtomicInteger mNumber = new AtomicInteger();
        private static final String THREADNAMEHEAD = "BGThreadPool-";

        private BGThreadFactory() {}

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, THREADNAMEHEAD + mNumber.getAndIncrement()) {
                @Override
                public void run() {
                    // The priority is set inside run so that it applies to the new pool thread
                    // itself, not to the thread that called newThread.
                    android.os.Process.setThreadPriority(
                    		android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    super.run();
                }
            };
        }
    }

    public ThreadPool(int coreSize, int maximumPoolSize, long keepAliveTime,
             TimeUnit unit) {
        // The queue is unbounded, so once coreSize threads are busy, further tasks wait in the
        // queue instead of starting extra threads up to maximumPoolSize.
        mExecutor = new ThreadPoolExecutor(coreSize, maximumPoolSize, 
        		keepAliveTime, unit, new LinkedBlockingQueue<Runnable>(),
                new BGThreadFactory());
    }

    public ThreadPool() {
        this(POOL_CORE_SIZE, POOL_MAX_SIZE, KEEP_ALIVE_SEC, TimeUnit.SECONDS);
    }

    public ThreadPool(int corePoolSize, int maximumPoolSize) {
        this(corePoolSize, maximumPoolSize, KEEP_ALIVE_SEC, TimeUnit.SECONDS);
    }

    public ThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime) {
        this(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS);
    }

    public <T> Work<T> submit(Job<T> job) {
        return submit(job, null);
    }

    /**
     * The listener may be null. When present, it is called on the pool thread after the result is
     * stored and before threads blocked in getResult are woken.
     */
    public <T> Work<T> submit(Job<T> job, JobDoneListener<T> listener) {
        Worker<T> w = obtainWork(job, listener);
        mExecutor.execute(w);
        return w;
    }

    public void recycleWork(Work<?> work) {
    	// Only exact Worker instances are pushed onto the stack. Any other Work implementation is
    	// silently ignored.
    	Class c = work.getClass();
    	if (Worker.class == c) {
    		Worker<?> w = (Worker<?>)work;
    		w.recycle();
            Worker<?> currentHead;
            // Lock-free push: if another thread changes the head between the get and the
            // compareAndSet, the loop links to the new head and retries.
            do {
                currentHead = mRecycledHead.get();
                w.mNextFree = currentHead;
            } while (!mRecycledHead.compareAndSet(currentHead, w));
    	}
    }

	private synchronized <T> Worker<T> obtainWork(Job<T> job, JobDoneListener<T> listener) {
        Worker<?> currentHead;
        Worker<?> nextHead;
        Worker<T> work;
        do {
            currentHead = mRecycledHead.get();
            // An empty stack means nothing is recycled, so a fresh Worker is built and the stack
            // is left untouched.
            if (currentHead == null) {
            	work = new Worker<>(job, listener);
            	return work;
            }
            nextHead = currentHead.mNextFree;
        } while (!mRecycledHead.compareAndSet(currentHead, nextHead));
        // The unchecked cast holds because update replaces the job and the listener, so nothing
        // typed by the earlier use remains.
        work = (Worker<T>)currentHead;
        work.update(job, listener);
        return work;
	}

	private static class Worker<T> implements Runnable, Work<T>, JobContext {
	    public static final String TAG = Worker.class.getSimpleName();

        private Job<T> mJob;
        private volatile T mResult;
        private JobDoneListener<T> mDoneListener;
        private CancelListener mCancelListener;
        private volatile boolean mIsDone;
        private volatile boolean mIsCancelled;
        Worker<?> mNextFree;

		public Worker(Job<T> job, JobDoneListener<T> listener) {
			mJob = job;
			mDoneListener = listener;
		}

		void update(Job<T> job, JobDoneListener<T> listener) {
			mNextFree = null;
			mJob = job;
			mResult = null;
			mIsDone = false;
			mDoneListener = listener;
			mIsCancelled = false;
			mCancelListener = null;
		}

		void recycle() {
			mNextFree = null;
			mJob = null;
			mResult = null;
			mIsDone = false;
			mDoneListener = null;
			mIsCancelled = false;
			mCancelListener = null;
		}

	    @Override
	    public synchronized void cancel() {
	        // Repeated cancel calls return early, so cancel triggers the listener at most once.
	        if (mIsCancelled)
	        	return;
	        mIsCancelled = true;
	        if (mCancelListener != null)
	        	mCancelListener.onCancel();
	    }

	    @Override
	    public synchronized T getResult() {
            // Waits until run sets mIsDone and calls notifyAll. The loop guards against spurious
            // wakeups, and an interrupt is logged while the wait continues.
            while (!mIsDone){
                try {
                	wait();
                }catch (Exception ex){
                    Log.w(TAG, "ingore exception", ex);
                }
            }
            return mResult;
	    }

	    @Override
		public boolean isCancelled() {
			return mIsCancelled;
		}

	    @Override
		public boolean isDone() {
			return mIsDone;
		}

	    @Override
	    public synchronized void setCancelListener(CancelListener listener) {
	        mCancelListener = listener;
	        // A listener set after cancellation is called at once. Because this method and cancel
	        // share the monitor, a cancel cannot slip in between the flag check and the
	        // assignment.
	        if (mIsCancelled && listener != null)
	        	listener.onCancel();
	    }

	    @Override
		public void run() {
	        T result = null;
	        // A job cancelled before it starts is never run, and its result stays null. A
	        // Throwable thrown by the job is logged and also leaves the result null, yet the work
	        // is still marked done.
	        if (mIsCancelled == false) {
	        	try {
	        		result = mJob.run(this);
				} catch (Throwable e) {
					Log.e(TAG, "Exception in running " + e.toString(), e);
				}
	        }
	        // mResult is written before the volatile mIsDone, so any thread that sees isDone
	        // return true also sees the result.
	        mResult = result;
	        mIsDone = true;
	        if (mDoneListener != null)
	        	mDoneListener.onJobDone(this);
	        // notifyAll needs this monitor; it wakes callers blocked in getResult.
	        synchronized(this) {
	            notifyAll();
	        }
		}
	}
}
