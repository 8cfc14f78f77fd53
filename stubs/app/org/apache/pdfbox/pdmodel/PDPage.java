/*
 * Replacement (stubs/app) for the pdfbox class that lib/Pdf2Jpeg calls, which came from a private
 * Android port of pdfbox 1.x that can't be had. Only the member that Pdf2Jpeg calls: the page is
 * rendered by org.swinglabs:pdf-renderer (com.sun.pdfview) and its pixels become the Bitmap.
 */
package org.apache.pdfbox.pdmodel;

import android.graphics.Bitmap;

import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFPage;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

/**
 * A page of a PDF file.
 */
public class PDPage {

	/**
	 * The file.
	 */
	private final PDFFile	file;

	/**
	 * The page number (1 based).
	 */
	private final int		number;

	/**
	 * Constructor.
	 * 
	 * @param file
	 *            the file
	 * @param number
	 *            the page number (1 based)
	 */
	PDPage(PDFFile file, int number) {
		this.file = file;
		this.number = number;
	}

	/**
	 * Renders the page. Its size in points (1/72 inch) times the scales gives the size in pixels;
	 * what exceeds width x height is shrunk to fit, keeping the aspect ratio.
	 * 
	 * @param imageType
	 *            the image type; the bitmap is always ARGB_8888
	 * @param width
	 *            the largest width in pixels
	 * @param height
	 *            the largest height in pixels
	 * @param cacheDir
	 *            the directory for scratch files; pdf-renderer needs none
	 * @param scaleX
	 *            pixels per point across
	 * @param scaleY
	 *            pixels per point down
	 * @return the page as a bitmap
	 * @throws IOException
	 *             the page can't be read
	 */
	public Bitmap convertToImage(int imageType, int width, int height, File cacheDir, float scaleX, float scaleY)
			throws IOException {
		PDFPage page = file.getPage(number, true);
		if (page == null) {
			throw new IOException("No page " + number);
		}
		boolean turned = page.getRotation() == 90 || page.getRotation() == 270;
		float w = (turned ? page.getHeight() : page.getWidth()) * scaleX;
		float h = (turned ? page.getWidth() : page.getHeight()) * scaleY;
		float fit = Math.min(1f, Math.min(width / w, height / h));
		int bw = Math.max(1, Math.round(w * fit));
		int bh = Math.max(1, Math.round(h * fit));

		Image image = page.getImage(bw, bh, null, null, true, true);
		BufferedImage argb = new BufferedImage(bw, bh, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = argb.createGraphics();
		g.drawImage(image, 0, 0, bw, bh, null);
		g.dispose();
		int[] pixels = argb.getRGB(0, 0, bw, bh, null, 0, bw);
		return Bitmap.createBitmap(pixels, bw, bh, Bitmap.Config.ARGB_8888);
	}
}
