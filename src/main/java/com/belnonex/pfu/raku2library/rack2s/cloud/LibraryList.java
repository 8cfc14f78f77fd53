/*
 * Root of a storage's library index: a "Root" element holding a wrapped list whose entries are
 * each read as Library.
 */
package com.belnonex.pfu.raku2library.rack2s.cloud;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="Root")
public class LibraryList extends CloudDataList {

	@ElementList(inline=false, type=Library.class)
	public ArrayList<CloudData> Libs;

	@Override
	protected ArrayList<CloudData> getList() {
		return Libs;
	}

}
