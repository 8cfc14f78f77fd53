package com.belnonex.pfu.raku2library.rack2s.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;

import com.belnonex.pfu.raku2library.rack2s.PhoneHost;
import com.belnonex.pfu.raku2library.rack2s.accessor.MemoAccessor;
import com.belnonex.pfu.raku2library.rack2s.accessor.PreferenceAccessor;
import com.belnonex.pfu.raku2library.rack2s.bean.PreferenceInfo;
import com.belnonex.pfu.raku2library.rack2s.bean.xml.MemoData;
import com.belnonex.pfu.raku2library.rack2s.bean.xml.MemoDataContent;
import com.belnonex.pfu.raku2library.rack2s.host.MediaStoreHost;
import com.belnonex.pfu.raku2library.rack2s.lib.Pdf2JpegTest;

import org.robolectric.Robolectric;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * The memo tests' host: a phone (PhoneHost) whose app data lives in this test's folder, with the
 * media store (host/MediaStoreHost) that camera, gallery and sharing apps hand files through, and
 * JPEGs and PDFs as those apps make them.
 */
final class MemoHost {

    private MemoHost() {
    }

    /** Sets up the phone and points the process singletons at this test's data folder. */
    static Context setUp() {
        Context app = PhoneHost.setUp();
        PreferenceInfo info = PreferenceAccessor.getInstance(app).getInfo();
        info.setStorageCurrentPath(app.getFilesDir().getParent());
        info.setMemoSort(0);
        info.setPdfOtherApplication(false);
        Robolectric.setupContentProvider(MediaStoreHost.class, "media");
        return app;
    }

    static void tearDown(Context app) throws Throwable {
        MemoAccessor.getInstance(app).closeDatabase();
    }

    /** Runs the main looper until the condition holds (background tasks post their results to it). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** A memo written in the editor and saved: the accessor calls that MemoEditorAsyncTask makes. */
    static String savedMemo(Context app, String text) throws Exception {
        MemoAccessor accessor = MemoAccessor.getInstance(app);
        String memoId = accessor.createMemo();
        // a memo whose update time equals its create time counts as never saved
        Thread.sleep(5);
        MemoData data = accessor.getMemoData(memoId);
        data.addContent(content("text", text));
        accessor.save(memoId, data);
        return memoId;
    }

    /** A memo of a line of text and the given pictures, as the editor saves it. */
    static String photoMemo(Context app, String text, File... pictures) throws Exception {
        MemoAccessor accessor = MemoAccessor.getInstance(app);
        String memoId = accessor.createMemo();
        Thread.sleep(5);
        MemoData data = accessor.getMemoData(memoId);
        data.addContent(content("text", text));
        for (File picture : pictures) {
            data.addContent(content("image", accessor.copyMemoImage(memoId, picture.getPath(), false)));
        }
        accessor.save(memoId, data);
        return memoId;
    }

    /** A PDF memo as MemoRegisterService makes one from a shared file. */
    static String pdfMemo(Context app, File pdf) throws Exception {
        MemoAccessor accessor = MemoAccessor.getInstance(app);
        String memoId = accessor.createMemo();
        accessor.copyFile(memoId, pdf.getPath(), pdf.getName(), false);
        MemoData data = accessor.getMemoData(memoId);
        data.addContent(content("pdf", pdf.getName()));
        accessor.save(memoId, pdf.getName(), data);
        return memoId;
    }

    static MemoDataContent content(String type, String value) {
        MemoDataContent content = new MemoDataContent();
        content.setType(type);
        content.setValue(value);
        return content;
    }

    /** Lets the app's queued background tasks finish and delivers their results. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            assertTrue("timed out", done.await(5, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Writes a JPEG of the given size, one colour, as a camera or another app does. */
    static File jpeg(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            jpeg(out, width, height);
        }
        return file;
    }

    static void jpeg(OutputStream out, int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(Color.ORANGE);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ImageIO.write(image, "jpg", out);
    }

    /**
     * Writes a PDF as a scanner app makes it (Pdf2JpegTest's maker): pages of 400 x 200 points, each
     * with a black square. trailerExtra goes into the trailer (an /Encrypt entry makes it encrypted).
     */
    static File pdf(File file, String trailerExtra, int pages) throws Exception {
        int[] squareX = new int[pages];
        for (int i = 0; i < pages; i++) {
            squareX[i] = 40 + 40 * i;
        }
        file.getParentFile().mkdirs();
        return new File(Pdf2JpegTest.writePdf(file, trailerExtra, squareX));
    }

    /** A media store URI for a file, as a gallery or a sharing app hands it on. */
    static Uri mediaUri(File file) {
        return MediaStoreHost.uriOf(file);
    }
}
