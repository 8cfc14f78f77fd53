package org.apache.pdfbox.pdmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.io.RandomAccessFile;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The pdfbox replacement, called as lib/Pdf2Jpeg calls it: page count, document information, thumbnail and page
 * images, encrypted files. (Pdf2Jpeg compiles only once util.FileUtil exists; then this test goes through it.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PDDocumentTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Writes a PDF whose pages (400 x 200 points) each fill a black 120-point square at the given x. */
    private String writePdf(String trailerExtra, int... squareX) throws Exception {
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add(null);
        objects.add("<< /Creator (PDF Scan Library) >>");
        for (int x : squareX) {
            String content = "0 0 0 rg " + x + " 40 120 120 re f";
            kids.append(objects.size() + 1).append(" 0 R ");
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 400 200] /Contents " + (objects.size() + 2) + " 0 R >>");
            objects.add("<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream");
        }
        objects.set(1, "<< /Type /Pages /Kids [" + kids + "] /Count " + squareX.length + " >>");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        out.write("%PDF-1.4\n".getBytes(StandardCharsets.ISO_8859_1));
        for (int i = 0; i < objects.size(); i++) {
            xref.append(String.format("%010d 00000 n \n", out.size()));
            out.write(((i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n").getBytes(StandardCharsets.ISO_8859_1));
        }
        int start = out.size();
        out.write((xref + "trailer\n<< /Size " + (objects.size() + 1) + " /Root 1 0 R /Info 3 0 R " + trailerExtra
                + " >>\nstartxref\n" + start + "\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1));
        File pdf = tmp.newFile();
        try (FileOutputStream fo = new FileOutputStream(pdf)) {
            out.writeTo(fo);
        }
        return pdf.getPath();
    }

    private static boolean dark(Bitmap b, int x, int y) {
        return Color.red(b.getPixel(x, y)) < 64;
    }

    /** Opens the file as lib/Pdf2Jpeg does. */
    private PDDocument load(String pdf) throws Exception {
        return PDDocument.load(new RandomAccessFile(new File(pdf), "r"), tmp.getRoot());
    }

    @Test
    public void twoPagePdfGivesCountInfoThumbnailAndPageImages() throws Exception {
        PDDocument pdd = load(writePdf("", 40, 240));

        assertFalse(pdd.isEncrypted());
        assertNull(pdd.getDocument().getEncryptionDictionary());
        assertEquals(2, pdd.getDocumentCatalog().getPageCount());
        assertEquals("PDF Scan Library", pdd.getDocumentInformation().getCreator());
        List<PDPage> pages = pdd.getDocumentCatalog().getAllPages();

        // Page 1 at scale 1.0 shrunk into 256 x 256 (the thumbnail): 256 x 128, the square on the left.
        Bitmap thumb = pages.get(0).convertToImage(0, 256, 256, tmp.getRoot(), 1.0f, 1.0f);
        assertEquals(256, thumb.getWidth());
        assertEquals(128, thumb.getHeight());
        assertTrue(dark(thumb, 64, 64));
        assertFalse(dark(thumb, 192, 64));

        // Page 2 at scale 1.5 within 1535 x 1535 (the page image): 600 x 300, the square on the right.
        Bitmap page = pages.get(1).convertToImage(0, 1535, 1535, tmp.getRoot(), 1.5f, 1.5f);
        assertEquals(600, page.getWidth());
        assertEquals(300, page.getHeight());
        assertTrue(dark(page, 450, 150));
        assertFalse(dark(page, 150, 150));
        pdd.close();
    }

    @Test
    public void encryptedPdfIsReportedAsEncrypted() throws Exception {
        String id = "<0123456789abcdef0123456789abcdef>";
        String key = "<" + "5a".repeat(32) + ">";
        PDDocument pdd = load(writePdf("/Encrypt << /Filter /Standard /V 1 /R 2 /O " + key + " /U " + key
                + " /P -3904 >> /ID [" + id + id + "]", 40));

        assertTrue(pdd.isEncrypted());
        assertNotNull(pdd.getDocument().getEncryptionDictionary());
    }
}
