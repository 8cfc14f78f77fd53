/*
 * Starts MainActivity with a launcher intent on a screen fixed by the Config qualifiers, drains
 * the main looper, then prints each action bar tab with the selected one marked and the footer's
 * text or "(hidden)". Then it draws the decor view into an ARGB_8888 bitmap of the same size and
 * writes it as PNG. NATIVE graphics mode makes the drawing produce real pixels, and the qualifiers
 * give the decor view a width and height.
 */
package com.belnonex.pfu.raku2library.rack2s.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belnonex.pfu.raku2library.rack2s.PhoneHost;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches MainActivity the way the launcher does, on Robolectric set up as a phone
 * (PhoneHost), prints what the main screen shows and saves a screenshot to target/main-screen.png.
 * Run it with: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		PhoneHost.setUp();
		// ACTION_MAIN with CATEGORY_LAUNCHER is the intent a launcher sends, so code that reads
		// the start intent sees a normal launch.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher.setClass(
				PhoneHost.setUp(), MainActivity.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		ActionBar bar = activity.getActionBar();
		// Tab i is marked selected when i equals the action bar's selected navigation index.
		for (int i = 0; i < bar.getTabCount(); i++) {
			System.out.println("tab " + i + ": " + bar.getTabAt(i).getText()
					+ (i == bar.getSelectedNavigationIndex() ? " (selected)" : ""));
		}
		// The footer is taken as the first child of the view with id android.R.id.custom; the cast
		// fails if that child is not a TextView.
		TextView footer = (TextView) ((android.view.ViewGroup) activity.findViewById(android.R.id.custom)).getChildAt(0);
		System.out.println("footer: " + (footer.getVisibility() == View.VISIBLE ? footer.getText() : "(hidden)"));

		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; createBitmap throws if either side is
		// zero.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File png = new File("target/main-screen.png");
		// try-with-resources closes the file; for PNG the quality argument 100 has no effect,
		// since PNG is lossless.
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
	}
}
