/*
 * Checks that files shared by another app become memos. A SEND or SEND_MULTIPLE intent goes to
 * MemoRegisterRouter, which starts MemoRegisterService and opens MainActivity on the Memos tab.
 * The test then calls the service's onHandleIntent directly and inspects the memo list, the tab's
 * adapter and the posted notifications. Shared files are written into the public Documents folder
 * and handed over as media store URIs. The share helper opens the main screen first and checks
 * that the tab is empty, while one test runs the service before any screen exists.
 */
package com.belnonex.pfu.raku2library.rack2s.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.belnonex.pfu.raku2library.rack2s.accessor.MemoAccessor;
import com.belnonex.pfu.raku2library.rack2s.bean.SmartListItem;
import com.belnonex.pfu.raku2library.rack2s.bean.db.MemoInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** Files that another app shares become memos: MemoRegisterRouter, MemoRegisterService, notifications. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MemoRegisterServiceTest {

    /**
     * Context from MemoHost.setUp, with preferences reset and the media store provider registered.
     */
    private Context app;
    /**
     * Public Documents folder; shared files are written here and reached through media store URIs.
     */
    private File shared;

    @Before
    public void setUp() {
        app = MemoHost.setUp();
        shared = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
    }

    @After
    public void tearDown() throws Throwable {
        // Closes the memo database after each test.
        MemoHost.tearDown(app);
    }

    /**
     * Shares as another app does: the router starts the service and opens the main screen on the
     * Memos tab; then the service runs. Returns the main screen.
     */
    private MainActivity share(Intent send) throws InterruptedException {
        // Building the router with setup runs its create, which asks for the service and the main
        // screen. Neither starts by itself under Robolectric, so both intents are taken and built
        // here.
        MemoRegisterRouter router = Robolectric.buildActivity(MemoRegisterRouter.class, send).setup().get();
        Intent service = shadowOf(router).getNextStartedService();
        assertEquals(MemoRegisterService.class.getName(), service.getComponent().getClassName());
        Intent open = shadowOf(router).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The main screen is opened and settled before the service runs.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        MemoHost.settle();
        // An empty tab at this point shows that any row seen later was added by the service.
        assertEquals(0, MemoFragmentTest.memoTab(main).getSmartAdapter().getCount());

        ServiceController<MemoRegisterService> controller = Robolectric.buildService(MemoRegisterService.class, service);
        // Calling onHandleIntent directly runs the work on the test thread, so it is complete
        // before the checks.
        controller.create().get().onHandleIntent(service);
        // a share that waits behind this one is still handled: the service leaves its stop to IntentService
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());
        // progress shows while the service works
        Notification progress = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals(app.getString(R.string.NewMemo), progress.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Destroys the service after its notifications have been checked.
        controller.destroy();
        return main;
    }

    /**
     * Each notification as "title: text". After the service is destroyed the tests expect only the
     * summary and any per-file errors here; for example, two entries for one good file and one
     * refused file.
     */
    private List<String> notificationTexts() {
        List<String> texts = new ArrayList<>();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            texts.add(n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        return texts;
    }

    @Test
    public void sharedJpegBecomesMemoAndReloadsOpenMemosTab() throws Exception {
        // A 320 x 240 JPEG in the shared folder, handed over by media store URI.
        File photo = MemoHost.jpeg(new File(shared, "receipt.jpg"), 320, 240);
        MainActivity main = share(new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, MemoHost.mediaUri(photo)));

        // the NOTIFY broadcast reloads the Memos tab
        MemoFragment tab = MemoFragmentTest.memoTab(main);
        // Rows arrive through a reload after the service finishes, so the test waits instead of
        // settling once.
        MemoHost.await(() -> tab.getSmartAdapter().getCount() == 1);
        SmartListItem row = tab.getSmartAdapter().getItem(0);
        assertEquals("receipt.jpg", row.getTitle().toString());
        assertTrue(new File(row.getThumbnailPath()).isFile());
        // The shared JPEG gets memo type 3 in the MemoInfo kept as the row's tag; the PDF test
        // expects 2.
        assertEquals(3, ((MemoInfo) row.getTag()).getMemoType());
        // the other app's file stays
        assertTrue(photo.isFile());
        // One summary notification, whose finish text is filled with 1 and 1 here and with 1 and 2
        // when one of two files is registered.
        assertEquals(List.of(app.getString(R.string.NewMemo) + ": "
                + String.format(app.getString(R.string.memo_share_finish), 1, 1)), notificationTexts());
        // tapping the result opens the Memos tab
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The intent saved inside the notification's PendingIntent shows where a tap goes.
        Intent tap = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // Tab index 1, the same Memos tab that MemoFragmentTest opens.
        assertEquals(1, tap.getIntExtra("CurrentTabIndex", 0));
    }

    @Test
    public void shareStartsTheAppThatIsNotRunningAndRegistersEveryFile() throws Exception {
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(MemoHost.mediaUri(MemoHost.jpeg(new File(shared, "front.jpg"), 200, 100)));
        uris.add(MemoHost.mediaUri(MemoHost.jpeg(new File(shared, "back.jpg"), 200, 100)));
        uris.add(MemoHost.mediaUri(MemoHost.pdf(new File(shared, "invoice.pdf"), "", 1)));
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

        // no screen of the app is open: the service works before the main screen comes up
        MemoRegisterRouter router = Robolectric.buildActivity(MemoRegisterRouter.class, send).setup().get();
        Intent service = shadowOf(router).getNextStartedService();
        // The service runs before any MainActivity exists, so all memos are stored when the main
        // screen first loads.
        Robolectric.buildService(MemoRegisterService.class, service).create().get().onHandleIntent(service);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(router).getNextStartedActivity()).setup().get();

        MemoFragment tab = MemoFragmentTest.memoTab(main);
        // The list loads in the background, so the test waits for three rows.
        MemoHost.await(() -> tab.getSmartAdapter().getCount() == 3);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            titles.add(tab.getSmartAdapter().getItem(i).getTitle().toString());
        }
        // Only membership is checked, not the order of the rows.
        assertTrue(titles.toString(), titles.containsAll(List.of("front.jpg", "back.jpg", "invoice.pdf")));
    }

    @Test
    public void sharedImagesRegisterJpegAndReportUnsupportedFile() throws Exception {
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(MemoHost.mediaUri(MemoHost.jpeg(new File(shared, "card.jpg"), 200, 100)));
        File png = new File(shared, "logo.png");
        // An 8 x 8 PNG written with ImageIO is the file the service refuses.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        uris.add(MemoHost.mediaUri(png));

        share(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris));

        // Only the JPEG is stored; the PNG gets its own notification titled with its file name.
        List<MemoInfo> memos = MemoAccessor.getInstance(app).getMemoList();
        assertEquals(1, memos.size());
        assertEquals("card.jpg", memos.get(0).getMemoTitle());
        List<String> texts = notificationTexts();
        // Two notifications: the refusal and the summary filled with 1 and 2.
        assertEquals(2, texts.size());
        assertTrue(texts.toString(), texts.contains("logo.png: " + app.getString(R.string.memo_share_err_unsupport)));
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.NewMemo) + ": "
                + String.format(app.getString(R.string.memo_share_finish), 1, 2)));
    }

    @Test
    public void sharedPdfsRegisterPagesAndThumbnailButNotEncryptedOne() throws Exception {
        // Hex strings placed in the /Encrypt and /ID trailer entries below.
        String id = "<0123456789abcdef0123456789abcdef>";
        String key = "<" + "5a".repeat(32) + ">";
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(MemoHost.mediaUri(MemoHost.pdf(new File(shared, "contract.pdf"), "", 2)));
        // The /Encrypt dictionary in the trailer makes secret.pdf encrypted, so the service
        // refuses it.
        uris.add(MemoHost.mediaUri(MemoHost.pdf(new File(shared, "secret.pdf"), "/Encrypt << /Filter /Standard /V 1 /R 2 /O "
                + key + " /U " + key + " /P -3904 >> /ID [" + id + id + "]", 1)));

        share(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("application/pdf").putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris));

        MemoAccessor accessor = MemoAccessor.getInstance(app);
        List<MemoInfo> memos = accessor.getMemoList();
        assertEquals(1, memos.size());
        MemoInfo pdf = memos.get(0);
        assertEquals("contract.pdf", pdf.getMemoTitle());
        // The PDF memo has type 2 and records the two pages it was written with.
        assertEquals(2, pdf.getMemoType());
        assertEquals(2, pdf.getPdfPageCount());
        // The shared PDF is copied into the memo's file folder under its own name.
        assertTrue(new File(accessor.getMemoFilePath(pdf.getMemoId()) + "contract.pdf").isFile());
        // the first page is the memo's thumbnail
        assertTrue(new File(accessor.getThumbnailPath(pdf.getMemoId())).isFile());
        List<String> texts = notificationTexts();
        // The encrypted file is reported under its file name with the encrypted-PDF message, and
        // the summary counts 1 of 2.
        assertTrue(texts.toString(), texts.contains("secret.pdf: " + app.getString(R.string.EncryptedPDFErrMsg)));
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.NewMemo) + ": "
                + String.format(app.getString(R.string.memo_share_finish), 1, 2)));
    }
}
