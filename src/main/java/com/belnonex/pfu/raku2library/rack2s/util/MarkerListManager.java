/*
 * Keeps the marker rectangles of one page in memory and in step with the annotations held by
 * CabinetAccessor. loadMarkerList reads the page bounds and annotations for a page id. addMarker
 * and deleteMarker write to the database first and change the list only after the write succeeds.
 * Static helpers convert between view coordinates and stored coordinates using scale, margins and
 * a rotation index, and getRect finds the marker under a stored point. Add and delete do nothing
 * until a page has been loaded.
 */
package com.belnonex.pfu.raku2library.rack2s.util;

import android.text.TextUtils;

import com.belnonex.pfu.raku2library.rack2s.accessor.CabinetAccessor;
import com.belnonex.pfu.raku2library.rack2s.bean.MarkerRect;
import com.belnonex.pfu.raku2library.rack2s.bean.RectData;
import com.belnonex.pfu.raku2library.rack2s.bean.db.AnnotationInfo;
import com.belnonex.pfu.raku2library.rack2s.bean.db.PageInfo;
import com.belnonex.pfu.raku2library.rack2s.common.MyLog;
import com.belnonex.pfu.raku2library.rack2s.common.Raku2Exception;

import java.util.ArrayList;
import java.util.List;

public class MarkerListManager {
    public static final String TAG = "MarkerListManager";

    private MarkerListManager() {
    };

    private CabinetAccessor mCa;
    private String mPageId;
    /**
     * Markers in load and insertion order. getList returns this same list, and getRect depends on
     * its order.
     */
    private List<MarkerRect> mRectList = new ArrayList<MarkerRect>();
    /**
     * Page bounds in stored coordinates; null until a page is loaded.
     */
    private RectData mPageRectDb;

    public MarkerListManager(CabinetAccessor markerDb) {
        this();
        this.mCa = markerDb;
    }

    public String getPageId() {
        return this.mPageId;
    }

    public List<MarkerRect> getList() {
        return this.mRectList;
    }

    public int getListSize() {
        return this.mRectList.size();
    }

    public RectData getPageRectDb() {
        return this.mPageRectDb;
    }

    public void loadMarkerList(String pageId, int imgWidth, int imgHeight)
            throws Raku2Exception {
        // State is cleared first, so an empty pageId leaves the manager empty with no page
        // selected.
        this.clearMarker();

        if (!TextUtils.isEmpty(pageId)) {
            this.mPageId = pageId;

            PageInfo pageInfo;
            List<AnnotationInfo> annInfoList;
            // ページDBとアノテーションDBからデータを取得
            try {
                pageInfo = mCa.getPageByPageId(pageId);
                annInfoList = mCa.getAnnotations(pageId);
            } catch (Throwable t) {
                MyLog.e(TAG, "Failed to load marker.", t);
                throw new Raku2Exception(t, Raku2Exception.Raku2Error.DB_READ_ERROR);
            }

            // pageRectRectDbに値設定
            RectData pageRectRectDb = null;
            if (pageInfo != null
                    && !TextUtils.isEmpty(pageInfo.getPageRect())) {
                pageRectRectDb = new RectData(pageInfo.getPageRect());
            }
            // 座標数値項目がDBに未登録の場合は、表示用画像ファイルのサイズから算出
            if (pageRectRectDb == null
                    || (pageRectRectDb.getX() == 0
                    && pageRectRectDb.getY() == 0
                    && pageRectRectDb.getWidth() == 0 && pageRectRectDb
                    .getHeight() == 0)) {
                pageRectRectDb = new RectData(0, 0, imgWidth, imgHeight);
            }
            this.mPageRectDb = pageRectRectDb;

            // RectListにアノテーション追加
            if (annInfoList != null && annInfoList.size() != 0) {
                MarkerRect mr;
                AnnotationInfo annInfo;
                RectData rectTmp;
                for (int i = 0; i < annInfoList.size(); i++) {
                    annInfo = annInfoList.get(i);
                    // Annotations without a rect are skipped, so they do not make the whole load
                    // fail.
                    if (annInfo.getAnnotationRect() == null) {
                        continue;
                    }
                    rectTmp = new RectData(annInfo.getAnnotationRect());
                    // Stored rects are x, y, width, height, while MarkerRect takes edges: x 10, y
                    // 20, width 30, height 40 becomes left 10, top 20, right 40, bottom 60.
                    mr = new MarkerRect(Integer.valueOf(annInfo.getAnnotationNumber()),
                            rectTmp.getX(), rectTmp.getY(), rectTmp.getWidth()
                            + rectTmp.getX(), rectTmp.getHeight()
                            + rectTmp.getY());
                    this.mRectList.add(mr);
                }
            }
        }
    }

    public void addMarker(MarkerRect mr) throws Raku2Exception {
        // Does nothing without a loaded page or with a null marker.
        if (!TextUtils.isEmpty(this.mPageId) && mr != null) {
            int annotationNumber;
            try {
                // The marker is stored as its left, top, width and height.
                annotationNumber = this.mCa.insertAnnotetion(
                        this.mPageId, mr.left, mr.top, mr.width(),
                        mr.height());
            } catch (Throwable t) {
                MyLog.e(TAG, "Failed to add marker.", t);
                throw new Raku2Exception(t, Raku2Exception.Raku2Error.DB_INSERT_ERROR);
            }
            // A return of -1 from insertAnnotetion counts as a failed insert, and the list is left
            // unchanged.
            if (annotationNumber == -1) {
                MyLog.e(TAG, "Failed to add marker. (annotationNumber is -1)");
                throw new Raku2Exception(Raku2Exception.Raku2Error.DB_INSERT_ERROR);
            }
            // The number the database assigns becomes the key that deleteMarker later uses.
            mr.number = annotationNumber;
            this.mRectList.add(mr);
        }
    }

    public void deleteMarker(MarkerRect mr) throws Raku2Exception {
        if (!TextUtils.isEmpty(this.mPageId) && mr != null) {
            // データベースから削除
            try {
                // Rows are deleted by number and page id, so mr.number must be the value set by
                // loadMarkerList or addMarker.
                this.mCa.deleteAnnotation(mr.number, this.mPageId);
            } catch (Throwable t) {
                MyLog.e(TAG, "Failed to delete marker.", t);
                throw new Raku2Exception(Raku2Exception.Raku2Error.DB_DELETE_ERROR);
            }
            // メモリ上から削除
            this.mRectList.remove(mr);
        }
    }

    /**
     * Shared result object. Each getRectToView call overwrites and returns this same instance, so
     * callers must copy the values before the next call.
     */
    private static final MarkerRect mTmpRect = new MarkerRect();

    // 表示座標のMarkerRectを取得する
    public static MarkerRect getRectToView(MarkerRect dbRect, float scale,
            int marginLeft, int marginTop) {
        if (dbRect == null) {
            return null;
        }

        // Scale, then shift: left 10, top 20, width 30, height 40 at scale 2 with margins 5 and 6
        // gives left 25, top 46, right 85, bottom 126.
        double left = (dbRect.left * scale) + marginLeft;
        double top = (dbRect.top * scale) + marginTop;
        double right = (dbRect.width() * scale) + left;
        double bottom = (dbRect.height() * scale) + top;
        MarkerRect viewRect = mTmpRect;
        viewRect.left = left;
        viewRect.top = top;
        viewRect.right = right;
        viewRect.bottom = bottom;
        return viewRect;
    }

    // PageImageViewのポイントをDB用に変換
    public static double getXToDb(float xV, float yV, float scale,
            int marginLeft, int rotateIdx, int widthV, int heightV) {
        // Reverses the view mapping by removing the margin and dividing by scale. Values 1 to 3
        // take X from yV, from widthV - xV, or from heightV - yV. Any other value uses xV
        // directly; for example, xV 110, margin 10 and scale 2 give 50.
        switch (rotateIdx) {
        case 1:
            return (yV - marginLeft) / scale;

        case 2:
            return (widthV - xV - marginLeft) / scale;

        case 3:
            return (heightV - yV - marginLeft) / scale;

        case 0:
        default:
            return (xV - marginLeft) / scale;
        }
    }

    // PageImageViewのポイントをDB用に変換
    public static double getYToDb(float xV, float yV, float scale,
            int marginTop, int rotateIdx, int widthV, int heightV) {
        // Counterpart of getXToDb for the same rotateIdx. Values 1 to 3 take Y from widthV - xV,
        // heightV - yV or xV, and any other value takes it from yV.
        switch (rotateIdx) {
        case 1:
            return (widthV - xV - marginTop) / scale;

        case 2:
            return (heightV - yV - marginTop) / scale;

        case 3:
            return (xV - marginTop) / scale;

        case 0:
        default:
            return (yV - marginTop) / scale;
        }
    }

    // 指定したポイントを含む矩形を検索
    public MarkerRect getRect(double xDb, double yDb) {
        MarkerRect result;
        // The search runs from the end, so where markers overlap the most recently added one wins.
        // Returns null when no marker contains the point.
        for (int i = this.mRectList.size() - 1; i >= 0; i--) {
            result = this.mRectList.get(i);
            if (result.contains(xDb, yDb)) {
                return result;
            }
        }
        return null;
    }

    /**
     * Also called at the start of loadMarkerList. After this call, add and delete do nothing until
     * another page is loaded.
     */
    public void clearMarker() {
        this.mPageId = null;
        this.mRectList.clear();
        this.mPageRectDb = null;
    }
}
