/*
 * Stand-in for the PC application's side of the PC link (part of stubs/host, not of the app):
 * builds the binder packages that the PC pushes to the app, from a folder of JPEG page images.
 * Written from the app's parsers alone (accessor/xml/BinderDataParser, PageDataParser and
 * StorageAccessor.receiveBinder): an outer zip holding rk_bdr_info.xml and BDR_DATA.zip, which
 * holds rk_pg.xml, a thumbnail and the pages under PAGES/.
 */
package pcstub;

import com.belnonex.pfu.raku2library.rack2s.definition.XmlDataDefinition;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * One binder: a title, its page images and an optional binder password.
 */
public class BinderPackage {

	/** Namespace of every element of rk_bdr_info.xml and rk_pg.xml. */
	private static final String NS = XmlDataDefinition.XMLNS;
	private static final int THUMB_WIDTH = 160;

	private final String title;
	private final String syncId;
	private final List<File> pages;
	/** The binder password, already encrypted for <Pswd>; null for none. */
	private final String encryptedPassword;
	private final String pcName;
	private String library = "Library";
	private String cabinet = "Cabinet";
	/** Index caption of each page (a null entry, or no array, keeps the page out of the index). */
	private String[] captions;

	/**
	 * @param title binder title
	 * @param syncId the PC's id of the binder, sent as <SyncID>
	 * @param pages page images (JPEG), in page order
	 * @param encryptedPassword Base64 RSA text for <Pswd>, or null
	 * @param pcName the PC's name, used as the storage name
	 */
	public BinderPackage(String title, String syncId, List<File> pages, String encryptedPassword, String pcName) {
		this.title = title;
		this.syncId = syncId;
		this.pages = pages;
		this.encryptedPassword = encryptedPassword;
		this.pcName = pcName;
	}

	/** Files the binder under this library and cabinet of the PC's storage. */
	public BinderPackage in(String library, String cabinet) {
		this.library = library;
		this.cabinet = cabinet;
		return this;
	}

	/** Puts the pages in the binder's index (chapters) under these captions, one a page, null for none. */
	public BinderPackage captions(String... captions) {
		this.captions = captions;
		return this;
	}

	/** @return the binder title */
	public String getTitle() {
		return title;
	}

	/**
	 * @return the bytes of the outer zip
	 */
	public byte[] build() throws IOException {
		ByteArrayOutputStream inner = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(inner, StandardCharsets.UTF_8)) {
			StringBuilder pg = new StringBuilder();
			pg.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Root xmlns=\"").append(NS).append("\">\n");
			pg.append(" <BdrInfo><PageNum>").append(pages.size()).append("</PageNum></BdrInfo>\n <Pages>\n");
			for (int i = 0; i < pages.size(); i++) {
				File page = pages.get(i);
				BufferedImage image = ImageIO.read(page);
				if (image == null) {
					throw new IOException("not an image: " + page);
				}
				String imgName = String.format("%04d.jpg", i + 1);
				pg.append("  <Page ID=\"").append(i + 1).append("\" Num=\"").append(i + 1).append("\" Type=\"1\">")
					.append("<Rect X=\"0\" Y=\"0\" Width=\"").append(image.getWidth())
					.append("\" Height=\"").append(image.getHeight()).append("\"/>");
				if (captions != null && i < captions.length && captions[i] != null) {
					pg.append("<Caption>").append(escape(captions[i])).append("</Caption>")
						.append("<Cont Disp=\"1\" Type=\"1\" DispPgNum=\"1\" Icon=\"0\"/>");
				}
				pg.append("<Parts><Part Number=\"1\" Type=\"1\"><ImgName>").append(imgName)
					.append("</ImgName></Part></Parts></Page>\n");
				put(zip, "PAGES/" + imgName, Files.readAllBytes(page.toPath()));
				if (i == 0) {
					put(zip, "thumb.jpg", thumbnail(image));
				}
			}
			pg.append(" </Pages>\n</Root>\n");
			put(zip, "rk_pg.xml", pg.toString().getBytes(StandardCharsets.UTF_8));
		}

		ByteArrayOutputStream outer = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(outer, StandardCharsets.UTF_8)) {
			put(zip, "rk_bdr_info.xml", binderInfo().getBytes(StandardCharsets.UTF_8));
			put(zip, "BDR_DATA.zip", inner.toByteArray());
		}
		return outer.toByteArray();
	}

	private String binderInfo() {
		String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").format(new Date());
		String storage = "/standin/" + pcName;
		String library = storage + "/" + this.library;
		String cabinet = library + "/" + this.cabinet;
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Root xmlns=\"").append(NS).append("\">\n <Bdrs>\n");
		sb.append("  <Bdr PosX=\"0\" PosY=\"0\" DefType=\"1\" ViewTp=\"0\">\n");
		sb.append("   <CrtTm>").append(now).append("</CrtTm>\n");
		sb.append("   <UpdTm>").append(now).append("</UpdTm>\n");
		sb.append("   <Path>").append(escape(cabinet + "/" + syncId)).append("</Path>\n");
		sb.append("   <SyncID>").append(escape(syncId)).append("</SyncID>\n");
		if (encryptedPassword != null) {
			sb.append("   <Pswd>").append(encryptedPassword).append("</Pswd>\n");
		}
		sb.append("   <Titles Disp=\"1\"><Title Pos=\"1\"><Text>").append(escape(title)).append("</Text></Title></Titles>\n");
		sb.append("   <Direct>0</Direct>\n   <MaxPg>1000</MaxPg>\n");
		sb.append("   <ThumbnailName>thumb.jpg</ThumbnailName>\n");
		sb.append("   <StoragePath Name=\"").append(escape(pcName)).append("\">").append(escape(storage)).append("</StoragePath>\n");
		sb.append("   <LibraryPath Name=\"").append(escape(this.library)).append("\">").append(escape(library)).append("</LibraryPath>\n");
		sb.append("   <CabinetPath Name=\"").append(escape(this.cabinet)).append("\">").append(escape(cabinet)).append("</CabinetPath>\n");
		sb.append("  </Bdr>\n </Bdrs>\n</Root>\n");
		return sb.toString();
	}

	/** A small JPEG of the first page, as the cabinet list shows it at full size. */
	private static byte[] thumbnail(BufferedImage page) throws IOException {
		int height = Math.max(1, page.getHeight() * THUMB_WIDTH / Math.max(1, page.getWidth()));
		BufferedImage thumb = new BufferedImage(THUMB_WIDTH, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = thumb.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(page, 0, 0, THUMB_WIDTH, height, null);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(thumb, "jpg", out);
		return out.toByteArray();
	}

	static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(data);
		zip.closeEntry();
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
