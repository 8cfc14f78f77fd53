package com.belnonex.pfu.raku2library.rack2s.definition;

public interface XmlDataDefinition {

	// XMLネームスペース名
	static final String XMLNS = "http://www.pfu.co.jp/raku2/";
	
	// XML スキーマ
	static final String XMLNS_XSD = "http://www.w3.org/2001/XMLSchema";
	
	// XML スキーマ インスタンス
	static final String XMLNS_XSI = "http://www.w3.org/2001/XMLSchema-instance";
	
	
	// タグ
	public interface Tag {
		String ACTIVESIDE = "ActiveSide";		// 現在の面 
		String ADDRESS = "Address";				// 住所
		String ANN = "Ann";						// アノテーション
		String ANNS = "Anns";					// アノテーションのリスト 
		String ANNS_LC = "anns";                // アノテーション一覧
        String ANN_LC = "ann";                  // アノテーション
		String APPLICATION_LC = "application";  // アプリケーション
		String BACKCOLOR = "BackColor";			// 背景色 
		String BDR = "Bdr";						// しおり 
		String BDRINFO = "BdrInfo";				// しおり情報 
		String BDRINFO_LC = "bdrinfo";          // ブックマーク情報
		String BDRS = "Bdrs";					// しおりのリスト 
		String BINDER = "binder";               // バインダー情報
		String BINDERS_LC = "binders";          // バインダ一覧
        String BINDER_LC = "binder";            // バインダー
        String BKCOLOR = "BkColor";				// 背景色 
        String BKCOLOR_LC = "bkcolor";          // 背景色
        String BORDERCOLOR = "BorderColor";		// 枠線の色 
		String BORDERWIDTH = "BorderWidth";		// 枠線の幅 
		String CABINETNAME = "CabinetName";		// キャビネット名 
		String CABINETPATH = "CabinetPath";		// キャビネットパス 
		String CAPTION = "Caption";				// キャプション
		String CAPTIONEX = "CaptionEx";			// 拡張キャプション
		String CARD = "Card";					// カード情報
		String CATEG = "Categ";					// 分類 
		String COLOR = "Color";					// 文字色 
		String COMMENT = "Comment";				// コメント
		String COMMENT_LC = "comment";          // コメント
		String COMPANY = "Company";				// 会社
		String CONT = "Cont";					// コンテンツ
		String CONTENT_LC = "content";          // コンテンツ
		String CONTEX = "ContEx";				// コンテンツ(拡張) 
		String CONTINFO = "ContInfo";			// コンテンツ情報
		String CONTINFOS = "ContInfos";			// コンテンツ情報のリスト 
		String COUNTRY = "Country";				// 国名
		String CRTTM = "CrtTm";					// 作成日時 
		String DATAFORMAT_LC = "dataformat";    // データ形式
		String DATE = "Date";					// 日付
		String DEPARTMENT = "Department";		// 部署
		String DEVICE_LC = "device";            // デバイス
		String DIRECT = "Direct";				// 縦書き/横書き 
		String DOCUMENT = "Document";			// 文書
		String EMAIL = "Email";					// Eメール
		String EXTENSION = "Extension";			// 内線
		String FAXNUMBER = "FaxNumber";			// ファックス番号
		String FNAME = "FName";					// 名前(ふりがな)
		String FONT = "Font";					// フォント
		String FRMTYPE = "FrmType";				// 枠種類 
		String FRMWIDTH = "FrmWidth";			// 枠線の幅 
		String IMAGE = "Image";					// 画像イメージ 
		String IMGNAME = "ImgName";				// 画像ファイル名
		String IMGNAMEBACKSIDE = "ImgNameBackSide"; // 名刺裏イメージ
		String IMGQUALITY = "ImgQuality";		// 画像品質 
		String INDEX = "Index";					// Index情報
		String INFO = "Info";					// しおり情報
		String ISINDEX = "IsIndex";				// Index区別 
		String ISUNREAD = "IsUnread";			// 未読フラグ
		String ITEM1 = "Item1";					// 項目1
		String ITEM10 = "Item10";				// 項目10
		String ITEM11 = "Item11";				// 項目11
		String ITEM12 = "Item12";				// 項目12
		String ITEM13 = "Item13";				// 項目13
		String ITEM14 = "Item14";				// 項目14
		String ITEM15 = "Item15";				// 項目15
		String ITEM16 = "Item16";				// 項目16
		String ITEM17 = "Item17";				// 項目17
		String ITEM18 = "Item18";				// 項目18
		String ITEM19 = "Item19";				// 項目19
		String ITEM2 = "Item2";					// 項目2
		String ITEM20 = "Item20";				// 項目20
		String ITEM3 = "Item3";					// 項目3
		String ITEM4 = "Item4";					// 項目4
		String ITEM5 = "Item5";					// 項目5
		String ITEM6 = "Item6";					// 項目6
		String ITEM7 = "Item7";					// 項目7
		String ITEM8 = "Item8";					// 項目8
		String ITEM9 = "Item9";					// 項目9
		String KEYWD = "Keywd";					// キーワード
		String KEYWDS = "Keywds";				// キーワードのリスト 
		String LABEL = "Label";					// ラベル 
		String LASTMODIFIEDDATE = "LastModifiedDate"; // 最終更新日時
		String LAYOUT = "Layout";				// レイアウト
		String LIBRARYNAME = "LibraryName";		// ライブラリ名
		String LIBRARYPATH = "LibraryPath";		// ライブラリパス
		String MAXPG = "MaxPg";					// 最大ページ
		String MEMO = "Memo";					// メモ
		String MEMOS_LC = "memos";              // メモ一覧
        String MEMO_LC = "memo";                // メモ
		String MNGINFO = "MngInfo";				// 管理情報
		String MNGINFOS = "MngInfos";			// 管理情報のリスト 
		String MOBILENUMBER = "MobileNumber";	// 携帯番号
		String MODE = "Mode";					// Index順 
		String MOVIE = "Movie";					// 動画
		String NAME = "Name";					// 名前(漢字)
		String NAMEKANA = "NameKana";			// 名前(カナ)
		String NUMBER = "Number";				// 顧客番号/個人固定
		String OCRTXT = "OcrTxt";				// OCRテキスト 
		String ORGLOCATION = "OrgLocation";		// 所在者
		String ORGNAME = "OrgName";				// 組織名
		String PAGE = "Page";					// ページ情報
		String PAGENUM = "PageNum";				// ページ数 
		String PAGES = "Pages";					// ページのリスト 
		String PAGESETTINGS = "PageSettings";	// ページ設定
		String PAGES_LC = "pages";              // ページ一覧
        String PAGE_LC = "page";                // ページ
		String PART = "Part";					// 内容 
		String PARTS = "Parts";					// 品目リスト 
		String PATH = "Path";					// しおりのパス 
		String PHONENUMBER1 = "PhoneNumber1";	// 電話番号1
		String PHONENUMBER2 = "PhoneNumber2";	// 電話番号2
		String PHOTO = "Photo";					// 写真
		String POSTCARD = "PostCard";			// 羽書 
		String POSTCARDLOTT = "PostCardLott";	// 羽書ロット 
		String PSWD = "Pswd";					// パスワード
		String PWDDISP = "PwdDisp";				// パスワード表示有無
		String RECT = "Rect";					// 矩形
		String RECT_LC = "rect";                // 矩形情報
		String RESULT = "Result";               // 処理結果
		String ROOT = "Root";					// ルート
		String ROOT_LC = "root";				// ルート
		String ROTATION = "Rotation";			// 回転角度 
		String SCANNER = "Scanner";				// スキャナ
		String SENDER = "Sender";				// 送り主
		String SIDE = "Side";					// 面 
		String SIZE = "Size";					// サイズ
		String SIZE_LC = "size";                // サイズ情報
		String SPINE = "Spine";					// 背表紙
		String SRCFILE = "SrcFile";				// ファイル名
		String SRCFILEBACKSIDE = "SrcFileBackSide"; // ファイル名(裏)
		String SRCFILES = "SrcFiles";			// ファイル名のリスト 
		String STORAGEPATH = "StoragePath";		// ストレージパス
		String SYNCID = "SyncID";				// 同期ID
		String TEXT = "Text";					// テキスト
		String TGTCONT = "TgtCont";				// ターゲットコンテンツ
		String TGTTYPE = "TgtType";				// ターゲットタイプ 
		String THUMBNAILNAME = "ThumbnailName";	// 縮小画像ファイル名
		String TITLE = "Title";					// タイトル
		String TITLES = "Titles";				// タイトルのリスト 
		String TRASH = "Trash";					// ごみ箱
		String TXTALIGN = "TxtAlign";			// テキスト配置
		String TXTALIGNTB = "TxtAlignTB";		// テキスト配置 
		String UNREAD = "Unread";				// 未読数 
		String UPDTM = "UpdTm";					// 更新日時 
		String URL = "URL";						// URL
		String VERSION = "Version";				// バージョン
		String YEAR = "Year";					// 年
		String ZIPCODE = "ZipCode";				// 郵便番号
		String ZORDER = "ZOrder";				// オーダー 
		String ZORDER_LC = "zorder";            // オーダー
	}
	
	// 属性
	public interface Attr {
		String ACTION_LC = "action";            // アクション区別
        String BINDERNAME_LC = "bindername";    // バインダ名
        String BOLD = "Bold";					// 太字 
		String CABINETNAME_LC = "cabinetname";  // キャビネット名
		String CHARSET = "CharSet";				// 文字セット 
		String COLOR = "Color";					// 文字色 
		String DEFTYPE = "DefType";				// フォント種類 
		String DISP = "Disp";					// 表示有無 
		String DISPPGNUM = "DispPgNum";			// ページ表示有無 
		String FACE = "Face";					// フォント名 
		String HEIGHT = "Height";				// 縦サイズ 
		String HEIGHT_LC = "height";            // 高さ
        String HIT = "Hit";						// テキストヒット有無 
		String ICON = "Icon";					// アイコン 
		String ID = "ID";						// ID 
		String ID_LC = "id";                    // ID
		String ITALIC = "Italic";				// イタリック 
		String KEY_LC = "key";                  // キー
		String LIBRARYNAME_LC = "libraryname";  // ライブラリ名
		String NAME = "Name";					// 名前 
		String NUM = "Num";						// インデックスの行数 
		String NUMBER = "Number";				// ページ番号 
		String NUM_LC = "num";                  // 行数
		String PATCH_LC = "patch";              // パッチ適用済情報
		String POS = "Pos";						// 表示位置 
		String POSX = "PosX";					// 見出しの位置(X座標)
		String POSY = "PosY";					// 見出しの位置(Y座標)
		String RESULT_LC = "result";            // 結果
		String SIZE = "Size";					// サイズ 
		String STORAGENAME_LC = "storagename";  // ストレージ名
		String STRIKE = "Strike";				// 打ち消し線 
		String SUBTYPE = "SubType";				// フォント詳細種類 
		String TYPE = "Type";					// 種類 
		String TYPE_LC = "type";                // 種類
		String UNDR = "Undr";					// 下線 
		String VERSION_LC = "version";          // バージョン
		String VIEWTP = "ViewTp";				// 表示種類 
		String VL = "VL";						// 縦線の有無 
		String WIDTH = "Width";					// 横サイズ 
		String WIDTH_LC = "width";              // 幅
		String X = "X";							// X座標
		String X_LC = "x";                      // X座標
		String Y = "Y";							// Y座標
		String Y_LC = "y";                      // Y座標
	}
	
	
}
