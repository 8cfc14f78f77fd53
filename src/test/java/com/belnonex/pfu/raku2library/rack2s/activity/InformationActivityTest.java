/*
 * Checks that the main screen's about menu item opens the information screen and that its three
 * buttons start the right screens. The homepage and privacy buttons start ACTION_VIEW intents for
 * URIs parsed from string resources, and the help button starts HelpActivity. Each intent is read
 * from the shadow's record of started activities, not run.
 */
package com.belnonex.pfu.raku2library.rack2s.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.belnonex.pfu.raku2library.rack2s.AppState;
import com.belnonex.pfu.raku2library.rack2s.PhoneHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The information screen, opened from the main screen's options menu. */
@RunWith(RobolectricTestRunner.class)
public class InformationActivityTest {

    @Before
    public void setUp() throws Exception {
        PhoneHost.setUp();
    }

    @Test
    public void aboutOpensHomepagePrivacyPolicyAndHelp() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Start-up work posted to the main looper runs first, and the app's workers are joined, so
        // the main screen is settled before the menu is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        AppState.joinWorkers();
        shadowOf(main).clickMenuItem(R.id.menu_about);
        Intent intent = shadowOf(main).getNextStartedActivity();
        InformationActivity info = Robolectric.buildActivity(InformationActivity.class, intent).setup().get();

        info.findViewById(R.id.ButtonHomepage).performClick();
        Intent view = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The intent's data must equal Uri.parse of the same link resource the screen reads.
        assertEquals(Uri.parse(info.getString(R.string.homepage_Link)), view.getData());

        info.findViewById(R.id.ButtonPrivacy).performClick();
        view = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(info.getString(R.string.privacypolicy_Link)), view.getData());

        info.findViewById(R.id.ButtonHelp).performClick();
        assertEquals(HelpActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }
}
