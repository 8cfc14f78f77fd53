/*
 * Holds string keys and int indexes shared by the storage registration code, all as static
 * constants.
 */
package com.belnonex.pfu.raku2library.rack2s.definition;

public final class StorageConstants {

	public static final String ARGS_STORAGE_TYPE = "storage_type";
	/** フォルダパス引数名 */
	public static final String ARGS_FOLDER_PATH = "com.belnonex.pfu.raku2library.rack2s.activity.StorageRegisterFolderFragment.path";
	/** ストレージ追加のIntent */
	public static final String INTENT_STORAGE_ADD = "com.belnonex.pfu.raku2library.rack2s.activity.StorageRegisterActivity.ADD";
	/** ストレージ編集のIntent */
	public static final String INTENT_STORAGE_EDIT = "com.belnonex.pfu.raku2library.rack2s.activity.StorageRegisterActivity.EDIT";

    public static final String TAG_DETAIL = "storage_register_detail";
    public static final String TAG_LIST = "storage_register_list";
    public static final String TAG_FOLDER = "storage_register_folder";

    public static final String ARGS_FRAGMENT = "args_fragment_folder";
    public static final String ARGS_FRAGMENT_LIST = "args_fragment_list";
    public static final String ARGS_FRAGMENT_SETTING = "args_fragment_setting";
    
    /**
     * TREE_INDEX_SUGARSYNC_WEB_ARCHIVE and TREE_INDEX_SUGARSYNC_SHARED_FOLDER reuse 0 and 1, the
     * same values as TREE_INDEX_DROPBOX and TREE_INDEX_SUGARSYNC. A value alone therefore does not
     * say which pair it came from.
     */
    public static final int TREE_INDEX_DROPBOX = 0;
    public static final int TREE_INDEX_SUGARSYNC = 1;
    public static final int TREE_INDEX_SUGARSYNC_WEB_ARCHIVE = 0;
    public static final int TREE_INDEX_SUGARSYNC_SHARED_FOLDER = 1;

    /**
     * Consecutive positions starting at 0, one for each of title, summary and timespan.
     */
    public static final int ITEM_INDEX_TITLE = 0;
    public static final int ITEM_INDEX_SUMMARY = 1;
    public static final int ITEM_INDEX_TIMESPAN = 2;
    
    public static final int LOADER_ID = 0;
    
}
