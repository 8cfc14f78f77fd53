/*
 * Contract for a memo editor: back handling and opening the camera or the gallery.
 */
package com.belnonex.pfu.raku2library.rack2s.activity;

interface IMemoEditor {
	abstract public void onBackPressed();
	abstract public void openCamera();
	abstract public void openGallery();
}
