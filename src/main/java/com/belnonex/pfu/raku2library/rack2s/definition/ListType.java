/*
 * The list kinds have ordinals 0 to 2, matching Definition's TAB_INDEX constants.
 */
package com.belnonex.pfu.raku2library.rack2s.definition;

public enum ListType {
	Cabinet,
	Memo,
	Storage;
}
