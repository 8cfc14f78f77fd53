package com.belnonex.pfu.raku2library.rack2s;

import android.content.Context;

import android.database.sqlite.SQLiteDatabase;

import com.belnonex.pfu.raku2library.rack2s.accessor.AbstractDBAccessor;
import com.belnonex.pfu.raku2library.rack2s.accessor.CabinetAccessor;
import com.belnonex.pfu.raku2library.rack2s.accessor.MemoAccessor;
import com.belnonex.pfu.raku2library.rack2s.accessor.PreferenceAccessor;
import com.belnonex.pfu.raku2library.rack2s.accessor.StorageAccessor;
import com.belnonex.pfu.raku2library.rack2s.common.MyLog;
import com.belnonex.pfu.raku2library.rack2s.lib.RSADecrypter;
import com.belnonex.pfu.raku2library.rack2s.util.CommonUtil;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Test data: a binder package as the PC sends it (an outer zip holding rk_bdr_info.xml and
 * BDR_DATA.zip, which holds rk_pg.xml, the thumbnail and the page JPEGs), registered through the
 * app's own receive path, StorageAccessor.receiveBinder with the PC's storage class.
 */
public final class BinderPackage {

	private static final String NS = "http://www.pfu.co.jp/raku2/";
	private static int sCount;

	public String title = "Binder";
	public String storage = "Stand-in PC";
	public String library = "Library 1";
	public String cabinet = "Cabinet 1";
	/** The lock password, sent RSA-encrypted as the PC does; null for none. */
	public String password;
	/** The PC's own id of the binder; a binder that has one is a checked-out copy. */
	public String syncId;
	public int pages = 3;
	/** Index caption of each page (null entries, or a null array, for none). */
	public String[] captions;

	/**
	 * Forgets the app's singletons (database, accessors, preferences), which outlive a Robolectric
	 * test, so that the next test starts on its own files.
	 */
	public static void resetApp() throws Exception {
		for (Class<?> c : new Class<?>[] {CabinetAccessor.class, StorageAccessor.class, MemoAccessor.class}) {
			c.getMethod("clearInstance").invoke(null);
		}
		Field db = AbstractDBAccessor.class.getDeclaredField("db");
		db.setAccessible(true);
		SQLiteDatabase open = (SQLiteDatabase) db.get(null);
		if (open != null) {
			open.close();
		}
		db.set(null, null);
		Field pa = PreferenceAccessor.class.getDeclaredField("mInstance");
		pa.setAccessible(true);
		pa.set(null, null);
	}

	public BinderPackage(String title) {
		this.title = title;
	}

	public BinderPackage in(String library, String cabinet) {
		this.library = library;
		this.cabinet = cabinet;
		return this;
	}

	/** Registers the binder as the PC link does and returns its id. */
	public String receive(Context context) throws Exception {
		File dir = new File(context.getCacheDir(), "receive");
		dir.mkdirs();
		File zip = new File(dir, "Binder" + (++sCount) + ".zip");
		ByteArrayOutputStream inner = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(inner)) {
			put(z, "rk_pg.xml", pageXml().getBytes(StandardCharsets.UTF_8));
			put(z, "thumb.jpg", jpeg(64, 90, Color.GRAY));
			for (int i = 1; i <= pages; i++) {
				put(z, "PAGES/" + String.format("%04d.jpg", i), jpeg(600, 800, new Color(40 * i % 256, 120, 200)));
			}
		}
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
			put(z, "rk_bdr_info.xml", binderXml().getBytes(StandardCharsets.UTF_8));
			put(z, "BDR_DATA.zip", inner.toByteArray());
		}
		// The app's log is set up by MainActivity, which runs whenever the PC sends.
		MyLog.setContext(context.getApplicationContext());
		return StorageAccessor.getInstance(context).receiveBinder(zip.getPath(), 1, "00:11:22:33:44:55", "standin");
	}

	private String binderXml() {
		String s = "/standin/" + storage, l = s + "/" + library, c = l + "/" + cabinet;
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Root xmlns=\"" + NS + "\"><Bdrs>")
				.append("<Bdr PosX=\"0\" PosY=\"0\" DefType=\"1\" ViewTp=\"0\">")
				.append("<CrtTm>2024-01-15T10:30:00.000+09:00</CrtTm><UpdTm>2024-01-15T10:30:00.000+09:00</UpdTm>")
				.append("<Path>").append(c).append('/').append(title).append("</Path>");
		if (syncId != null) {
			b.append("<SyncID>").append(syncId).append("</SyncID>");
		}
		if (password != null) {
			String[] p = CommonUtil.getParam();
			b.append("<Pswd>").append(new RSADecrypter(p[0], p[1], p[2], p[3], p[4], p[5], p[6], p[7]).encrypt(password)).append("</Pswd>");
		}
		return b.append("<Titles Disp=\"1\"><Title Pos=\"1\"><Text>").append(title).append("</Text></Title></Titles>")
				.append("<Direct>1</Direct><MaxPg>100</MaxPg><ThumbnailName>thumb.jpg</ThumbnailName>")
				.append("<StoragePath Name=\"").append(storage).append("\">").append(s).append("</StoragePath>")
				.append("<LibraryPath Name=\"").append(library).append("\">").append(l).append("</LibraryPath>")
				.append("<CabinetPath Name=\"").append(cabinet).append("\">").append(c).append("</CabinetPath>")
				.append("</Bdr></Bdrs></Root>").toString();
	}

	private String pageXml() {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Root xmlns=\"" + NS + "\">")
				.append("<BdrInfo><PageNum>").append(pages).append("</PageNum></BdrInfo><Pages>");
		for (int i = 1; i <= pages; i++) {
			b.append("<Page ID=\"").append(i).append("\" Num=\"").append(i).append("\" Type=\"1\">")
					.append("<Rect X=\"0\" Y=\"0\" Width=\"0\" Height=\"0\"/>");
			String caption = captions == null ? null : captions[i - 1];
			if (caption != null) {
				b.append("<Caption>").append(caption).append("</Caption>")
						.append("<Cont Disp=\"1\" Type=\"1\" DispPgNum=\"1\" Icon=\"0\"/>");
			}
			b.append("<Parts><Part Number=\"1\" Type=\"1\"><ImgName>").append(String.format("%04d.jpg", i))
					.append("</ImgName></Part></Parts></Page>");
		}
		return b.append("</Pages></Root>").toString();
	}

	private static void put(ZipOutputStream z, String name, byte[] data) throws IOException {
		z.putNextEntry(new ZipEntry(name));
		z.write(data);
		z.closeEntry();
	}

	private static byte[] jpeg(int w, int h, Color color) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, w, h);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}
}
