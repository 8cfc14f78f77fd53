/*
 * Tags each list update passed to ISmartListAdapter.update with one of three actions.
 */
package com.belnonex.pfu.raku2library.rack2s.definition;

public enum AsyncTaskAction {
	Delete,
	Refresh,
	CreateDummy;
}
