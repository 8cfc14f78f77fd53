package com.belnonex.pfu.raku2library.rack2s.accessor.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.belnonex.pfu.raku2library.rack2s.bean.xml.MemoData;
import com.belnonex.pfu.raku2library.rack2s.bean.xml.MemoDataContent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** A memo that MemoDataWriter saves as rk_memo.xml is what MemoDataParser reads back. */
@RunWith(RobolectricTestRunner.class)
public class MemoDataWriterTest {

    /**
     * A fresh folder for each test, removed afterwards, so rk_memo.xml never meets a file from
     * another run.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writtenMemoReadsBackUnchanged() throws Exception {
        MemoData memo = new MemoData();
        memo.setDataformatVersion("1");
        memo.setDataformatPatch("0");
        memo.setApplicationId("com.belnonex.pfu.raku2library.rack2s");
        // The null here is what the assertNull below checks.
        memo.setApplicationVersion(null);
        memo.setDeviceId("###deviceId####");
        memo.setMemoId("0cc175b9c0f1b6a831c399e269772661");
        memo.setMemoType("1");
        memo.addContent(content("text", "a & b < c > \"d\" 'e'\n  second line\r\n"));
        memo.addContent(content("image", "photo 1.jpg"));
        memo.addContent(content("pdf", "doc.pdf"));

        File file = new File(tmp.getRoot(), "rk_memo.xml");
        MemoDataWriter.write(file, memo);
        Context context = RuntimeEnvironment.getApplication();
        MemoData read = new MemoDataParser("file://" + file.getAbsolutePath()).parse(context);

        assertEquals("1", read.getDataformatVersion());
        assertEquals("0", read.getDataformatPatch());
        assertEquals(memo.getApplicationId(), read.getApplicationId());
        // an unset value stays unset
        assertNull(read.getApplicationVersion());
        assertEquals("###deviceId####", read.getDeviceId());
        assertEquals(memo.getMemoId(), read.getMemoId());
        assertEquals("1", read.getMemoType());
        assertEquals(3, read.getContents().size());
        // Contents must come back in the order they were added: entry i of the read memo is
        // compared with entry i of the original.
        for (int i = 0; i < 3; i++) {
            assertEquals(memo.getContents().get(i).getType(), read.getContents().get(i).getType());
            assertEquals(memo.getContents().get(i).getValue(), read.getContents().get(i).getValue());
        }
    }

    private static MemoDataContent content(String type, String value) {
        MemoDataContent c = new MemoDataContent();
        c.setType(type);
        c.setValue(value);
        return c;
    }
}
