/*
 * Replacement (stubs/app) for the pdfbox class that lib/Pdf2Jpeg calls, which came from a private
 * Android port of pdfbox 1.x that can't be had. Only the members that the replacement needs: the PDF
 * file that PDDocument.load reads. The work is done by org.swinglabs:pdf-renderer (com.sun.pdfview).
 */
package org.apache.pdfbox.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A PDF file opened for reading.
 */
public class RandomAccessFile {

	/**
	 * The open file.
	 */
	private final java.io.RandomAccessFile	file;

	/**
	 * Opens the file.
	 * 
	 * @param file
	 *            the file
	 * @param mode
	 *            the access mode of {@link java.io.RandomAccessFile}, e.g. "r"
	 * @throws FileNotFoundException
	 *             the file can't be opened
	 */
	public RandomAccessFile(File file, String mode) throws FileNotFoundException {
		this.file = new java.io.RandomAccessFile(file, mode);
	}

	/**
	 * Reads the whole file from its start.
	 * 
	 * @return the file's bytes
	 * @throws IOException
	 *             read error
	 */
	public byte[] readFully() throws IOException {
		byte[] data = new byte[(int) file.length()];
		file.seek(0);
		file.readFully(data);
		return data;
	}

	/**
	 * Closes the file.
	 * 
	 * @throws IOException
	 *             close error
	 */
	public void close() throws IOException {
		file.close();
	}
}
