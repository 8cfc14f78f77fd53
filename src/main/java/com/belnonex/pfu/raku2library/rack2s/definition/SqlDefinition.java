/*
 * Holds, as interface constants, the SQL text for a local database of SyncSource, Library,
 * Cabinet, Binder, Page, ContEx, Annotation, BinderMemo, Memo and Bookmark tables. Rows nest by ID
 * from SyncroId through LibraryId, CabinetId and BinderId down to PageId, and most levels have a
 * delete keyed by the parent ID. Values bind to the ? markers in text order, so in updates the
 * WHERE keys come last: PAGE_UPDATE_SQL takes 21 column values, then PageId as the 22nd.
 * Annotation, BinderMemo and Memo rows with SyncStatus 0 await sending, memo edits reset it to 0,
 * and the binder-keyed status updates set it to 1.
 */
package com.belnonex.pfu.raku2library.rack2s.definition;

/**
 *
 *	SQL定義クラス
 *
 */
public interface SqlDefinition {
	/**
	 * Statement terminator that most complete statements below already end with. Several
	 * statements are left open for the caller to finish. CABINET_SELECT_SQL, LIBRARY_SELECT_SQL
	 * and LIBRARY_SELECT_SQL_SYNCSOURCEID_NOTHING end in " ORDER BY " and need a sort column. The
	 * *_SQL_IDS selects end in "WHERE " and need a condition. BINDER_SELECT_SQL and
	 * BINDER_SELECT_SQL_FILTER stop after their WHERE clause with no terminator. Run exactly as
	 * written, the first two groups are not valid SQL, because a keyword is left with nothing
	 * after it.
	 */
	static final String SEMICOLON = ";";

	/** Insert用SQL */
	static final String PAGE_INSERT_SQL = "INSERT INTO Page(SyncroId, LibraryId, CabinetId, BinderId, PageId, PageNum, PageType, Caption, IndexDisp, IndexDispPgNum, IndexType, IndexChapter, IndexSection, IndexIconType, OCRText, JpegFileName, Unread, ReadDatetime, OriginalPageId, PageRect, IsIndex) VALUES( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
	/** DBの全レコード削除SQL */
	static final String PAGE_DELETE_SQL_ALL = "DELETE FROM Page;";
	/** Pageの選択SQL */
	static final String PAGE_SELECT_SQL = "SELECT rowid,* FROM Page "
			+ " WHERE BinderId=? ORDER BY PageNum;";
	
	/** PCSync用 Pageデータの取得SQL */
	String PAGE_SELECT_SQL_TO_PCSEND = "SELECT A.*, B.MemoText Comment, C.PageId IsAnn FROM "
			+ " (SELECT BinderId, PageId, PageNum, JpegFileName, PageRect FROM Page  "
				+ " WHERE BinderID = ?) A"
			+ " LEFT OUTER JOIN "
			+ " (SELECT * FROM BinderMemo  "
				+ " WHERE SyncStatus=0 ) B"
			+ " ON A.BinderId = B.BinderId AND A.PageId = B.PageId"
			+ " LEFT OUTER JOIN "
			+ " (SELECT BinderID, PageId FROM Annotation   "
				+ " WHERE SyncStatus=0   "
				+ " GROUP BY BinderId, PageId) C"
			+ " ON A.BinderId = C.BinderId AND A.PageId = C.PageId"
			+ " WHERE B.PageId IS NOT NULL OR C.PageId IS NOT NULL"
			+ " ORDER BY A.PageNum Asc;";

    /** ページID指定取得SQL */
	static final String PAGE_SELECT_SQL_WITH_PAGEID =
			"SELECT rowid,* FROM Page WHERE PageId=?;";

    /** ページID指定削除SQL */
	static final String PAGE_DELETE_SQL_WITH_PAGEID =
			"DELETE FROM Page WHERE PageId=?;";

	/** ページID指定更新SQL */
	static final String PAGE_UPDATE_SQL =
			"UPDATE Page SET SyncroId = ?, LibraryId = ?, CabinetId = ?, BinderId = ?,"
			+ " PageId = ?, PageNum = ?, PageType = ?, Caption = ?,"
			+ " IndexDisp = ?, IndexDispPgNum = ?, IndexType = ?, IndexChapter = ?,"
			+ " IndexSection = ?, IndexIconType = ?, OCRText = ?, JpegFileName = ?,"
			+ " Unread = ?, ReadDatetime = ?, OriginalPageId = ?, PageRect = ?, IsIndex = ?"
			+ " WHERE PageId = ?;";

    /** アイコンタイプ更新SQL */
	static final String PAGE_UPDATE_SQL_INDEXICONTYPE =
			"UPDATE Page SET IndexIconType = ? WHERE PageId = ?;";

    /** バインダID指定削除SQL */
	static final String PAGE_DELETE_SQL_WITH_BINDERID =
			"DELETE FROM Page WHERE BinderId=?;";

	/** ページIDの存在確認SQL */
	static final String PAGE_EXIST_SQL = "SELECT count(PageId) cnt FROM Page WHERE PageId=?;";

	/** バインダID指定取得SQL */
	static final String BINDER_SELECT_SQL_WITH_BINDERID =
			"SELECT rowid,* FROM Binder WHERE BinderId=?;";

	/** Insert用SQL */
	static final String BINDER_INSERT_SQL = "INSERT INTO Binder(SyncroId, LibraryId, CabinetId, BinderId, BinderName, "
			+ "BinderType, BinderVL, CreateDateTime, "
			+ "UpdateDateTime, DownloadDatetime, Path, Password, PageCount, PageCapacity, Direction, ThumbnailPath, SortNo, PosX, PosY, "
			+ "OriginalBinderId, LastReadPageNumber) "
			+ "VALUES( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
	/** DBの全レコード削除SQL */
	static final String BINDER_DELETE_SQL_ALL =
			"DELETE FROM Binder;";
	/** 指定されたキャビネットIDが一致するレコードを削除するSQL */
	static final String BINDER_DELETE_SQL_WITH_CABID =
			"DELETE FROM Binder WHERE CabinetId=?;";
	/** BinderIdの存在確認SQL */
	static final String BINDER_EXIST_SQL = "SELECT count(BinderId) cnt FROM Binder WHERE BinderId=?;";
	/** Binder取得SQL */
	static final String BINDER_SELECT_SQL =
			"SELECT rowid,* FROM Binder "
			+ " WHERE CabinetId=?";

	/** ピッチャー用Binder取得SQL */
	static final String BINDER_SELECT_SQL_FILTER =
			"SELECT A.rowid, B.SyncroClassId, B.LibraryName, C.CabinetName, D.StorageName, D.PCStorageName, A.* FROM Binder A "
			+ "LEFT OUTER JOIN (SELECT LibraryId AS LibId, SyncroClassId, LibraryName FROM Library) AS B ON A.LibraryId = B.LibId "
			+ " LEFT OUTER JOIN (SELECT CabinetId AS CabId, CabinetName FROM Cabinet) AS C ON A.CabinetId = C.CabId "
			+ " LEFT OUTER JOIN (SELECT SyncroSourceId AS SyncId, StorageName, PCStorageName FROM SyncSource) AS D ON A.SyncroId = D.SyncId "
			+ " WHERE DownloadDatetime<>'' ";

	/** レコード更新用SQL */
	static final String BINDER_UPDATE_SQL = "UPDATE Binder SET SyncroId = ?, LibraryId = ?, "
			+ "CabinetId = ?, BinderId = ?, BinderName = ?, "
			+ "BinderType = ?, BinderVL = ?, CreateDateTime = ?, "
			+ "UpdateDateTime = ?, DownloadDatetime = ?, Path = ?, "
			+ "Password = ?, PageCount = ?, PageCapacity = ?, Direction = ?, "
			+ "ThumbnailPath = ?, SortNo = ?, PosX = ?, PosY = ? , OriginalBinderId = ? , LastReadPageNumber = ? "
			+ "WHERE BinderId = ?;";
	/** バインダ数カウントSQL */
	static final String BINDER_COUNT_SQL_WITH_CABINETID =
			"SELECT count(BinderId) FROM Binder WHERE CabinetId=?;";
	/** ライブラリIDを条件としたカウントSQL */
	static final String BINDER_COUNT_SQL_WITH_LIBRARYID =
			"SELECT count(BinderId) FROM Binder WHERE LibraryId=?;";
	/** SyncroidのBinderカウントSQL */
	static final String BINDER_COUNT_SQL_WITH_SYNCROID =
			"SELECT count(BinderId) FROM Binder WHERE SyncroId=?;";
	
    /** ダウンロードチェックSQL */
	static final String BINDER_CHECK_DOWNLOAD_SQL =
			"SELECT count(BinderId) cnt FROM Binder WHERE BinderId=? AND DownloadDatetime<>'';";

    /** バインダID指定削除SQL */
	static final String BINDER_DELETE_SQL_WITH_BINDERID =
			"DELETE FROM Binder WHERE BinderId=?;";

	/** 最終閲覧ページ更新SQL */
	static final String BINDER_UPDATE_SQL_LASTREADPAGENUMBER =
			"UPDATE Binder"
			+ " SET LastReadPageNumber = ?, UpdateDateTime = ?"
			+ " WHERE BinderId = ?;";
	
	/** PCSync送信データ */
	String BINDER_SELECT_SQL_TO_PCSEND = "SELECT A.BinderId, B.AnnCnt, C.MemoCnt FROM Binder A "
			+ "LEFT OUTER JOIN  "
				+ "(SELECT BinderId, Count(PageId) AnnCnt "
				+ "FROM Annotation   "
				+ "WHERE SyncStatus=0   "
				+ "GROUP BY BinderId) B ON A.BinderId = B.BinderId "
			+ "LEFT OUTER JOIN  "
				+ "(SELECT BinderId, Count(PageId) MemoCnt "
				+ "FROM BinderMemo   "
				+ "WHERE SyncStatus=0   "
				+ "GROUP BY BinderId) C ON A.BinderId = C.BinderId "
			+ "WHERE (B.BinderId IS NOT NULL OR C.BinderId IS NOT NULL)"
			+ " AND length(A.OriginalBinderId) > 0 AND A.DownloadDatetime IS NOT NULL;";
	
	/** 送信データ有無 */
	String BINDER_EXIST_SQL_SENDDATA = "SELECT COUNT(A.BinderId) CNT FROM Binder A "
			+ "LEFT OUTER JOIN  "
				+ "(SELECT BinderId, Count(PageId) AnnCnt "
				+ "FROM Annotation   "
				+ "WHERE SyncStatus=0   "
				+ "GROUP BY BinderId) B ON A.BinderId = B.BinderId "
			+ "LEFT OUTER JOIN  "
				+ "(SELECT BinderId, Count(PageId) MemoCnt "
				+ "FROM BinderMemo   "
				+ "WHERE SyncStatus=0   "
				+ "GROUP BY BinderId) C ON A.BinderId = C.BinderId "
			+ "WHERE (B.BinderId IS NOT NULL OR C.BinderId IS NOT NULL)"
			+ " AND length(A.OriginalBinderId) > 0 AND A.DownloadDatetime IS NOT NULL;";


	/** DeleteSQL */
	static final String CABINET_DELETE_SQL_ALL =
			"DELETE FROM Cabinet;";
	/** キャビネットID指定削除SQL */
	static final String CABINET_DELETE_SQL_WITH_CABID =
			"DELETE FROM Cabinet WHERE CabinetId=?;";
	/** ライブラリID指定の削除SQL */
	static final String CABINET_DELETE_SQL_WITH_LIBID =
			"DELETE FROM Cabinet WHERE LibraryId=?;";
	/** キャビネット存在確認SQL */
	static final String CABINET_EXIST_SQL =
			"SELECT count(CabinetId) cnt FROM Cabinet WHERE CabinetId=?;";
	/** SelectSQL */
	static final String CABINET_SELECT_SQL = "SELECT rowid,* FROM Cabinet WHERE LibraryId=? ORDER BY ";

	/** キャビネットID,キャビネット名取得SQL */
	static final String CABINET_SELECT_SQL_FOR_FILTER = "SELECT rowid,CabinetId, CabinetName FROM Cabinet WHERE LibraryId=? ORDER BY CabinetName;";


	/** ID配列による取得SQL */
	String CABINET_SELECT_SQL_IDS = "SELECT rowid, CabinetId, CabinetName FROM Cabinet WHERE ";
	/** InsertSQL */
	static final String CABINET_INSERT_SQL = "INSERT INTO Cabinet(SyncroId, LibraryId, CabinetId, CabinetName, "
			+ "CreateDateTime, UpdateDateTime, Path, Password, SortNo) "
			+ "VALUES( ?, ?, ?, ?, ?, ?, ?, ?, ?);";
	/** レコード更新用SQL */
	static final String CABINET_UPDATE_SQL = "UPDATE Cabinet SET SyncroId = ?, LibraryId = ?, "
			+ "CabinetId = ?, CabinetName = ?, CreateDateTime = ?, UpdateDateTime = ?, "
			+ "Path = ?, Password = ?, SortNo = ?"
			+ " WHERE CabinetId = ?;";
	/** キャビネットID指定取得SQL */
	static final String CABINET_SELECT_SQL_WITH_CABID =
			"SELECT rowid,* FROM Cabinet WHERE CabinetId=?;";
	/** Table全レコード削除SQL */
	static final String CONTEX_DELETE_SQL_ALL =
			"DELETE FROM ContEx;";
	/** バインダID指定削除SQL */
	static final String CONTEX_DELETE_SQL_WITH_BINDERID =
			"DELETE FROM ContEx WHERE BinderId=?;";
	/** ページ取得SQL */
	static final String CONTEX_SELECT_SQL =
			  "SELECT rowid, SyncroId,  LibraryId, CabinetId, BinderId, "
			+ "PageId, PageNum, PageType, Caption, IndexDisp, IndexDispPgNum, IndexType, "
			+ "IndexChapter, IndexSection, IndexIconType, OCRText, JpegFileName, Unread, "
			+ "ReadDatetime, OriginalPageId, PageRect, IsIndex, 0 as IndexIdx "
			+ "FROM Page WHERE BinderId = ? "
			+ "UNION ALL SELECT rowid, SyncroId,  LibraryId, CabinetId, BinderId, "
			+ "PageId, PageNum, PageType, Caption, IndexDisp, IndexDispPgNum, IndexType, "
			+ "IndexChapter, IndexSection, IndexIconType, null, null, 0, "
			+ "null, null, null, 0, IndexIdx "
			+ "FROM ContEx WHERE BinderId = ? "
			+ "ORDER BY PageNum,  IndexIdx;";
	/** Insert用SQL */
	static final String CONTEX_INSERT_SQL = "INSERT INTO ContEx(SyncroId, LibraryId, "
			+ "CabinetId, BinderId, PageId, IndexIDX, PageNum, "
			+ "PageType, Caption, IndexDisp, IndexDispPgNum, IndexType, "
			+ "IndexChapter, IndexSection, IndexIconType) "
			+ "VALUES( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
	/** DeleteSQL */
	static final String LIBRARY_DELETE_SQL_ALL =
			"DELETE FROM Library;";
	/** SelectSQL */
	static final String LIBRARY_SELECT_SQL = "SELECT rowid,* FROM Library WHERE SyncroId=? ORDER BY ";

	/** ライブラリID,ライブラリ名取得SQL */
	static final String LIBRARY_SELECT_SQL_FOR_FILTER = "SELECT rowid, LibraryId, LibraryName FROM Library WHERE SyncroId=? ORDER BY LibraryName;";

	/** ID配列による取得SQL */
	String LIBRARY_SELECT_SQL_IDS = "SELECT rowid, LibraryId, LibraryName FROM Library WHERE ";
	/** InsertSQL */
	static final String LIBRARY_INSERT_SQL = "INSERT INTO Library(SyncroClassId, SyncroId, "
			+ "LibraryId, LibraryName, CreateDateTime, UpdateDateTime, "
			+ "Path, Password, SortNo) "
			+ "VALUES(?,?,?,?,?,?,?,?,?);";
	/** ライブラリ存在確認SQL */
	static final String LIBRARY_EXIST_SQL =
			"SELECT count(LibraryId) cnt FROM Library WHERE LibraryId=?;";
	/** ライブラリID指定取得SQL */
	static final String LIBRARY_SELECT_SQL_WITH_LIBID =
			"SELECT rowid,* FROM Library WHERE LibraryId=?;";
	/** レコード更新用SQL */
	static final String LIBRARY_UPDATE_SQL = "UPDATE Library SET SyncroClassId = ?, SyncroId = ?, "
			+ "LibraryId = ?, LibraryName = ?, CreateDateTime = ?, UpdateDateTime = ?, "
			+ "Path = ?, Password = ?, SortNo = ? "
			+ "WHERE LibraryId = ?;";
	/** SyncroId指定によるレコード削除のSQL */
	static final String LIBRARY_DELETE_SQL_WITH_SYNCROID =
			"DELETE FROM Library WHERE SyncroId=?;";
	/** ストレージとの関連を持たないライブラリ取得SQL */
	static final String LIBRARY_SELECT_SQL_SYNCSOURCEID_NOTHING =
			"SELECT rowid,* FROM Library WHERE SyncroId in "
			+ "(SELECT SyncroSourceId FROM SyncSource WHERE length(Path) = 0 OR Path ISNULL)"
			+ " ORDER BY ";
	/** ライブラリID指定削除SQL */
	static final String LIBRARY_DELETE_SQL_WITH_LIBID =
			"DELETE FROM Library WHERE LibraryId=?;";
	/** Memo全レコード削除SQL */
	static final String MEMO_DELETE_SQL_ALL =
			"DELETE FROM Memo;";
	/** Memo取得SQL */
	static final String MEMO_SELECT_SQL =
			"SELECT rowid,* FROM Memo";
	/** MemoId指定削除SQL */
	static final String MEMO_DELETE_SQL_WITH_MEMOID =
			"DELETE FROM Memo WHERE MemoId = ?;";
	/** InsertSQL */
	static final String MEMO_INSERT_SQL = "INSERT INTO Memo(MemoId, MemoType, MemoTitle, "
			+ "FilePath, CreateDateTime, UpdateDateTime) VALUES(?, ?, ?, ?, ?, ?);";
	/** レコード更新用SQL */
	static final String MEMO_UPDATE_SQL = "UPDATE Memo"
			+ " SET MemoTitle = ?, MemoType = ?, PdfPageCount = ?, UpdateDateTime = ?, SyncStatus = 0"
			+ " WHERE MemoId = ?;";
	/** 最終閲覧ページ更新SQL */
	static final String MEMO_UPDATE_SQL_LASTREADPAGENUMBER =
			"UPDATE Memo"
			+ " SET LastReadPageNumber = ?"
			+ " WHERE MemoId = ?;";
	/** メモID指定取得SQL */
	static final String MEMO_SELECT_SQL_WITH_MEMOID =
			"SELECT rowid,* FROM Memo WHERE MemoId = ?;";
	/** PCSync送信データ */
	static final String MEMO_UPDATE_SQL_MEMOMARK =
			"UPDATE Memo"
			+ " SET SyncStatus=?"
			+ " WHERE MemoId = ?;";
	/** PCSync送信データ */
	static final String MEMO_SELECT_SQL_SENDDATA =
			"SELECT rowid, MemoId FROM Memo"
			+ " WHERE SyncStatus=0;";
	/** PCSync送信データ */
	static final String MEMO_EXIST_SQL_SENDDATA =
			"SELECT COUNT(MemoId) CNT FROM Memo"
			+ " WHERE SyncStatus=0;";
	/** SyncroSourceId指定削除SQL */
	static final String SYNCSOURCE_DELETE_SQL_WITH_SYNCROSOURCEID =
			"DELETE FROM SyncSource WHERE SyncroSourceId=?;";
	/** PCStorageName更新SQL */
	static final String SYNCSOURCE_UPDATE_SQL_PCSTORAGENAME =
			"UPDATE SyncSource SET PCStorageName = ? WHERE SyncroSourceId = ?;";
	/** DeleteSQL */
	static final String SYNCSOURCE_DELETE_SQL_ALL =
			"DELETE FROM SyncSource;";
	/** SyncroClassID指定削除SQL */
	static final String SYNCSOURCE_DELETE_SQL =
			"DELETE FROM SyncSource WHERE SyncroClassId=?;";
	/** InsertSQL */
	static final String SYNCSOURCE_INSERT_SQL = "INSERT INTO SyncSource(SyncroClassId, "
			+ "SyncroSourceId, StorageName, SyncroId, SharedEnable, SharedUserId, SharedUserName, "
			+ "RootPath, SortNO, AccessToken, AccessTokenSecret,PCStorageName ,Path, Password) "
			+ "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
	/** SyncroSourceId指定取得SQL */
	static final String SYNCSOURCE_SELECT_SQL_WITH_SYNCSOURCEID =
			"SELECT rowid, * FROM SyncSource WHERE SyncroSourceId=?;";
	/** Pathを持つストレージ取得SQL */
	static final String SYNCSOURCE_SELECT_SQL_WITH_PCSTORAGE =
			"SELECT rowid, * FROM SyncSource WHERE length(Path) > 0 Order By PCStorageName ASC;";
	/** SyncroClassID指定取得SQL */
	static final String SYNCSOURCE_SELECT_SQL_WITH_SYNCROCLASSID =
			"SELECT rowid, * FROM SyncSource WHERE SyncroClassId=?;";
	/** SelectSQL */
	static final String SYNCSOURCE_SELECT_SQL = "SELECT rowid, * FROM SyncSource Order By SortNO;";

	/** SyncroClassID,SourceID,Name取得SQL */
	static final String SYNCSOURCE_SELECT_SQL_FOR_FILTER = "SELECT rowid, SyncroClassId, SyncroSourceId, StorageName, PCStorageName FROM SyncSource Order By SyncroClassId, StorageName, PCStorageName;";

	/** ID配列による取得SQL */
	String SYNCSOURCE_SELECT_SQL_IDS = "SELECT rowid, SyncroClassId, SyncroSourceId, StorageName, PCStorageName FROM SyncSource WHERE ";
	/** レコード更新用SQL */
	static final String SYNCSOURCE_UPDATE_SQL = "UPDATE SyncSource"
			+ " SET StorageName=?, SyncroId=?, SharedEnable=?, SharedUserId=?"
			+ ", SharedUserName=? , RootPath=?, SortNO=?, AccessToken=?, AccessTokenSecret=?, PCStorageName=?, Path=?, Password=? WHERE SyncroClassId=? AND SyncroSourceId=?";
	/** Annotation削除SQL */
	static final String ANNOTATION_DELETE_SQL_ALL =
			"DELETE FROM Annotation;";
	/** Annotation取得SQL */
	static final String ANNOTATION_SELECT_SQL_WITH_PAGEID =
			"SELECT rowid,* FROM Annotation WHERE PageId=? ORDER BY ZOrder ASC;";
	/** InsertSQL */
	static final String ANNOTATION_INSERT_SQL = "INSERT INTO Annotation(SyncroId, LibraryId, "
			+ "CabinetId, BinderId, PageId, AnnotationId, AnnotationNumber, AnnotationType, "
			+ "AnnotationRect, ZOrder, BkColor, BorderColor, BorderWidth) "
			+ "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?);";
	/** Annotation削除SQL */
	static final String ANNOTATION_DELETE_SQL_WITH_ANNOTATIONNUMBER_AND_PAGEID =
			"DELETE FROM Annotation WHERE AnnotationNumber=? AND PageId=?;";
	/** バインダID指定アノテーション削除SQL */
	static final String ANNOTATION_DELETE_SQL_WITH_BINDERID =
			"DELETE FROM Annotation WHERE BinderId=?;";
	/** PCSync用 Annotationデータの取得SQL */
	static final String ANNOTATION_SELECT_SQL_WITH_PAGEID_FOR_SEND =
			"SELECT rowid,* FROM Annotation"
			+ " WHERE PageId=? AND SyncStatus=0 ORDER BY ZOrder ASC;";
	/** アノテーションが存在するかの確認 */
	static final String ANNOTATION_SELECT_SQL_WITH_BINDERID =
			"SELECT COUNT(*) FROM Annotation WHERE BinderId=?;";
	/** PCSync送信完了によるフラグ更新 */
	static final String ANNOTATION_UPDATE_SQL_SYNCSTATUS =
			"Update Annotation Set SyncStatus=1 WHERE BinderId=?;";



	/** Bookmark全レコード削除SQL */
	static final String BOOKMARK_DELETE_SQL_ALL =
			"DELETE FROM Bookmark;";

	/** BinderMemoAll削除SQL */
	static final String BINDERMEMO_DELETE_SQL_ALL =
			"DELETE FROM BinderMemo;";

	/** BinderMemo取得SQL */
	static final String BINDERMEMO_SELECT_SQL_WITH_PAGEID =
			"SELECT rowid,* FROM BinderMemo WHERE PageId=?;";

	/** BinderId存在確認SQL */
	static final String BINDERMEMO_EXIST_SQL_WITH_BINDERID =
			"SELECT COUNT(*) FROM BinderMemo WHERE BinderId=?;";

	/** BinderMemo更新SQL */
	static final String BINDERMEMO_UPDATE_SQL =
			"UPDATE BinderMemo SET MemoText = ?, UpdateDateTime = ?, SyncStatus=0"
			+ " WHERE BinderId = ? AND PageId = ?;";

	/** BinderMemo追加SQL */
	static final String BINDERMEMO_INSERT_SQL =
			"INSERT INTO BinderMemo(BinderId, PageId, MemoText, CreateDateTime, UpdateDateTime) "
			+ "VALUES(?, ?, ?, ?, ?);";

	/** BinderMemo_ID指定削除SQL */
	static final String BINDERMEMO_DELETE_SQL_WITH_BINDERID =
			"DELETE FROM BinderMemo WHERE BinderId=?;";

	/** BinderMemo_ページ指定削除SQL */
	static final String BINDERMEMO_DELETE_SQL_WITH_BINDERID_AND_PAGEID =
			"DELETE FROM BinderMemo WHERE BinderId=? AND PageId=?;";

	/**  BinderMemo_バインダID指定SyncStatus更新SQL */
	static final String BINDERMEMO_UPDATE_SQL_WITH_BINDERID =
			"UPDATE BinderMemo SET SyncStatus=1"
			+ " WHERE BinderId=?;";

	/**
	 * Padded with a space on each side so it can be joined directly onto a clause that ends
	 * without one, such as BINDER_SELECT_SQL. For example, BINDER_SELECT_SQL + ORDER_BY + "SortNo"
	 * + SORT_DESC gives "... WHERE CabinetId=? ORDER BY SortNo DESC". The three selects that
	 * already end in " ORDER BY " need only the sort column; adding this as well would repeat the
	 * keyword and break the statement.
	 */
	static final String ORDER_BY = " ORDER BY ";
	/**
	 * Sort key for Page rows, which have a PageNum column; unquoted SQL column names match
	 * regardless of case, so "pageNum" finds it. It has no leading space, so it must follow a
	 * string that ends in one, such as ORDER_BY. PAGE_SELECT_SQL already carries its own ORDER BY
	 * PageNum and semicolon, so this key cannot be appended to it.
	 */
	static final String SORT_PAGENUM_ASC = "pageNum ASC";
	/**
	 * Same key in reverse page order, so pages numbered 1, 2, 3 come back as 3, 2, 1. The
	 * direction is already part of the string, so adding SORT_DESC after it would give "pageNum
	 * DESC DESC", which is not valid.
	 */
	static final String SORT_PAGENUM_DESC = "pageNum DESC";
	/**
	 * Direction suffix for any sort column given as a bare name. Its leading space lets it follow
	 * the name directly, so "SortNo" + SORT_DESC gives "SortNo DESC". Leaving it off gives SQL's
	 * default ascending order.
	 */
	static final String SORT_DESC = " DESC";


}
