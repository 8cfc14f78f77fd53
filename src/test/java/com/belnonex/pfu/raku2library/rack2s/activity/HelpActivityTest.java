package com.belnonex.pfu.raku2library.rack2s.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.belnonex.pfu.raku2library.rack2s.PhoneHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.util.Scanner;

/** The help screen that the information screen opens. */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Before
    public void setUp() throws Exception {
        PhoneHost.setUp();
    }

    @Test
    public void helpShowsTheShippedPageAndGoesBackAndForward() throws Exception {
        // the information screen's help button: no extras, so the default page
        InformationActivity info = Robolectric.buildActivity(InformationActivity.class).setup().get();
        info.findViewById(R.id.ButtonHelp).performClick();
        Intent intent = shadowOf(info).getNextStartedActivity();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        WebView web = (WebView) help.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(web);
        String page = help.getString(R.string.HelpDocPathRaku2);
        assertEquals(page, shadow.getLastLoadedUrl());

        // the page ships with the app and says what the app does
        InputStream in = help.getAssets().open(page.substring("file:///android_asset/".length()));
        String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        assertTrue(html.contains("binders"));

        // the reader followed a link to a section: back returns, forward goes there again
        shadow.pushEntryToHistory(page);
        shadow.pushEntryToHistory(page + "#memos");
        help.findViewById(R.id.imgBtnPrev).performClick();
        assertEquals(page, web.getUrl());
        help.findViewById(R.id.imgBtnNext).performClick();
        assertEquals(page + "#memos", web.getUrl());
    }

    @Test
    public void helpWithoutTheDefaultPageOpensTheSectionAskedFor() {
        Context app = RuntimeEnvironment.getApplication();
        String section = app.getString(R.string.HelpDocPathRaku2) + "#memos";
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, new Intent(app, HelpActivity.class)
                .putExtra("noDefUrl", true).putExtra("initUrl0", section)).setup().get();
        WebView web = (WebView) help.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(web);

        // a page loads, and its finish, as the WebView reports it, opens the section
        assertNotNull(shadow.getLastLoadedUrl());
        shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
        assertEquals(section, shadow.getLastLoadedUrl());
    }
}
