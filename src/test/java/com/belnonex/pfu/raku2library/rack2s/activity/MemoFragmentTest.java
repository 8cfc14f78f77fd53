/*
 * Drives the Memos tab of MainActivity under Robolectric. Each test seeds memos through MemoHost,
 * which makes the same accessor calls as the editor and the share service. It then opens
 * MainActivity with CurrentTabIndex 1 and waits for the background list load with MemoHost.settle.
 * Finally it reads titles from the tab's adapter, or taps rows and menu items and checks the
 * intent that was started. The row helpers turn a title into a ListView position by adding the
 * header count to the adapter index, so they rely on the adapter order being the order the list
 * shows.
 */
package com.belnonex.pfu.raku2library.rack2s.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import com.belnonex.pfu.raku2library.rack2s.PhoneHost;
import com.belnonex.pfu.raku2library.rack2s.accessor.MemoAccessor;
import com.belnonex.pfu.raku2library.rack2s.accessor.PreferenceAccessor;
import com.belnonex.pfu.raku2library.rack2s.bean.SmartListItemView;
import com.belnonex.pfu.raku2library.rack2s.util.PageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.List;

/** The Memos tab, reached from MainActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MemoFragmentTest {

    /**
     * Application context from MemoHost.setUp, whose data folder the memo accessor and preferences
     * point at; set anew before each test.
     */
    private Context app;

    @Before
    public void setUp() {
        // MemoHost.setUp points storage at this app's data folder, resets the sort to 0 and turns
        // the PDF setting off, so every test starts from the same preferences.
        app = MemoHost.setUp();
        PhoneHost.startedFromLauncher();
    }

    @After
    public void tearDown() throws Throwable {
        // Closes the memo database opened through the accessor singleton; runs even when a test
        // fails.
        MemoHost.tearDown(app);
    }

    /** The Memos tab's fragment in the main screen. */
    static MemoFragment memoTab(MainActivity main) {
        // Scans the attached fragments and returns the first MemoFragment; MemoRegisterServiceTest
        // uses this too.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MemoFragment) {
                return (MemoFragment) f;
            }
        }
        // An AssertionError makes a missing tab a test failure instead of a null that fails later.
        throw new AssertionError("no Memos tab");
    }

    /** Opens the main screen on the Memos tab and waits for its list. */
    private MemoFragment openMemosTab() throws InterruptedException {
        // Tab index 1 selects the Memos tab; the share notification's tap intent carries the same
        // extra and value.
        Intent intent = new Intent(app, MainActivity.class).putExtra("CurrentTabIndex", 1);
        // setup() takes the activity through create, start and resume, so the fragment is attached
        // before it is looked up.
        MemoFragment tab = memoTab(Robolectric.buildActivity(MainActivity.class, intent).setup().get());
        // The list loads in a background task. settle drains the serial AsyncTask executor and
        // idles the main looper three times, so the adapter is filled before titles are read.
        MemoHost.settle();
        return tab;
    }

    /**
     * Titles in adapter order, which the sort tests compare against.
     */
    private static List<String> titles(MemoFragment tab) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tab.getSmartAdapter().getCount(); i++) {
            titles.add(tab.getSmartAdapter().getItem(i).getTitle().toString());
        }
        return titles;
    }

    /** Taps the row with the given title. */
    private static void tap(MemoFragment tab, String title) {
        ListView list = tab.getListView();
        // Adapter index plus header count gives the ListView position; with one header, the second
        // title is position 2.
        int position = titles(tab).indexOf(title) + list.getHeaderViewsCount();
        // Robolectric does not lay out list children by itself; populateItems creates them so
        // getChildAt returns the row.
        shadowOf(list).populateItems();
        // performItemClick returns true only when an item click listener handled the click, so
        // this also checks that the tab registered one.
        assertTrue(list.performItemClick(list.getChildAt(position), position, 0));
    }

    /** The row view the list shows for a title. */
    private static SmartListItemView row(MemoFragment tab, String title) {
        ListView list = tab.getListView();
        shadowOf(list).populateItems();
        // The row's SmartListItemView holder is kept as the child view's tag.
        return (SmartListItemView) list.getChildAt(titles(tab).indexOf(title) + list.getHeaderViewsCount()).getTag();
    }

    @Test
    public void listsSavedMemosNewestFirstOrByTitle() throws Exception {
        // The saves run Banana, Cherry, Apple. Newest first therefore puts Apple first, and title
        // order moves Banana ahead of Cherry.
        MemoHost.savedMemo(app, "Banana bread");
        // A 90 x 60 JPEG copied into the memo as image content gives the memo its thumbnail.
        MemoHost.photoMemo(app, "Cherry tart", MemoHost.jpeg(new File(app.getCacheDir(), "c.jpg"), 90, 60));
        // The leading blanks and newline are dropped, and only the first line, Apple pie, becomes
        // the title.
        MemoHost.savedMemo(app, "  \nApple pie\nflour, apples");
        // created but never saved: not listed
        MemoAccessor.getInstance(app).createMemo();

        MemoFragment tab = openMemosTab();
        // Sort 0, set in MemoHost.setUp, lists newest first.
        assertEquals(List.of("Apple pie", "Cherry tart", "Banana bread"), titles(tab));
        SmartListItemView apple = row(tab, "Apple pie");
        assertEquals("Apple pie", apple.getTitle().getText().toString());
        // A saved memo's state line ends with the Updated text.
        assertTrue(apple.getState().getText().toString().endsWith(app.getString(R.string.Updated)));
        // a text memo shows the no-image placeholder, a photo memo its thumbnail
        assertEquals(R.drawable.thumbnail_no_image, shadowOf(apple.getThumb().getDrawable()).getCreatedFromResId());
        // The photo thumbnail uses a matrix scale type and a bitmap, unlike the resource
        // placeholder above.
        assertEquals(ImageView.ScaleType.MATRIX, row(tab, "Cherry tart").getThumb().getScaleType());
        assertNotNull(((BitmapDrawable) row(tab, "Cherry tart").getThumb().getDrawable()).getBitmap());

        // Choosing title order reloads the list in the background, hence the settle before
        // reading.
        shadowOf(tab.getActivity()).clickMenuItem(R.id.menu_sort_title);
        MemoHost.settle();
        assertEquals(List.of("Apple pie", "Banana bread", "Cherry tart"), titles(tab));

        // the order chosen is kept for the next time
        MemoAccessor.clearInstance();
        // Dropping the accessor singleton forces a fresh read; 1 is the value the title sort
        // stores.
        assertEquals(1, PreferenceAccessor.getInstance(app).getInfo().getMemoSort());
        // A new MainActivity also lists by title, so the order comes from the stored preference
        // and not from the old tab.
        assertEquals(List.of("Apple pie", "Banana bread", "Cherry tart"), titles(openMemosTab()));
    }

    @Test
    public void addOpensEditorAndSavedMemoIsListed() throws Exception {
        MemoFragment tab = openMemosTab();
        shadowOf(tab.getActivity()).clickMenuItem(R.id.menu_add);
        // getNextStartedActivity takes the intent the menu started; the editor is then built from
        // it, because Robolectric does not launch it.
        Intent edit = shadowOf(tab.getActivity()).getNextStartedActivity();
        assertEquals(MemoEditorActivity.class.getName(), edit.getComponent().getClassName());
        // No MemoId extra, so the editor creates a new memo.
        assertNull(edit.getStringExtra("MemoId"));

        MemoEditorActivity editor = Robolectric.buildActivity(MemoEditorActivity.class, edit).setup().get();
        // typeAndLeave types the text and leaves the editor so it saves; the first line, To do,
        // becomes the title.
        MemoEditorFragmentTest.typeAndLeave(editor, "To do\ncall the bank");

        // A new MainActivity is opened so the list loads again after the save.
        assertEquals(List.of("To do"), titles(openMemosTab()));
    }

    @Test
    public void tappedMemoOpensInEditorAndEditIsListed() throws Exception {
        String memoId = MemoHost.savedMemo(app, "Draft");
        MemoFragment tab = openMemosTab();
        tap(tab, "Draft");
        Intent edit = shadowOf(tab.getActivity()).getNextStartedActivity();
        assertEquals(MemoEditorActivity.class.getName(), edit.getComponent().getClassName());
        // The tap passes the tapped memo's id, so the editor opens that memo instead of creating
        // one.
        assertEquals(memoId, edit.getStringExtra("MemoId"));

        MemoEditorActivity editor = Robolectric.buildActivity(MemoEditorActivity.class, edit).setup().get();
        MemoEditorFragmentTest.typeAndLeave(editor, "Final");

        // The edit replaces the title, and no second memo appears.
        assertEquals(List.of("Final"), titles(openMemosTab()));
    }

    @Test
    public void selectedMemosAreDeletedAfterConfirming() throws Exception {
        String keep = MemoHost.savedMemo(app, "Keep");
        String gone = MemoHost.savedMemo(app, "Gone");
        MemoFragment tab = openMemosTab();

        // Select mode makes the tap below toggle selection instead of opening the editor.
        shadowOf(tab.getActivity()).clickMenuItem(R.id.menu_select);
        tap(tab, "Gone");
        assertEquals(1, tab.getSmartAdapter().getSelectedItemsCount());
        shadowOf(tab.getActivity()).clickMenuItem(R.id.menu_delete);
        // Deletion waits on the confirm dialog; its positive button starts it.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion and the reload run in the background; settle delivers them.
        MemoHost.settle();

        assertEquals(List.of("Keep"), titles(tab));
        MemoAccessor accessor = MemoAccessor.getInstance(app);
        // Once deleted, the accessor returns info with a null id, and the removed memo's file
        // folder is gone while the kept memo's stays.
        assertNull(accessor.getMemoInfo(gone).getMemoId());
        assertFalse(new File(accessor.getMemoFilePath(gone)).exists());
        assertTrue(new File(accessor.getMemoFilePath(keep)).exists());
    }

    @Test
    public void pdfMemoOpensInBuiltInViewer() throws Exception {
        // A two-page PDF with no trailer extra, so it is not encrypted; its file name becomes the
        // memo title.
        String memoId = MemoHost.pdfMemo(app, MemoHost.pdf(new File(app.getCacheDir(), "Manual.pdf"), "", 2));
        MemoFragment tab = openMemosTab();
        tap(tab, "Manual.pdf");
        Intent view = shadowOf(tab.getActivity()).getNextStartedActivity();
        // With the PDF setting off, as setUp leaves it, the built-in ImageSwitcherActivity opens
        // the memo.
        assertEquals(ImageSwitcherActivity.class.getName(), view.getComponent().getClassName());

        ImageSwitcherActivity viewer = Robolectric.buildActivity(ImageSwitcherActivity.class, view).setup().get();
        PageView page = ((ViewSwitcher) viewer.findViewById(R.id.switcher)).getCurrentView().findViewById(R.id.img0);
        // The page renders in the background; await idles the main looper in 10 ms steps, up to
        // 500 times, until the page has a model.
        MemoHost.await(() -> page.getModel() != null);
        // page 1 rendered from the PDF into the memo's page cache
        assertTrue(new File(MemoAccessor.getInstance(app).getMemoPageCachePath(memoId) + "0001.jpeg").isFile());
        // Wider than tall, matching the 400 x 200 point pages that MemoHost.pdf writes.
        assertTrue(page.getModel().getWidth() > page.getModel().getHeight());
    }

    @Test
    public void pdfMemoGoesToAnotherAppWhenSettingIsOn() throws Exception {
        File pdf = MemoHost.pdf(new File(app.getCacheDir(), "Manual.pdf"), "", 1);
        MemoHost.pdfMemo(app, pdf);
        // Turns on handing PDFs to another app; setUp had turned it off.
        PreferenceAccessor.getInstance(app).getInfo().setPdfOtherApplication(true);
        MemoFragment tab = openMemosTab();
        tap(tab, "Manual.pdf");
        // The copy for the other app is made in the background before the view intent starts.
        MemoHost.settle();

        Intent view = shadowOf(tab.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        File copy = new File(view.getData().getPath());
        // The copy sits under the external cache's view folder, keeps the original name, lacks
        // owner write permission and matches the source byte for byte.
        assertTrue(copy.getPath().startsWith(app.getExternalCacheDir() + "/view/"));
        assertEquals("Manual.pdf", copy.getName());
        assertFalse(Files.getPosixFilePermissions(copy.toPath()).contains(PosixFilePermission.OWNER_WRITE));
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(pdf.toPath()), Files.readAllBytes(copy.toPath())));
    }
}
