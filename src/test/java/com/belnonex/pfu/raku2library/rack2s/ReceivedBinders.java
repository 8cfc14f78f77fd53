package com.belnonex.pfu.raku2library.rack2s;

import android.content.Context;

import com.belnonex.pfu.raku2library.rack2s.accessor.StorageAccessor;
import com.belnonex.pfu.raku2library.rack2s.lib.RSADecrypter;
import com.belnonex.pfu.raku2library.rack2s.util.CommonUtil;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import pcstub.BinderPackage;

/**
 * Binders the PC stand-in's packages deliver (pcstub.BinderPackage), registered as the PC link
 * registers them: StorageAccessor.receiveBinder with the PC's storage class.
 */
public final class ReceivedBinders {

	private static int sCount;

	private ReceivedBinders() {
	}

	/**
	 * A binder of the stand-in PC "Stand-in PC" with pages of 600x800 pixels, locked with the
	 * password unless it is null.
	 */
	public static BinderPackage binder(Context context, String title, int pages, String password) throws Exception {
		File dir = new File(context.getCacheDir(), "pages");
		dir.mkdirs();
		List<File> files = new ArrayList<>();
		for (int i = 1; i <= pages; i++) {
			File page = new File(dir, i + ".jpg");
			BufferedImage image = new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB);
			image.setRGB(0, 0, new Color(40 * i % 256, 120, 200).getRGB());
			ImageIO.write(image, "jpg", page);
			files.add(page);
		}
		String[] p = CommonUtil.getParam();
		String pswd = password == null ? null
				: new RSADecrypter(p[0], p[1], p[2], p[3], p[4], p[5], p[6], p[7]).encrypt(password).replaceAll("\\s", "");
		return new BinderPackage(title, "PC-" + title, files, pswd, "Stand-in PC");
	}

	/** Registers the package as the PC link does and returns the binder's id. */
	public static String receive(Context context, BinderPackage binder) throws Exception {
		File dir = new File(context.getCacheDir(), "receive");
		dir.mkdirs();
		File zip = new File(dir, "Binder" + (++sCount) + ".zip");
		Files.write(zip.toPath(), binder.build());
		return StorageAccessor.getInstance(context).receiveBinder(zip.getPath(), 1, "00:11:22:33:44:55", "standin");
	}
}
