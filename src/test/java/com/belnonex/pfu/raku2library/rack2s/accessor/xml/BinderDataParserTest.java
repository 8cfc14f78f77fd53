package com.belnonex.pfu.raku2library.rack2s.accessor.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belnonex.pfu.raku2library.rack2s.bean.xml.BinderReceiveData;
import com.belnonex.pfu.raku2library.rack2s.bean.xml.PageReceiveData;
import com.belnonex.pfu.raku2library.rack2s.bean.xml.PageReceivePage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A received binder's rk_bdr_info.xml and PAGES/rk_pg.xml, opened by their "file://" URLs as
 * StorageAccessor.receiveBinder does, give the values that it registers.
 */
@RunWith(RobolectricTestRunner.class)
public class BinderDataParserTest {

    /**
     * Both root elements declare this default namespace, so every element in the documents is in
     * it.
     */
    private static final String NS = "xmlns=\"http://www.pfu.co.jp/raku2/\"";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void binderInfoParsesIntoTheReceivedBinder() throws Exception {
        // Every attribute and element that the assertions read appears here once, with values that
        // are easy to tell apart, such as PosX 3 and PosY 4.
        String url = write("rk_bdr_info.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<Root " + NS + "><Bdrs><Bdr PosX=\"3\" PosY=\"4\" DefType=\"1\" ViewTp=\"0\" VL=\"2.1\">"
                + "<CrtTm>2013/01/02 03:04:05</CrtTm><Path>\\Lib\\Cab\\B#1.rk</Path><SyncID>S1</SyncID>"
                + "<Titles Disp=\"1\"><Title Pos=\"1\"><Text>Tax &amp; bills</Text></Title>"
                + "<Title Pos=\"2\"><Text>2013</Text></Title></Titles>"
                + "<MngInfos Disp=\"0\"><MngInfo Pos=\"1\"><Text>m</Text></MngInfo></MngInfos>"
                + "<Keywds><Keywd Num=\"1\"><Text>k1</Text></Keywd><Keywd Num=\"2\"><Text>k2</Text></Keywd></Keywds>"
                + "<Direct>1</Direct><ThumbnailName>thumb.jpg</ThumbnailName>"
                + "<StoragePath Name=\"PC\">C:\\Store</StoragePath>"
                + "<LibraryPath Name=\"Lib\">C:\\Store\\Lib</LibraryPath>"
                + "<CabinetPath Name=\"Cab\">C:\\Store\\Lib\\Cab</CabinetPath>"
                + "</Bdr></Bdrs></Root>");

        // The parser takes the URL, not a stream or a File, just as receiveBinder passes it.
        BinderReceiveData bdr = new BinderDataParser(url).parse();

        assertEquals(3, bdr.getPosX());
        assertEquals(4, bdr.getPosY());
        assertEquals("2.1", bdr.getBdrInfoVersion());
        assertEquals("2013/01/02 03:04:05", bdr.getCrtTm());
        // The Java string holds single backslashes, so the value is \Lib\Cab\B#1.rk, with the '#'
        // kept as text.
        assertEquals("\\Lib\\Cab\\B#1.rk", bdr.getPath());
        assertEquals("S1", bdr.getSyncID());
        // The &amp; entity comes back decoded, and titles are looked up by their Pos attribute, 1
        // and 2.
        assertEquals("Tax & bills", bdr.getTitlesTitleText(1));
        assertEquals("2013", bdr.getTitlesTitleText(2));
        // The MngInfos block has Disp 0, yet its one entry is still parsed.
        assertEquals(1, bdr.getMngInfos().size());
        assertEquals(2, bdr.getKeywds().size());
        assertEquals(1, bdr.getDirect());
        assertEquals("thumb.jpg", bdr.getThumbnailName());
        // Each path element gives two values: the Name attribute and the text content.
        assertEquals("PC", bdr.getStoragePathName());
        assertEquals("C:\\Store", bdr.getStoragePath());
        assertEquals("Lib", bdr.getLibraryPathName());
        assertEquals("C:\\Store\\Lib", bdr.getLibraryPath());
        assertEquals("Cab", bdr.getCabinetPathName());
        assertEquals("C:\\Store\\Lib\\Cab", bdr.getCabinetPath());
    }

    @Test
    public void pageInfoParsesIntoTheReceivedPages() throws Exception {
        // Page 11 fills every optional block; page 12 has only its parts, to show the defaults
        // when a block is absent.
        String url = write("PAGES/rk_pg.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<Root " + NS + "><BdrInfo><UpdTm>2013/01/02</UpdTm><PageNum>2</PageNum></BdrInfo>"
                + "<SrcFiles><SrcFile ID=\"7\"><OrgName>scan.pdf</OrgName><Name>src7.pdf</Name></SrcFile></SrcFiles>"
                + "<Pages>"
                + "<Page ID=\"11\" Num=\"1\" Type=\"0\"><Caption>Cover</Caption><IsIndex>true</IsIndex>"
                + "<OcrTxt><Text>hello</Text></OcrTxt><Rect X=\"1\" Y=\"2\" Width=\"300\" Height=\"400\"/>"
                + "<Cont Disp=\"1\" Type=\"1\" DispPgNum=\"0\" Icon=\"2\"/>"
                + "<Unread><IsUnread>1</IsUnread></Unread>"
                + "<Parts><Part Number=\"1\" Type=\"0\"><ImgName>p11.jpg</ImgName></Part></Parts></Page>"
                + "<Page ID=\"12\" Num=\"2\" Type=\"0\">"
                + "<Parts><Part Number=\"1\" Type=\"0\"><ImgName>p12.jpg</ImgName></Part></Parts></Page>"
                + "</Pages></Root>");

        PageReceiveData data = new PageDataParser(url).parse();

        // The count comes from BdrInfo/PageNum, not from how many Page elements there are.
        assertEquals(2, data.getBdrInfoPageNum());
        assertEquals(1, data.getSrcFiles().size());
        assertEquals("src7.pdf", data.getSrcFiles().get(0).getName());
        assertEquals(2, data.getPages().size());
        PageReceivePage first = data.getPages().get(0);
        // ID and Num are read from the Page attributes as numbers: 11 and 1.
        assertEquals(11, first.getID());
        assertEquals(1, first.getNum());
        assertEquals("Cover", first.getCaption());
        assertTrue(first.isIndex());
        assertEquals("hello", first.getOcrTxtText());
        // The rect width is read as a floating-point number, so it is compared with a delta of 0.
        assertEquals(300, first.getRectWidth(), 0);
        assertEquals(1, first.getConts().size());
        // The Icon attribute of the one Cont element is 2.
        assertEquals(2, first.getConts().get(0).getIcon());
        // The value comes from the IsUnread element nested inside Unread.
        assertEquals(1, first.getUnreadIsUnread());
        assertEquals("p11.jpg", first.getParts().get(0).getImgName());
        PageReceivePage second = data.getPages().get(1);
        assertEquals(12, second.getID());
        // With no IsIndex element the flag is false, and with no Cont the list is empty rather
        // than null.
        assertFalse(second.isIndex());
        assertEquals(0, second.getConts().size());
        assertEquals("p12.jpg", second.getParts().get(0).getImgName());
    }

    /** Writes the file under a folder whose name holds '#' and '%', and returns its URL. */
    private String write(String name, String xml) throws Exception {
        // The folder name holds '#' and "%20". The URL below is built by plain concatenation with
        // no encoding, so parsing succeeds only if '#' is not taken as a fragment and "%20" is not
        // decoded to a space.
        File file = new File(tmp.getRoot(), "bdr#1%20/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        return "file://" + file.getAbsolutePath();
    }
}
