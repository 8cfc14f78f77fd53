/*
 * Converts pages of a PDF into numbered JPEG files on a single background thread. Callers fill a
 * PdfToJpegParam, construct the worker, call start, and queue 1-based page numbers with
 * requestPage. On each pass the thread first converts the queued pages and reports failures to the
 * listener. While the queue stays empty, it then converts the remaining pages in ascending order
 * without notifications. A page is skipped when its output file already exists. If a thread is
 * closed or finished, it is replaced; start copies any pages still queued onto the new thread.
 */
package com.belnonex.pfu.raku2library.rack2s.util;

import android.content.Context;

import com.belnonex.pfu.raku2library.rack2s.lib.Pdf2Jpeg;
import com.belnonex.pfu.raku2library.rack2s.lib.Pdf2JpegListener;

import java.io.File;
import java.text.DecimalFormat;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PdfToJpegWorker {
    /**
     * Passed to the base thread constructor and used as the name prefix-free identifier of every
     * worker thread this class creates.
     */
    public static final String TAG = PdfToJpegWorker.class.getSimpleName();

    // ************************************************************************
    public static class PdfToJpegParam {
        /**
         * Source PDF, handed unchanged to the Pdf2Jpeg constructor.
         */
        public String pdf;
        /**
         * Output prefix: the file for page n is this string plus n as four digits plus ".jpeg",
         * e.g. "/d/p" and page 12 give "/d/p0012.jpeg".
         */
        public String path;
        /**
         * Width, height and quality defaults are passed unchanged to the Pdf2Jpeg constructor.
         */
        public Integer width = 1535;
        public Integer height = 1535;
        public Integer quality = 80;
        /**
         * Receives failed(page, code): (0, 1) when Pdf2Jpeg cannot be opened, (n, 3) for a page
         * outside 1..page count, (n, 9) when converting a queued page throws; it is attached to
         * the converter only while queued pages are processed.
         */
        public Pdf2JpegListener listener;
    }

    // ************************************************************************
    // コンテキスト
    static Context mAppContext;

    PdfToJpegParam mParam;

    // ワーカースレッド
    ConvWorkerThread mWorkerThread;

    // ************************************************************************
    public PdfToJpegWorker(
            Context context,
            PdfToJpegParam param)
    {
        // Stored in a static field shared by every instance and passed to every worker thread, so
        // the application context is kept rather than the caller's.
        mAppContext = context.getApplicationContext();
        mParam = param;
        // The thread is created but not started; queued pages wait until start() is called.
        mWorkerThread = new ConvWorkerThread(
                mAppContext, param);
    }

    // ************************************************************************
    public void close()
    {
        // ワーカースレッドを停止する。
        clearRequest();
        // If the thread was already stopped, clearRequest above builds a fresh unstarted thread
        // through getWorkerThread, which this call closes and drops again.
        stop();

        // パラメータを解放する。
        mParam = null;
    }

    // ************************************************************************
    public void start()
    {
        ConvWorkerThread workerThread = getWorkerThread();
        // isAlive is false both before the first start and after run has returned; starting a
        // finished thread throws, which the catch turns into a replacement thread.
        if (!workerThread.isAlive()) {
            try {
                workerThread.start();
            } catch (Throwable th) {
                // 終了した場合、作り直す。
                mWorkerThread = new ConvWorkerThread(workerThread);
                workerThread.close();
                mWorkerThread.start();
            }
        }
    }

    public void stop()
    {
        if (mWorkerThread != null) {
            mWorkerThread.close();
            // Dropping the reference makes the next request, clear or start build a new thread
            // through getWorkerThread.
            mWorkerThread = null;
        }
    }

    public void requestPage(int nPage)
    {
        // Pages may be queued before start; they are converted once the thread runs, in queue
        // order ahead of read-ahead work.
        getWorkerThread().request(nPage);
    }

    public boolean isEmptyRequest()
    {
        return getWorkerThread().isEmptyRequest();
    }

    public void clearRequest()
    {
        getWorkerThread().clearRequest();
    }

    // ************************************************************************
    private ConvWorkerThread getWorkerThread()
    {
        if (mWorkerThread == null) {
            mWorkerThread = new ConvWorkerThread(
                    mAppContext, mParam);
        }
        return mWorkerThread;
    }

    // ************************************************************************
    private static class ConvWorkerThread extends OueuedThread<Integer>
    {
        Context mContext;
        PdfToJpegParam mParam;

        /**
         * Volatile because run writes it on the worker thread while close reads it on the caller's
         * thread; non-null only while cnvLoop runs.
         */
        private volatile Pdf2Jpeg mPdf2Jpeg;

        // ****************************************************************
        public ConvWorkerThread(
                Context context,
                PdfToJpegParam param)
        {
            super(TAG);
            mContext = context;
            mParam = param;
        }

        public ConvWorkerThread(
                ConvWorkerThread src)
        {
            super(TAG);
            mContext = src.mContext;
            mParam = src.mParam;
            // Pending page numbers are copied in their existing order.
            mQueue.addAll(src.mQueue);
        }

        // ****************************************************************
        @Override
        synchronized public void close()
        {
            super.close();

            // Reading the field once into a local keeps the null check and the close on the same
            // object even if run clears the field meanwhile; errors from closing or interrupting
            // are swallowed.
            Pdf2Jpeg pdf2jpeg = mPdf2Jpeg;
            if (pdf2jpeg != null) {
                try {
                    // 変換が終わらずに終了する場合に備える。
                    pdf2jpeg.close();
                    interrupt();
                } catch (Throwable th) {
                }
            }
        }

        // ****************************************************************
        @Override
        public void run() {
            PdfToJpegParam param = mParam;
            Pdf2Jpeg pdf2jpeg = null;
            try {
                // Any failure to open the PDF is reported as failed(0, 1) and ends the thread
                // without entering the loop.
                pdf2jpeg = new Pdf2Jpeg(
                        mContext,
                        param.pdf,
                        param.path,
                        param.width, param.height,
                        param.quality);
            } catch (Throwable th) {
                if (param.listener != null) {
                    param.listener.failed(0, 1);
                }
                return;
            }

            try {
                // Published so close() on another thread can close the converter; on both normal
                // and exceptional exit the field is cleared and the converter closed, with close
                // errors ignored.
                mPdf2Jpeg = pdf2jpeg;
                cnvLoop(pdf2jpeg, param);
            } catch (Throwable th) {
                mPdf2Jpeg = null;
                try {
                    pdf2jpeg.close();
                } catch (Throwable th2) {
                }
                return;
            }
            mPdf2Jpeg = null;
            try {
                pdf2jpeg.close();
            } catch (Throwable th) {
            }
        }

        // ****************************************************************
        private void cnvLoop(
                Pdf2Jpeg pdf2jpeg,
                PdfToJpegParam param)
        {
            // Queued pages run at THREAD_PRIORITY_BACKGROUND; read-ahead uses 14, a numerically
            // higher value and therefore a lower priority on Android.
            int threadPriorityBackg = android.os.Process.THREAD_PRIORITY_BACKGROUND;
            int threadPriorityLowBackg = 14;
            ConcurrentLinkedQueue<Integer> queue = mQueue;
            // The builder keeps the prefix; setLength(len) cuts it back before each page number is
            // appended.
            StringBuilder sb = new StringBuilder(param.path);
            int len = param.path.length();
            // Pads to four digits, e.g. 7 becomes "0007"; pages above 9999 print with more digits.
            DecimalFormat df = new DecimalFormat("0000");
            int nPageCount = 0;
            try {
                // The security check result is not used; if it or count throws, the page count
                // stays 0, so every queued page is reported as failed(n, 3) and no read-ahead
                // runs.
                pdf2jpeg.isSecurityPDF();
                nPageCount = pdf2jpeg.count();
            } catch (Throwable th) {
            }
            int n, nConv = 0;
            // Each pass drains the queue, then does read-ahead until the queue is non-empty or all
            // pages are done, then sleeps.
            do {
                mCheck = false;
                android.os.Process.setThreadPriority(
                        threadPriorityBackg);

                pdf2jpeg.setListener(param.listener);

                // まず、優先キューを処理する。
                for (;;) {
                    if (mClose) {
                        break;
                    }
                    // Peek rather than poll: the page stays at the queue head while it is
                    // converted and is removed only afterwards.
                    Integer intObj = queue.peek();
                    if (intObj == null) {
                        break;
                    }

                    // 変換する。
                    n = intObj;
                    // Valid pages are 1..nPageCount; with 20 pages, a request for 0 or 21 produces
                    // failed(n, 3).
                    if ((n > 0) && (n <= nPageCount)) {
                        sb.setLength(len);
                        sb.append(df.format(n));
                        sb.append(".jpeg");
                        // An existing output file counts as done, with no listener call.
                        if (!IsFileExists(sb.toString())) {
                            try {
                                pdf2jpeg.convertSync(n);
                            } catch (Throwable th) {
                                if (param.listener != null) {
                                    param.listener.failed(
                                            n, 9);
                                }
                            }
                        }
                    } else {
                        if (param.listener != null) {
                            param.listener.failed(
                                    n, 3);
                        }
                    }
                    // Removal happens under the queue's lock and only if the head still holds the
                    // processed number (Integer.hashCode is its value); if the queue was emptied
                    // or its head changed meanwhile, nothing is removed.
                    synchronized (queue) {
                        Integer tmp = queue.peek();
                        if ((tmp != null) && (tmp.hashCode() == intObj.hashCode())) {
                            queue.poll();
                        }
                    }
                }

                android.os.Process.setThreadPriority(
                        threadPriorityLowBackg);

                // 先読み変換では通知しない。
                pdf2jpeg.setListener(null);

                // キューに何もなければ、全ページを変換する。
                for (;;) {
                    if (mClose) {
                        break;
                    }
                    // A new request stops read-ahead after the current page; it is then handled on
                    // the next pass, after leisureSleep.
                    if (!queue.isEmpty()) {
                        break;
                    }

                    // 通常の変換をする。
                    if (nConv >= nPageCount) {
                        break;
                    }
                    nConv++;
                    sb.setLength(len);
                    sb.append(df.format(nConv));
                    sb.append(".jpeg");
                    if (!IsFileExists(sb.toString())) {
                        try {
                            // Read-ahead failures are ignored without notification.
                            pdf2jpeg.convertSync(nConv);
                        } catch (Throwable th) {
                        }
                    }
                }

                // Priority goes back to default before the pause between passes.
                android.os.Process.setThreadPriority(
                        android.os.Process.THREAD_PRIORITY_DEFAULT);

                // 闘争し過ぎないように一呼吸する。
                super.leisureSleep();
            } while (!mClose);
        }

        // ****************************************************************
        private static boolean IsFileExists(String filename) {
            // Any exception counts as "not existing", so conversion is attempted.
            boolean ext = false;
            try {
                File f = new File(filename);
                ext = f.exists();
            } catch (Throwable th) {
                th.printStackTrace();
            }
            return ext;
        }
    }
}
