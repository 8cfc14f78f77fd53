/*
 * Tests Pdf2Jpeg against small PDFs built on the fly by writePdf: page count, the producer check,
 * thumbnail size and content, one page rendered to a JPEG file, and recognising an encrypted file.
 * writePdf is public and static so that the memo tests can build their PDFs the same way. NATIVE
 * graphics mode gives decoded bitmaps real pixels, so dark() can tell where the black square
 * landed. The listener records each completed page, and failures are stored as negative error
 * codes in the same list, so one equality check covers both.
 */
package com.belnonex.pfu.raku2library.rack2s.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** PDF memos: page count, document information, thumbnail and page images, encrypted files. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Pdf2JpegTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes to the file a PDF whose pages (400 x 200 points) each fill a black 120-point square at the
     * given x. The memo tests make their PDFs with it too.
     */
    public static String writePdf(File pdf, String trailerExtra, int... squareX) throws Exception {
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add(null);
        objects.add("<< /Creator (PDF Scan Library) >>");
        for (int x : squareX) {
            // "0 0 0 rg" sets a black fill, and "x 40 120 120 re f" fills a 120 by 120 rectangle
            // whose lower left corner is at (x, 40).
            String content = "0 0 0 rg " + x + " 40 120 120 re f";
            kids.append(objects.size() + 1).append(" 0 R ");
            // The page's number is the list size before it is added, plus one, and its content
            // stream follows it; for the first square the page is object 4 and its contents are
            // object 5.
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 400 200] /Contents " + (objects.size() + 2) + " 0 R >>");
            // content.length() equals its byte length, because the text is ASCII and is written as
            // ISO-8859-1.
            objects.add("<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream");
        }
        objects.set(1, "<< /Type /Pages /Kids [" + kids + "] /Count " + squareX.length + " >>");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        out.write("%PDF-1.4\n".getBytes(StandardCharsets.ISO_8859_1));
        for (int i = 0; i < objects.size(); i++) {
            // The offset recorded for each object is the byte count written before it, so its
            // entry points at its "obj" line.
            xref.append(String.format("%010d 00000 n \n", out.size()));
            out.write(((i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n").getBytes(StandardCharsets.ISO_8859_1));
        }
        // startxref must give the byte offset of the "xref" keyword, which is the size of
        // everything written so far.
        int start = out.size();
        // trailerExtra is placed inside the trailer dictionary, e.g. an /Encrypt entry and an /ID
        // pair.
        out.write((xref + "trailer\n<< /Size " + (objects.size() + 1) + " /Root 1 0 R /Info 3 0 R " + trailerExtra
                + " >>\nstartxref\n" + start + "\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1));
        try (FileOutputStream fo = new FileOutputStream(pdf)) {
            out.writeTo(fo);
        }
        return pdf.getPath();
    }

    private static boolean dark(Bitmap b, int x, int y) {
        // A red channel below 64 counts as dark, which the black square gives and the page
        // background does not.
        return Color.red(b.getPixel(x, y)) < 64;
    }

    @Test
    public void twoPagePdfGivesCountInfoThumbnailAndPageImages() throws Exception {
        // A "%" in the folder's name is part of the path, not of a format.
        File out = new File(tmp.getRoot(), "100% PAGES");
        final List<Integer> completed = new ArrayList<>();
        Pdf2Jpeg p2j = new Pdf2Jpeg(RuntimeEnvironment.getApplication(), writePdf(tmp.newFile(), "", 40, 240), out.getPath(), 1535, 1535, 80);
        p2j.setListener(new Pdf2JpegListener() {
            public void processing(int page) { }
            public void completed(int page) { completed.add(page); }
            public void failed(int page, int error) { completed.add(-error); }
        });

        assertFalse(p2j.isSecurityPDF());
        assertEquals(2, p2j.count());
        // writePdf sets a Creator entry in the info dictionary, and with it this check is expected
        // to return true.
        assertTrue(p2j.IsRaku2OrScanSnapPDF());

        // Page 1 at scale 1.0 shrunk into 256 x 256: 256 x 128, the square on the left.
        Bitmap thumb = p2j.thumbnail();
        assertEquals(256, thumb.getWidth());
        assertEquals(128, thumb.getHeight());
        // Scale 0.64 maps the square from 40..160 points to about 25.6..102.4 pixels on both axes,
        // so (64, 64) lies inside it and (192, 64) lies to its right.
        assertTrue(dark(thumb, 64, 64));
        assertFalse(dark(thumb, 192, 64));

        // Page 2 at scale 1.5: 600 x 300, the square on the right.
        p2j.convertSync(2);
        assertEquals(List.of(2), completed);
        // The output file is named after the page number padded to four digits: page 2 gives
        // 0002.jpeg.
        byte[] jpeg = Files.readAllBytes(new File(out, "0002.jpeg").toPath());
        Bitmap page = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(600, page.getWidth());
        assertEquals(300, page.getHeight());
        // At 1.5 the square at 240..360 points covers 360..540 pixels across and 60..240 down, so
        // (450, 150) lies inside it and (150, 150) does not.
        assertTrue(dark(page, 450, 150));
        assertFalse(dark(page, 150, 150));
        p2j.close();
    }

    @Test
    public void encryptedPdfIsReportedAsSecure() throws Exception {
        String id = "<0123456789abcdef0123456789abcdef>";
        String key = "<" + "5a".repeat(32) + ">";
        // The only difference from the plain file is the /Encrypt dictionary and the /ID pair in
        // the trailer; both checks must then report the file, which is opened with the constructor
        // that takes only the context, the PDF path and the output folder.
        Pdf2Jpeg p2j = new Pdf2Jpeg(RuntimeEnvironment.getApplication(),
                writePdf(tmp.newFile(), "/Encrypt << /Filter /Standard /V 1 /R 2 /O " + key + " /U " + key + " /P -3904 >> /ID [" + id + id + "]", 40),
                tmp.newFolder().getPath());

        assertTrue(p2j.isProtected());
        assertTrue(p2j.isSecurityPDF());
    }
}
