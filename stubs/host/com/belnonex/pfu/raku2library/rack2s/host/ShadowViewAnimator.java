package com.belnonex.pfu.raku2library.rack2s.host;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host stand-in, not app code: lets android.widget.ViewAnimator (the page viewer's ViewSwitcher)
 * run its own code. Robolectric's built-in shadow keeps the displayed child in a field of its own,
 * which removeAllViews doesn't reset while Android's mWhichChild is, so after the viewer rebuilds
 * its pages getCurrentView and getNextView named the same child. Registered for every test in
 * src/test/resources/robolectric.properties.
 */
@Implements(ViewAnimator.class)
public class ShadowViewAnimator extends ShadowViewGroup {
}
