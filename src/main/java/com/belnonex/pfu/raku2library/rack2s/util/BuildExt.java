/*
 * Wraps Android calls whose availability depends on the API level, so callers can make one call on
 * any level. Each wrapper checks Build.VERSION.SDK_INT through isHigherThan. It then calls the
 * newer API (the action bar, View.setBackground, camera features), falls back to an older call, or
 * does nothing. The methods share no state; their only common input is the running SDK level.
 */
package com.belnonex.pfu.raku2library.rack2s.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * Holds static helpers only; the private constructor prevents instances.
 */
public final class BuildExt {
	private BuildExt() {
	}

	/**
	 * The comparison is inclusive, so passing the device's own level gives true; for example,
	 * SDK_INT 11 with HONEYCOMB (11) returns true.
	 */
	public static boolean isHigherThan(int version) {
		return Build.VERSION.SDK_INT >= version;
	}

	public static boolean isAboveHoneyComb() {
		return isHigherThan(Build.VERSION_CODES.HONEYCOMB);
	}

	public static boolean isAboveICS() {
		return isHigherThan(Build.VERSION_CODES.ICE_CREAM_SANDWICH);
	}
	
	@TargetApi(11)
	public static void invalidateOptionsMenu(Activity activity) {
		// Below Honeycomb the call is skipped, because Activity.invalidateOptionsMenu exists only
		// from API 11.
		if(isAboveHoneyComb()) {
			activity.invalidateOptionsMenu();
		}
	}

	@TargetApi(11)
	public static void setDisplayHomeAsUpEnabled(Activity activity, boolean showHomeAsUp) {
		if(isAboveHoneyComb()) {
			// The action bar is used directly without a null check, so these setters should only
			// be called on activities that show an action bar.
			activity.getActionBar().setDisplayHomeAsUpEnabled(showHomeAsUp);
		}
	}

	@TargetApi(11)
	public static void setDisplayShowHomeEnabled(Activity activity, boolean isShow) {
		if(isAboveHoneyComb()) {
			activity.getActionBar().setDisplayShowHomeEnabled(isShow);
		}
	}

	@TargetApi(11)
	public static void setDisplayShowTitleEnabled(Activity activity, boolean showTitle) {
		if(isAboveHoneyComb()) {
			activity.getActionBar().setDisplayShowTitleEnabled(showTitle);
		}
	}

	@TargetApi(11)
	public static void setTitle(Activity activity, int resId) {
		// getText returns a CharSequence, so the resource must hold plain, unstyled text for the
		// String cast to succeed.
		setTitle(activity, (String) activity.getText(resId));
	}

	@TargetApi(11)
	public static void setTitle(Activity activity, String title) {
		// From API 11 the title goes to the action bar; older levels fall back to the window
		// title.
		if (isAboveHoneyComb()) {
			activity.getActionBar().setTitle(title);
		}
		else {
			activity.setTitle(title);
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void toggleActionBar(Activity activity){
		if(isAboveHoneyComb()) {
			// Visibility is flipped from its current state, so two calls in a row restore the
			// original visibility.
			if(activity.getActionBar().isShowing()) activity.getActionBar().hide();
			else activity.getActionBar().show();
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void setActionBarVisibility(Activity activity, boolean isShow){
		if(isAboveHoneyComb()) {
			if(isShow) activity.getActionBar().show();
			else activity.getActionBar().hide();
		}
	}
	
	@TargetApi(11)
	public static void setBackgroundDrawable(Activity activity, Drawable drawable){
		if(isAboveHoneyComb()) {
			activity.getActionBar().setBackgroundDrawable(drawable);
		}
	}
	
	@TargetApi(11)
	public static void setSystemUiVisibility(Window window, int screenStateOn){
		if(isAboveHoneyComb()) {
			window.getDecorView().setSystemUiVisibility(screenStateOn);
		}
	}
	
	@TargetApi(11)
	public static int getActionBarHeight(Activity activity){
		// Returns 0 both below Honeycomb and when the activity has no action bar, so callers can
		// add the result to offsets without checking.
		if(isAboveHoneyComb() && activity.getActionBar() != null) {
			return activity.getActionBar().getHeight();
		}else{
			return 0;
		}
	}
	
	@TargetApi(11)
	public static void setCustomInfo(Activity activity, String customInfo){
		if(isAboveHoneyComb()){
			// Text is set only when the custom view is a TextView; any other custom view, or none,
			// leaves the action bar unchanged.
			if(activity.getActionBar().getCustomView() instanceof TextView) {
				((TextView)activity.getActionBar().getCustomView()).setText(customInfo);
			}
		}else{
			activity.setTitle(customInfo);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@SuppressWarnings("deprecation")
	public static void setBackground(View view, Drawable background) {
		// View.setBackground exists only from API 16, and older levels use setBackgroundDrawable;
		// the deprecation warning for that call is suppressed above.
		if (isHigherThan(Build.VERSION_CODES.JELLY_BEAN)) {
			view.setBackground(background);
		}
		else {
			view.setBackgroundDrawable(background);
		}
	}

	/**
	 * Android 2.0未満のOSに対応したBackKeyHandleメソッド.
	 * 戻るボタンが押された状態か判定する.
	 */
	public static boolean isBackPressed(int keyCode, KeyEvent event) {
		// Returns true only below Eclair (API 5), and only for the first BACK key event (repeat
		// count 0). From API 5 upward it always returns false.
		if (!isHigherThan(Build.VERSION_CODES.ECLAIR)) {
	        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	        	return true;
	        }
		}

        return false;
	}

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static boolean hasCamera(Context context) {
        final PackageManager pm = context.getPackageManager();
        // The back-facing camera feature is checked first. FEATURE_CAMERA_FRONT exists only from
        // Gingerbread, so the fallback query runs only there.
        boolean hasCamera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
        if (!hasCamera && isHigherThan(Build.VERSION_CODES.GINGERBREAD)) {
            hasCamera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
       }
        return hasCamera;
    }
	
	public static boolean isAboveLolliPop_MR1() {
		// Same result as isHigherThan(LOLLIPOP_MR1), which is true on API 22 and above.
		return isHigherThan(Build.VERSION_CODES.LOLLIPOP_MR1) ? true : false;
	}

}
