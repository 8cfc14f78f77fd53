/*
 * Each test points the preference singleton at the app's own data folder and writes files straight
 * into the receive folder that PreferenceAccessor reports. It then registers them through
 * FileManager together with the sending host. The first test follows one list through add, reload
 * from the database, filter and delete. The second checks which files clearCacheFile removes.
 * tearDown drops the FileManager instance and closes the shared database, so the next test reopens
 * both.
 */
package com.belnonex.pfu.raku2library.rack2s.accessor.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belnonex.pfu.raku2library.rack2s.accessor.PreferenceAccessor;
import com.belnonex.pfu.raku2library.rack2s.bean.db.DBManager;
import com.belnonex.pfu.raku2library.rack2s.net.HostInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** Files received from the PC, kept in raku2smart_db's file_info table through FileManager. */
@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

    private Application app;
    private String receiveDir;

    @Before
    public void setUp() {
        // The storage path has to be set before getDataPath is read, because that call derives the
        // receive folder from it.
        app = RuntimeEnvironment.getApplication();
        // The accessors are process singletons; point them at this test's data folder.
        PreferenceAccessor.getInstance(app).getInfo().setStorageCurrentPath(app.getFilesDir().getParent());
        receiveDir = PreferenceAccessor.getDataPath(app);
    }

    @After
    public void tearDown() throws Throwable {
        // Without these two calls the next test would get this test's FileManager instance and an
        // open database handle.
        FileManager.clearInstance();
        DBManager.getInstance(app).closeDatabase();
    }

    @Test
    public void receivedFilesAreListedFilteredAndDeleted() throws Exception {
        HostInfo host = new HostInfo();
        host.setHostName("PC1");
        host.setMacAddress("00:11:22:33:44:55");
        FileManager fm = FileManager.getInstance(app);
        assertTrue(fm.addFile(app, receive("Invoices.zip"), host));
        assertTrue(fm.addFile(app, receive("Photos.zip"), host));
        // an empty file is refused
        assertFalse(fm.addFile(app, receive("Empty.zip", new byte[0]), host));
        assertEquals(2, fm.getCountInDB());

        // the list outlives the instance: it is read back from file_info
        FileManager.clearInstance();
        // A fresh instance has no list in memory, so the two names and the host name can only come
        // from the file_info rows.
        fm = FileManager.getInstance(app);
        assertEquals(names("Invoices.zip", "Photos.zip"), names(FileManager.getFileList()));
        assertEquals("PC1", FileManager.getFileList().get(0).getHostName());

        // The filter "Photo" is a part of one name: it keeps Photos.zip and drops Invoices.zip.
        fm.initWithFilter(app, "Photo");
        ArrayList<BaseFileInfo> filtered = fm.getList();
        assertEquals(names("Photos.zip"), names(filtered));

        // Deleting removes both the file on disk and its row, as the next two checks show.
        assertTrue(fm.deleteFile(app, filtered.get(0)));
        assertFalse(new File(receiveDir, "Photos.zip").exists());
        assertEquals(1, fm.getCountInDB());
        // An empty filter shows the whole list again.
        fm.initWithFilter(app, "");
        assertEquals(names("Invoices.zip"), names(fm.getList()));

        // deleteAllFile empties the table and removes the files it listed.
        assertTrue(fm.deleteAllFile(app));
        assertEquals(0, fm.getCountInDB());
        assertFalse(new File(receiveDir, "Invoices.zip").exists());
    }

    @Test
    public void clearingTheCacheKeepsListedFiles() throws Exception {
        FileManager fm = FileManager.getInstance(app);
        // A null host is accepted; this file stays in the list and on disk through the cache
        // clear.
        assertTrue(fm.addFile(app, receive("Listed.zip"), null));
        // This file is written into the receive folder but never added, so it is not listed and
        // clearCacheFile removes it.
        String download = receive("downloadData.zip");
        File send = new File(app.getExternalCacheDir(), "send/rk_memoData/m1/rk_memo.xml");
        send.getParentFile().mkdirs();
        send.createNewFile();
        File internal = new File(app.getCacheDir(), "scratch.tmp");
        internal.createNewFile();

        // Besides the unlisted download, the clear removes the send folder in the external cache
        // and the files in the internal cache.
        assertTrue(fm.clearCacheFile(app));

        assertTrue(new File(receiveDir, "Listed.zip").exists());
        assertFalse(new File(download).exists());
        assertFalse(new File(app.getExternalCacheDir(), "send").exists());
        assertFalse(internal.exists());
        assertEquals(1, fm.getCountInDB());
    }

    private String receive(String name) throws Exception {
        // The default content is the four bytes that open a zip entry, so a test file is small but
        // not empty.
        return receive(name, new byte[] {'P', 'K', 3, 4});
    }

    private String receive(String name, byte[] data) throws Exception {
        File f = new File(receiveDir, name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
        return f.getAbsolutePath();
    }

    private static ArrayList<String> names(String... names) {
        ArrayList<String> list = new ArrayList<String>();
        for (String n : names) {
            list.add(n);
        }
        return list;
    }

    private static ArrayList<String> names(ArrayList<BaseFileInfo> files) {
        ArrayList<String> list = new ArrayList<String>();
        for (BaseFileInfo f : files) {
            list.add(f.getName());
        }
        return list;
    }
}
