/*
 * Robolectric tests of the memo editor with native graphics. Each test opens it by intent with a
 * MemoId extra, acts on its rows, menu items and dialogs, leaves with Back, and reads back what
 * MemoAccessor saved. Camera and gallery answers are played out by taking the request intent from
 * the shadow activity, writing or picking a JPEG made by MemoHost, and returning it through
 * receiveResult. MemoHost.settle follows each step that starts background work, so rows and files
 * are in place before asserting, and MemoHost.tearDown runs after every test. rows, text and
 * typeAndLeave are static and package-visible, so other tests in this package can use them.
 */
package com.belnonex.pfu.raku2library.rack2s.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ViewSwitcher;

import com.belnonex.pfu.raku2library.rack2s.PhoneHost;
import com.belnonex.pfu.raku2library.rack2s.accessor.MemoAccessor;
import com.belnonex.pfu.raku2library.rack2s.bean.db.MemoInfo;
import com.belnonex.pfu.raku2library.rack2s.bean.xml.MemoData;
import com.belnonex.pfu.raku2library.rack2s.bean.xml.MemoDataContent;
import com.belnonex.pfu.raku2library.rack2s.util.PageView;
import com.belnonex.pfu.raku2library.rack2s.util.SmartEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The memo editor, opened with the intent the Memos tab sends; the camera's and the
 * gallery's part is played here, answering the editor's request with a JPEG made for it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MemoEditorFragmentTest {

    private Context app;
    private MemoAccessor accessor;

    @Before
    public void setUp() {
        // MemoHost.setUp supplies the application context that the accessor and every intent here
        // use.
        app = MemoHost.setUp();
        PhoneHost.startedFromLauncher();
        accessor = MemoAccessor.getInstance(app);
    }

    @After
    public void tearDown() throws Throwable {
        MemoHost.tearDown(app);
    }

    /** Opens the editor as the Memos tab does (a null id makes a new memo) and waits for its rows. */
    private MemoEditorActivity open(String memoId) throws InterruptedException {
        // A null MemoId opens an empty new memo; an id opens the saved memo.
        Intent intent = new Intent(app, MemoEditorActivity.class).putExtra("MemoId", memoId);
        MemoEditorActivity editor = Robolectric.buildActivity(MemoEditorActivity.class, intent).setup().get();
        MemoHost.settle();
        return editor;
    }

    /** The editor's rows: text, then picture and text by turns. */
    static LinearLayout rows(MemoEditorActivity editor) {
        // The editor's fragment is found by the tag MemoEditorActivity, and its row container by
        // the list id.
        return editor.getSupportFragmentManager().findFragmentByTag("MemoEditorActivity").getView()
                .findViewById(android.R.id.list);
    }

    static SmartEditText text(MemoEditorActivity editor, int row) {
        // A row's text field has the inputArea id; the picture rows' text is reached the same way
        // at odd positions.
        return rows(editor).getChildAt(row).findViewById(android.R.id.inputArea);
    }

    /** Leaves the editor with Back; it saves, then returns to the Memos tab. */
    private static void leave(MemoEditorActivity editor) throws InterruptedException {
        editor.onBackPressed();
        MemoHost.settle();
        // Back saves and then starts MainActivity with CurrentTabIndex 1, the Memos tab.
        Intent main = shadowOf(editor).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(1, main.getIntExtra("CurrentTabIndex", 0));
    }

    /** Types the text over the first row and leaves. */
    static void typeAndLeave(MemoEditorActivity editor, String typed) throws InterruptedException {
        // Settling first makes sure the rows exist before the first row's text is replaced.
        MemoHost.settle();
        text(editor, 0).setText(typed);
        leave(editor);
    }

    private static String lastMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private List<String> savedContents(String memoId) throws Exception {
        List<String> contents = new ArrayList<>();
        for (MemoDataContent c : accessor.getMemoData(memoId).getContents()) {
            // Text contents become "text:value" and other contents "type:", so images compare
            // without their file names.
            contents.add(c.getType() + ":" + (c.getType().equals("text") ? c.getValue() : ""));
        }
        return contents;
    }

    @Test
    public void emptiedMemoIsDeletedOnLeaving() throws Exception {
        String memoId = MemoHost.savedMemo(app, "Old note");
        MemoEditorActivity editor = open(memoId);
        text(editor, 0).setText("");
        leave(editor);

        // After deletion the accessor returns an info whose memo id is null, and the memo's file
        // no longer exists.
        assertNull(accessor.getMemoInfo(memoId).getMemoId());
        assertFalse(new File(accessor.getMemoFilePath(memoId)).exists());
    }

    @Test
    public void textIsLimitedTo6000Characters() throws Exception {
        MemoEditorActivity editor = open(null);
        SmartEditText input = text(editor, 0);
        // 6000 characters fit exactly; appending one more leaves the length at 6000 and shows the
        // max-text message.
        input.setText("x".repeat(6000));
        assertEquals(6000, input.length());

        input.append("y");
        assertEquals(6000, input.length());
        assertEquals(app.getString(R.string.memo_content_w_max_text), lastMessage());
    }

    @Test
    public void cameraPhotoIsAddedAndSavedWithThumbnail() throws Exception {
        // Declaring the camera feature is what makes the camera menu item visible.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        String memoId = MemoHost.savedMemo(app, "Trip");
        MemoEditorActivity editor = open(memoId);
        // the camera item shows on a phone with a camera
        Menu menu = new PopupMenu(editor, editor.getWindow().getDecorView()).getMenu();
        editor.onCreateOptionsMenu(menu);
        editor.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.menu_add_camera).isVisible());
        shadowOf(editor).clickMenuItem(R.id.menu_add_camera);

        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        // the camera writes its photo where it is told
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            MemoHost.jpeg(out, 640, 480);
        }
        // The file behind that URI sits in the public Downloads folder under its last path
        // segment; handling the result must move it away.
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), output.getLastPathSegment());
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        MemoHost.settle();

        // Adding a picture after the only text row gives three rows: text, picture and a new text
        // row.
        assertEquals(3, rows(editor).getChildCount());
        assertEquals(View.VISIBLE, rows(editor).getChildAt(1).findViewById(R.id.segment_image).getVisibility());
        // the camera's file is moved into the memo
        assertFalse(photo.exists());
        leave(editor);

        assertEquals(List.of("text:Trip", "image:"), savedContents(memoId));
        MemoInfo info = accessor.getMemoInfo(memoId);
        // A memo with a picture saves type 3 and a thumbnail file; the removal test below shows a
        // text-only memo saving type 1.
        assertEquals(3, info.getMemoType());
        assertTrue(new File(accessor.getThumbnailPath(memoId)).isFile());
    }

    @Test
    public void galleryJpegIsAddedAndOtherFormatsAreRefused() throws Exception {
        String memoId = MemoHost.savedMemo(app, "Receipts");
        MemoEditorActivity editor = open(memoId);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        File png = new File(pictures, "chart.png");
        png.getParentFile().mkdirs();
        // An 8x8 PNG written with ImageIO is refused with the unsupported message, and no row is
        // added.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        pick(editor, png);
        assertEquals(app.getString(R.string.memo_share_err_unsupport), lastMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(1, rows(editor).getChildCount());

        // A 300x400 JPEG is accepted and adds a picture row and a text row, while its source file
        // stays in place.
        File jpeg = MemoHost.jpeg(new File(pictures, "shop.jpg"), 300, 400);
        pick(editor, jpeg);
        assertEquals(3, rows(editor).getChildCount());
        // the gallery's picture is copied, not moved
        assertTrue(jpeg.isFile());
        leave(editor);
        assertEquals(List.of("text:Receipts", "image:"), savedContents(memoId));
    }

    /** Asks for a gallery picture and answers as the gallery does, with the picture's media URI. */
    private static void pick(MemoEditorActivity editor, File picture) throws InterruptedException {
        shadowOf(editor).clickMenuItem(R.id.menu_add_gallery);
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        assertEquals("image/*", request.intent.getType());
        // The gallery's answer carries the picture's media URI from MemoHost.mediaUri as the
        // result data.
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(MemoHost.mediaUri(picture)));
        MemoHost.settle();
    }

    /** Taps a row's delete button and confirms. */
    private static void removePicture(MemoEditorActivity editor, int row) throws InterruptedException {
        rows(editor).getChildAt(row).findViewById(R.id.segment_image_delete_button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(editor.getString(R.string.DeleteImageDataMsg), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MemoHost.settle();
    }

    @Test
    public void pictureIsRemovedAfterConfirming() throws Exception {
        File photo = MemoHost.jpeg(new File(app.getCacheDir(), "a.jpg"), 100, 100);
        String memoId = MemoHost.photoMemo(app, "Before", photo);
        MemoEditorActivity editor = open(memoId);
        assertEquals(3, rows(editor).getChildCount());
        // Text typed after the picture is joined to the first row when the picture goes, with
        // nothing between: "Before" and "after" save as "Beforeafter".
        text(editor, 2).setText("after");

        removePicture(editor, 1);
        assertEquals(1, rows(editor).getChildCount());
        leave(editor);

        assertEquals(List.of("text:Beforeafter"), savedContents(memoId));
        assertEquals(1, accessor.getMemoInfo(memoId).getMemoType());
        // Without a picture the memo saves type 1 and its thumbnail file is deleted.
        assertFalse(new File(accessor.getThumbnailPath(memoId)).exists());
    }

    @Test
    public void heldPictureAsksToBeRemovedAndOpensNothing() throws Exception {
        File photo = MemoHost.jpeg(new File(app.getCacheDir(), "c.jpg"), 100, 100);
        MemoEditorActivity editor = open(MemoHost.photoMemo(app, "Hold", photo));
        View picture = rows(editor).getChildAt(1).findViewById(R.id.segment_image);
        // A down event, then idling past the long-press timeout plus the tap timeout, then an up
        // at the same point: the long press asks about deleting, and no viewer may start.
        long down = SystemClock.uptimeMillis();
        picture.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout()));
        long up = SystemClock.uptimeMillis();
        picture.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(editor.getString(R.string.DeleteImageDataMsg), lastMessage());
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void tappedPictureOpensFullScreen() throws Exception {
        File photo = MemoHost.jpeg(new File(app.getCacheDir(), "b.jpg"), 400, 300);
        String memoId = MemoHost.photoMemo(app, "Look", photo);
        MemoEditorActivity editor = open(memoId);
        // A tap starts ImageSwitcherActivity for the picture, which is then built from that
        // intent.
        rows(editor).getChildAt(1).findViewById(R.id.segment_image).performClick();

        Intent view = shadowOf(editor).getNextStartedActivity();
        assertEquals(ImageSwitcherActivity.class.getName(), view.getComponent().getClassName());
        ImageSwitcherActivity viewer = Robolectric.buildActivity(ImageSwitcherActivity.class, view).setup().get();
        PageView page = ((ViewSwitcher) viewer.findViewById(R.id.switcher)).getCurrentView().findViewById(R.id.img0);
        // The page model comes from the viewer's worker, so it is awaited; it has the photo's
        // 400x300 size, and the seek bar is gone.
        MemoHost.await(() -> page.getModel() != null);
        assertEquals(400, page.getModel().getWidth());
        assertEquals(300, page.getModel().getHeight());
        assertEquals(View.GONE, viewer.findViewById(R.id.previewseekbar).getVisibility());
    }

    @Test
    public void noMoreThanTenPictures() throws Exception {
        // Ten saved pictures fill the memo, so the camera item starts nothing and shows the
        // max-image message.
        File[] ten = new File[10];
        for (int i = 0; i < 10; i++) {
            ten[i] = MemoHost.jpeg(new File(app.getCacheDir(), "p" + i + ".jpg"), 20, 20);
        }
        MemoEditorActivity editor = open(MemoHost.photoMemo(app, "Full", ten));

        shadowOf(editor).clickMenuItem(R.id.menu_add_camera);
        assertNull(shadowOf(editor).getNextStartedActivityForResult());
        assertEquals(app.getString(R.string.memo_content_w_max_image), lastMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // one removed: room for one more
        removePicture(editor, 1);
        // After one picture is removed, the gallery item starts an ACTION_PICK request again.
        shadowOf(editor).clickMenuItem(R.id.menu_add_gallery);
        assertEquals(Intent.ACTION_PICK, shadowOf(editor).getNextStartedActivityForResult().intent.getAction());
    }
}
