/*
 * Holds one filter level: its level number, a title, a list of FilterItem entries and an optional
 * Raku2Exception, filled through the full constructor or the setters.
 */
package com.belnonex.pfu.raku2library.rack2s.bean;

import com.belnonex.pfu.raku2library.rack2s.common.Raku2Exception;

import java.util.ArrayList;
import java.util.List;

public class FilterInfo {

	private int mLevel = 0;
	
	private String mFilterTitle = null;
	
	private Raku2Exception mException;

	public FilterInfo(){};
	
	public FilterInfo(int level, String filterTitle, Raku2Exception exception,
					  List<FilterItem> filter){
		this();
		mLevel = level;
		mFilterTitle = filterTitle;
		mException = exception;
		// The empty list from the field initializer, created during this(), is replaced by the
		// caller's list. Passing null here makes a later addFilter throw NullPointerException.
		mFilter = filter;
	}
	
	private List<FilterItem> mFilter = new ArrayList<FilterItem>();

	public List<FilterItem> getFilter() {
		return mFilter;
	}

	public void setFilter(List<FilterItem> filter) {
		this.mFilter = filter;
	}

	public Raku2Exception getException() {
		return mException;
	}

	public void setException(Raku2Exception exception) {
		this.mException = exception;
	}

	public void addFilter(FilterItem f){
		mFilter.add(f);
	}

	public int getLevel() {
		return mLevel;
	}

	public void setLevel(int level) {
		this.mLevel = level;
	}

	public String getFilterTitle() {
		return mFilterTitle;
	}

	public void setFilterTitle(String filterTitle) {
		this.mFilterTitle = filterTitle;
	}

}
