/*
 * Collects the library's shared constants: preference keys with their defaults, storage and log
 * modes, status and type codes, folder path tails, and extension lists. Every field of an
 * interface is implicitly public static final, and nested interfaces, classes and enums are
 * implicitly public static, so all of them are reached as Definition.X or Definition.Group.X.
 * Several values are built from others in this file, such as the path tails built on
 * FILE_ROOTPATH_FILE, so changing a base string moves every path derived from it.
 */
package com.belnonex.pfu.raku2library.rack2s.definition;

public interface Definition {

	/**
	 * Read as bits, INITIAL_MODE_SETTING_ALL (3) equals INITIAL_MODE_ONLY_SETTING (1) |
	 * INITIAL_MODE_ONLY_RECEIVE_DATA (2).
	 */
	int INITIAL_MODE_NONE = 0;
	int INITIAL_MODE_ONLY_SETTING = 1;
	int INITIAL_MODE_ONLY_RECEIVE_DATA = 2;
	int INITIAL_MODE_SETTING_ALL = 3;

	/**
	 * The default has the same value as LOG_MODE_ON (1) declared below.
	 */
	int DEFAULT_LOG_MODE = 1;
	int LOG_MODE_OFF = 0;
	int LOG_MODE_ON = 1;

	int STORAGE_INTERNAL = 0;			// 内部ストレージ
	int STORAGE_EXTERNAL = 1;			// 外部ストレージ(root直下：カスタマイズされてない指定)
	int STORAGE_EXTERNAL_CUSTOM = 2;	// 外部ストレージ(その他：カスタマイズされた指定)

	// Public
	String LOG_NAME = "/rk_Log.txt";										// ログファイル名
    /**
     * The entries are referenced by qualified name, which the language allows ahead of their
     * declarations; because each is a constant expression, the array gets the final strings, for
     * example "/files/Documents/Memos" for FILE_ROOTPATH_TAIL_MEMO.
     */
    String[] FILE_TRANSFER_TARGET_LIST = {											// 下記ファイル：パソコン連動対象のファイル/フォルダ
			                                Definition.FILE_ROOTPATH_TAIL_MEMO,
			                                Definition.FILE_ROOTPATH_TAIL_BINDER,
			                                Definition.FILE_CACHEPATH_TAIL_MEMO,
			                                Definition.FILE_ROOTPATH_DATABESES
                                         };
	String COMPARISON_FILE = ".comparison_key";								// 比較ハッシュ値ファイル

	String IS_EXTERNAL_STORAGE = "is_external_storage";						// 現在の Shared Preference で保持しているストレージ設定状況(内部/外部)(※保持している設定状態)
	String IS_EXTERNAL_STORAGE_NEXT = "is_external_storage_next";			// 次の起動時に適用されるストレージ設定状況(内部/外部)(※新しく設定し直されたストレージ設定)
	String STORAGE_USERS_PATH = "storage_users_path";						// 現在の Shared Preference で保持しているストレージ設定状況(内部/外部：カスタマイズストレージのフルパス)(※保持している設定状態)
	String STORAGE_CURRENT_PATH = "storage_current_path";					// 次の起動時に適用されるストレージ設定状況(外部：カスタマイズストレージのフルパス)(※新しく設定し直されたストレージ設定)
	String LOG_MODE = "log_mode";
	String PDF_USE_OTHER_APPLICATION_FLAG = "pdf_other_application";

	boolean DEFAULT_AUTO_UPDATE = true;
	boolean DEFAULT_PDF_USE_OTHER_APPLICATION = false;
	/**
	 * Constant names and key strings differ in several places, for example UPDATE_FLAG is
	 * "auto_update" and SEND_PORT is "connect_port", so search by the string when tracing a stored
	 * value.
	 */
	String UPDATE_FLAG = "auto_update";	
	String RESPONSE_WAIT = "response_waiting_time";						// コマンド応答待ち時間
	int DEFAULT_RESPONSE_WAIT_TIME = 10;
	String RECV_PORT = "receive_port";									// 受信待ちポート
	/**
	 * Both default ports, 55264 and 58217, lie within the valid TCP/UDP range of 0 to 65535.
	 */
	int DEFAULT_RECEIVE_PORT_NUM = 55264;
	String SEND_PORT = "connect_port";									// 送信ポート
	int DEFAULT_CONNECT_PORT_NUM = 58217;
	String LAST_MODIFY = "last_modify";									// 最後にバインダ・メモに変更が加えられた時間
	String DATA_COMPARISON_KEY = "data_comparison_key";					// バインダ・メモ全体の比較キー
	String DATA_PATH = "file_path";										// ファイルパスのキー
	String LAST_IP = "last_ip";											// 最後に接続したIPアドレス
	String LAST_HOSTNAME = "last_hostname";								// 最後に接続したホスト名
	String CLEAR_CACHE = "clear_cache";									// キャッシュをクリアするキー
	String SEND_LOG = "send_log";										// ログを送信するキー

	String TRANSFER_STATUS = "transfer_status";							// 転送処理の状態を保持するキー

	// 転送処理の状態
	interface ITransferStatus {
		int NONE = 0;
		int START = 1;
		int INIT = 2;
		int COPY = 3;
		int SETTINGS = 4;
		int DELETE = 5;
	}

	/**
	 * This list and FILE_EXT_CHG_AF_LIST both follow the order JPEG, JPG, XML, PDF, so index 0
	 * holds ".jpeg" here and ".rd1" there; keep the two orders in step when adding an extension.
	 */
	String [] FILE_EXT_CHG_BF_LIST = { FileExtChgBfList.JPEG,                   // 下記ファイルの拡張子を変更するルールを定義
	        						   FileExtChgBfList.JPG,
	        						   FileExtChgBfList.XML,
	        						   FileExtChgBfList.PDF };

	interface FileExtChgBfList {
		String JPEG = ".jpeg";
		String JPG = ".jpg";
		String XML = ".xml";
		String PDF = ".pdf";
	}

	/**
	 * Being a class, its fields need explicit public static final, unlike the interface fields
	 * around it; the values are rotation angles in degrees.
	 */
	class Exif {
		public static final int ROTATE_NORMAL = 0;
		public static final int ROTATE_90 = 90;
		public static final int ROTATE_180 = 180;
		public static final int ROTATE_270 = 270;
	}

	String[] FILE_EXT_CHG_AF_LIST = { FileExtChgAfList.JPEG,                    // 下記ファイルの拡張子を変更するルールを定義
	        						  FileExtChgAfList.JPG,
	        						  FileExtChgAfList.XML,
	        						  FileExtChgAfList.PDF };

	interface FileExtChgAfList {
		String JPEG = ".rd1";
		String JPG = ".rd2";
		String XML = ".rd3";
		String PDF = ".rd4";
	}

	public enum EnumDirectory {
		ROOT,			//ルート
		CACHE,			//キャッシュ
		CACHE_PAGE,	//キャッシュ(ページ用)
		TEMP;			//一時ファイル
	}

	/**
	 * The two values give the direction of an extension change, REPLACE (1) or BACKREPLACE (2).
	 */
	interface FileExtChgStatus {
		int REPLACE = 1;
		int BACKREPLACE = 2;
	}

	// SmartBean Definition
	String XML_FEATURE = "http://xmlpull.org/v1/doc/features.html#indent-output";

	/**
	 * These three intent parameter codes are plain ints, 1 to 3, while INTENTPARAM_IMG_IMAGEPATH
	 * below is a string key.
	 */
	int INTENTPARAM_IMGSW_BINDERID = 1;
	int INTENTPARAM_IMGSW_MEMOID = 2;
	int INTENTPARAM_IMGSW_IMAGEPATH = 3;
	String INTENTPARAM_IMG_IMAGEPATH = "ImagePath";

	interface IMemoType {
		int MEMO = 1;
		int PDF = 2;
		int JPEG = 3;
	}
	interface IPageType {
		int DOCUMENT = 1;
		int BLANK = 2;
		int CARD = 3;
		int POSTCARD = 4;
		int CLIPPING = 5;
		int CLOUD = 6;
		/**
		 * INDEX jumps to 11, so the page type codes are not contiguous and cannot be used as array
		 * indexes.
		 */
		int INDEX = 11;
	}
	interface IAnnType {
		int TAG = 1;
		int MARKER = 2;
		int HYPERLINK = 3;
		int STAMP = 4;
		int MEMO = 5;
	}
	interface IResultXml {
		String SUCCESS = "success";
		String FAILED = "failed";
	}
	interface IActionXml {
		String DELETE = "delete";
		String MARK = "mark";
		String NOTHING = "nothing";
	}
	interface IMemoTypeXml {
		String MEMO = "memo";
		String FILE = "file";
	}
	interface IContentTypeXml {
		String TEXT = "text";
		String PDF = "pdf";
		String IMAGE = "image";
	}
	interface IContType {
		int CHAPTER = 1;
		int SECTION = 2;
	}
	interface IContDisp {
		int FALSE = 0;
		int TRUE = 1;
	}
	/**
	 * This group is separate from ITransferStatus and has only two values, START (1) and RESTART
	 * (2).
	 */
	interface TransferStatus {
		int START = 1;
		int RESTART = 2;
	}

	// RAKURAKU NOTE DEFINITION
	interface ISyncroClassId {
		int NONE = 0;		// 未同期
		int PC = 1;			// パソコン
		int DROPBOX = 2;	// DropBox
        int SUGARSYNC = 3;	// SugarSync
	}
	interface ISyncStatus {
		int NONE = 0;		// 未同期
		int DONE = 1;		// 同期済み
		int DELETED = 2;	// 削除
	}
	interface ISharedEnable {
		int OWNER = 0;
		int GUEST = 1;
	}
	interface IBinderSort {
		int DOWNLOADED = 0;
		int TITLE = 1;
		int LOCATION = 2;
	}
	interface IMemoSort {
		int UPDATE = 0;
		int TEXT = 1;
	}
	String DUMMY_DEVICE_ID = "###deviceId####";
	String SAVENAME_DISPMODE = "DisplayMode";

    /**
     * This is the name of the preference file, and the key constants above name entries within it.
     */
    String PREF_NAME = "environment_setting";

	// XML Tag
	String MEMO_XML = "rk_memo.xml";
	String RESPONSE_XML = "rk_response.xml";
	// TARGET_FLAG
	String SORT_MEMO = "IMemoSort";
	String SORT_CABINET = "IBinderSort";
    // メモエディターのサムネイルサイズ用定数
	int MEMO_EDITOR_THUMBNAIL_SIZE = 240;
	/**
	 * A ratio of 0.8 limits the thumbnail to 80 percent of the size it is measured against.
	 */
	double MEMO_EDITOR_THUMBNAIL_MAX_RATIO = 0.8d;
    // マーカーの線の色
	int MARKER_COLOR = 0x70DDA0DD;
	float MARKER_MIN_WIDTH_PERCENT = 1.132f;
	float MARKER_MIN_HEIGHT_PERCENT = 0.825f;
	// 画像圧縮レベル
	int THUMBNAILE_QUALITY = 100;
	// マーカーの最大数
	int MARKER_MAX = 99;
	// 連結PDF出力フォルダ
	String PAGES_FOLDER = "PAGES/";
	// 最小の空き容量
	int MINIMUM_SPACE_SIZE = 1024 * 1024; // 1MB
	// 最大の圧縮サイズ
	int MAX_COMPRESS_SIZE = 1610612736;
	// ログファイルの容量制限 100KB
	long MAX_LOGFILE_SIZE = 102400;

    /**
     * A nested class inside an interface is implicitly public static, so the limits are read as
     * Definition.MemoLine.MAX_TEXT.
     */
    public class MemoLine {
        public static final int MAX_TEXT = 6000;
		public static final int MAX_IMAGE = 10;
    }
    /**
     * The value 4 is the same as android.content.res.Configuration.SCREENLAYOUT_SIZE_XLARGE.
     */
    public static final int SCREENLAYOUT_SIZE_XLARGE = 4;

	String SPACE = " ";
	String COLON = " : ";

	//FOLDER DEFINITION
    String FILE_ROOTPATH_FILE = "/files";
    /**
     * The value resolves to "/files/Documents/Memos", and FILE_ROOTPATH_TAIL_BINDER resolves to
     * "/files/Documents/Storages".
     */
    String FILE_ROOTPATH_TAIL_MEMO = FILE_ROOTPATH_FILE + "/Documents/Memos";		// メモ情報（非同期）
	String FILE_ROOTPATH_TAIL_BINDER = FILE_ROOTPATH_FILE + "/Documents/Storages";	// バインダ情報（非同期）
	/**
	 * Unlike the neighbouring tails, this one is not built on FILE_ROOTPATH_FILE.
	 */
	String FILE_ROOTPATH_TAIL_CACHE_TEMP = "/cache";			// キャッシュ配下の一時フォルダ（非同期）
    /**
     * The value resolves to "/files/Documents/Caches/Memos".
     */
    String FILE_CACHEPATH_TAIL_MEMO = FILE_ROOTPATH_FILE + "/Documents/Caches/Memos";		// 同期・非同期共用
    String FILE_ROOTPATH_TAIL_PDF_VIEW = "/view";

	//PC CONNECT
	String FILE_ROOTPATH_DATABESES = "/databases";
	/**
	 * The concatenation gives "/send/rk_memoData", and the next line gives "/send/rk_binderData".
	 */
	String FILE_ROOTPATH_TAIL_MEMO_SEND = "/send" + "/rk_memoData";
	String FILE_ROOTPATH_TAIL_BINDER_SEND = "/send" + "/rk_binderData";
    String FILE_ROOTPATH_TAIL_RECEIVE = "/receive";		//Receive Root
	String FILE_ROOTPATH_TAIL_MEMO_TEMP = "/tmp/Memo";

	//INIT TYPE
	String INIT_TYPE = "initialize_mode";
	// TEXT
	String DIR_SEPARATE = " > ";

	String DO_BIND = "do_bind";

	/**
	 * The three tab indexes 0, 1 and 2 equal the ordinals of ListType Cabinet, Memo and Storage.
	 */
	int TAB_INDEX_CABINET = 0;			// キャビネットを判断するタブインデックス
	int TAB_INDEX_MEMO = 1;		// メモを判断するタブインデックス

	int TAB_INDEX_STORAGE = 2;		// ストレージを判断するタブインデックス

	/**
	 * INTENT_PARAM names the extra, and the INTENT_PARAM_* constants that follow name entries
	 * inside the parameters it carries.
	 */
	String INTENT_PARAM = "params";		// Intentを用いて値を渡すパラメータのキー
	String INTENT_PARAM_TAB_INDEX = "CurrentTabIndex";	// 渡すパラメータのタブ位置を示す部分
	String INTENT_PARAM_RECEIVER = "Receiver";	// 渡すパラメータ情報の中の Receiver を示す部分
	String INTENT_PARAM_ACTION = "Action";		// 渡すパラメータ情報の中の Action を示す部分

	String INTENT_PARAM_MEMO_ID = "MemoId";		// 渡すパラメータのメモIDを示す部分
	String INTENT_PARAM_RESULT = "Result";
	String INTENT_PARAM_EXCEPTION = "Exception";

	// ComparisonStatus
	interface ComparisonStatus {
		/**
		 * The three comparison results are MATCH (0), UN_MATCH (1) and NOT_FOUND (2).
		 */
		int MATCH = 0;
		int UN_MATCH = 1;
		int NOT_FOUND = 2;
	}

	/**
	 * The levels go from 0 to 2 in the order STORAGE, LIBRARY, CABINET.
	 */
	interface ILevel {
		int STORAGE = 0;
		int LIBRARY = 1;
		int CABINET = 2;
	}

	/**
	 * IMAGE is a wildcard type that covers JPG's "image/jpeg".
	 */
	interface MimeType {
		String IMAGE = "image/*";
		String JPG = "image/jpeg";
		String PDF = "application/pdf";
		String TEXT = "text/plain";
	}

	interface IDispMode {
		int DISPMODE_NORMAL = 0;
		int DISPMODE_HORIZONTAL = 1;
		int DISPMODE_ONE_PAGE = 2;
	}

	interface IIndexIConType {
		int NOTHING = 0;
		int ANNOTATION = 1;
		int BINDERMEMO = 2;
		int PLURAL = 3;
	}
}
