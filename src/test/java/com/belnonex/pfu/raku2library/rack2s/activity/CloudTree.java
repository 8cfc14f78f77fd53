/*
 * Builds, under a given storage folder, the tree of files that the app reads when it syncs from
 * cloud storage. write creates three index files first: rk_lib.xml, Lib1/rk_cab.xml and
 * Lib1/Cab1/rk_bdr.xml. It then calls binder once for each binder listed in the cabinet index.
 * binder puts a page image, a thumbnail and rk_pg.xml into BDR_DATA.zip using zip4j, and then
 * wraps that zip with rk_bdr_info.xml in an outer zip. CRT_TM and PASSWORD are package-visible so
 * that tests can compare the app's results against them.
 */
package com.belnonex.pfu.raku2library.rack2s.activity;

import com.belnonex.pfu.raku2library.rack2s.lib.RSADecrypter;
import com.belnonex.pfu.raku2library.rack2s.util.CommonUtil;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Test data: a storage folder as the PC software leaves it in Dropbox or SugarSync. Library Lib1
 * holds cabinet Cab1, which holds binder Bdr1 ("Binder - One") and binder Bdr2 ("Locked - Two",
 * password "pw"), each a zip of rk_bdr_info.xml and BDR_DATA.zip (rk_pg.xml and one page image).
 */
final class CloudTree {

	/**
	 * The one timestamp used for every CrtTm and UpdTm, in the index files and in each
	 * rk_bdr_info.xml.
	 */
	static final String CRT_TM = "2012-01-02T03:04:05.000+09:00";
	/**
	 * Only Bdr2 gets this password; write passes null for Bdr1, which leaves that binder
	 * unencrypted.
	 */
	static final String PASSWORD = "pw";
	/**
	 * Only rk_pg.xml and rk_bdr_info.xml carry this root attribute; the three index files are
	 * written without it.
	 */
	private static final String NS = " xmlns=\"http://www.pfu.co.jp/raku2/\"";

	private CloudTree() {
	}

	static void write(File storage) throws Exception {
		// The library's Path, Lib1, names the subfolder where the next index, rk_cab.xml, is
		// written.
		index(new File(storage, "rk_lib.xml"), "<Root><Libs><Lib Name=\"Library One\"><Path>Lib1</Path><CrtTm>"
				+ CRT_TM + "</CrtTm><UpdTm>" + CRT_TM + "</UpdTm></Lib></Libs></Root>");
		index(new File(storage, "Lib1/rk_cab.xml"), "<Root><Cabs><Cab Name=\"Cabinet One\"><CrtTm>" + CRT_TM
				+ "</CrtTm><UpdTm>" + CRT_TM + "</UpdTm><Path>Cab1</Path></Cab></Cabs></Root>");
		// The cabinet index gives Bdr2 a Pswd of "*" and Bdr1 an empty Pswd. The RSA-encrypted
		// password appears only inside Bdr2's own rk_bdr_info.xml.
		index(new File(storage, "Lib1/Cab1/rk_bdr.xml"), "<Root><Bdrs>" + bdr("Bdr1", "Binder", "One", "")
				+ bdr("Bdr2", "Locked", "Two", "*") + "</Bdrs></Root>");
		// The paths and titles here must match the bdr entries written just above, or the index
		// and the zips disagree.
		binder(new File(storage, "Lib1/Cab1"), "Bdr1", "Binder", "One", null);
		binder(new File(storage, "Lib1/Cab1"), "Bdr2", "Locked", "Two", PASSWORD);
	}

	private static String bdr(String path, String title1, String title2, String pswd) {
		return "<Bdr><Pswd>" + pswd + "</Pswd><CrtTm>" + CRT_TM + "</CrtTm><UpdTm>" + CRT_TM + "</UpdTm><Path>" + path
				+ "</Path><Titles><Title><Text>" + title1 + "</Text></Title><Title><Text>" + title2
				+ "</Text></Title></Titles></Bdr>";
	}

	/** An index file: UTF-8 with the BOM that the app skips. */
	private static void index(File file, String xml) throws Exception {
		// Creates Lib1 and Lib1/Cab1 as needed, because each index is written before any binder
		// folder exists; the boolean result is ignored.
		file.getParentFile().mkdirs();
		// U+FEFF encodes in UTF-8 as the three bytes EF BB BF at the start of the file.
		Files.write(file.toPath(), ("\uFEFF" + xml).getBytes(StandardCharsets.UTF_8));
	}

	/** cabinet/path/path.zip; its Pswd is the password as the PC software sends it, RSA-encrypted. */
	private static void binder(File cabinet, String path, String title1, String title2, String password)
			throws Exception {
		// Each call gets its own temporary folder, so the files of Bdr1 and Bdr2 never mix; the
		// folder is not deleted afterwards.
		File work = Files.createTempDirectory("bdr").toFile();
		File pages = new File(work, "PAGES");
		pages.mkdirs();
		// The image is 8 by 8 pixels, matching the Rect Width and Height of 8 declared in
		// rk_pg.xml below.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", new File(pages, "p1.jpg"));
		Files.copy(new File(pages, "p1.jpg").toPath(), new File(work, "thumb.jpg").toPath());
		// Declares one page whose single part names p1.jpg, the file placed in PAGES.
		Files.write(new File(work, "rk_pg.xml").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Root" + NS
				+ "><BdrInfo><PageNum>1</PageNum></BdrInfo><Pages><Page ID=\"1\" Num=\"1\" Type=\"0\">"
				+ "<Rect X=\"0\" Y=\"0\" Width=\"8\" Height=\"8\"/><Parts><Part Number=\"1\" Type=\"0\">"
				+ "<ImgName>p1.jpg</ImgName></Part></Parts></Page></Pages></Root>").getBytes(StandardCharsets.UTF_8));
		ZipParameters parameters = new ZipParameters();
		// When the password is null, the parameters keep zip4j's defaults and the entries are
		// stored unencrypted.
		if (password != null) {
			parameters.setEncryptFiles(true);
			parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
			parameters.setPassword(password);
		}
		// The same parameters apply to all three additions, so a locked binder has every entry of
		// BDR_DATA.zip encrypted with the password.
		ZipFile data = new ZipFile(new File(work, "BDR_DATA.zip"));
		data.addFile(new File(work, "rk_pg.xml"), parameters);
		data.addFile(new File(work, "thumb.jpg"), parameters);
		data.addFolder(pages, parameters);
		// An unlocked binder keeps an empty Pswd, just as bdr writes it for Bdr1.
		String pswd = "";
		if (password != null) {
			String[] param = CommonUtil.getParam();
			// The plain password is encrypted with the key values from the first eight entries of
			// CommonUtil.getParam; only the result is written to the info file.
			pswd = new RSADecrypter(param[0], param[1], param[2], param[3], param[4], param[5], param[6], param[7])
					.encrypt(password);
		}
		String info = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Root" + NS + "><Bdrs>"
				+ "<Bdr PosX=\"0\" PosY=\"0\" DefType=\"0\" ViewTp=\"0\"><CrtTm>" + CRT_TM + "</CrtTm><UpdTm>" + CRT_TM
				+ "</UpdTm><Path>" + path + "</Path><Pswd>" + pswd + "</Pswd><Titles Disp=\"1\"><Title Pos=\"1\"><Text>"
				+ title1 + "</Text></Title><Title Pos=\"2\"><Text>" + title2 + "</Text></Title></Titles>"
				+ "<MaxPg>1</MaxPg><ThumbnailName>thumb.jpg</ThumbnailName>"
				+ "<LibraryPath Name=\"Library One\">Lib1</LibraryPath><CabinetPath Name=\"Cabinet One\">Cab1</CabinetPath>"
				+ "</Bdr></Bdrs></Root>";
		// For example, the cabinet folder plus "Bdr1" gives Lib1/Cab1/Bdr1/Bdr1.zip.
		File zip = new File(cabinet, path + "/" + path + ".zip");
		zip.getParentFile().mkdirs();
		// The outer zip is written with java.util.zip and is never encrypted, even for Bdr2; only
		// the inner BDR_DATA.zip carries the password. Each putNextEntry closes the previous
		// entry, and closing the stream finishes the archive.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("rk_bdr_info.xml"));
			out.write(info.getBytes(StandardCharsets.UTF_8));
			out.putNextEntry(new ZipEntry("BDR_DATA.zip"));
			// The inner zip is copied in as raw bytes, so it stays a complete zip nested inside
			// the outer one.
			out.write(Files.readAllBytes(new File(work, "BDR_DATA.zip").toPath()));
		}
	}
}
