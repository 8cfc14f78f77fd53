/*
 * Shared base for the tab adapters. It keeps the activity and container id and persists the
 * selected tab index through PreferenceAccessor. It also decides whether a requested selection is
 * a real change before a subclass switches the tab.
 */
package com.belnonex.pfu.raku2library.rack2s.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.belnonex.pfu.raku2library.rack2s.accessor.PreferenceAccessor;
import com.belnonex.pfu.raku2library.rack2s.definition.IMainAdapter;

public abstract class MainAdapterBase implements IMainAdapter {

    protected final FragmentActivity mContext;
    /**
     * Static, so every instance and static nested class reads the value set by the most recently
     * constructed adapter.
     */
    protected static int mContainerId;

    /**
     * コンストラクタ
     *
     * @param activity 対象アクティビティ
     * @param containerId コンテナのＩＤ
     */
    public MainAdapterBase(FragmentActivity activity, int containerId) {
        mContainerId = containerId;
        mContext = activity;
    }

    /**
     * 選択タブのインデックスを保存する。
     * @param index タブのインデックス
     */
    public void saveIndex(int index) {
        PreferenceAccessor accessor = PreferenceAccessor.getInstance(mContext);
        accessor.getInfo().setCurrentTabIndex(index);
        accessor.savePreferenceInfo();
    }

    /**
     * 保存された選択タブのインデックスを取得する。
     * @return タブのインデックス
     */
    public int loadIndex() {
        return PreferenceAccessor.getInstance(mContext).getInfo().getCurrentTabIndex();
    }

    /* (非 Javadoc)
     * @see com.belnonex.pfu.raku2library.rack2s.definition.IMainAdapter#setSelectedNavigationItem(int)
     */
    @Override
    public boolean setSelectedNavigationItem(int position) {
        boolean changed = false;
        // Example with three tabs and tab 1 selected: 3 and -1 are out of range and 1 is already
        // current, so each returns false with nothing saved. 2 is saved and returns true.
        if (position >= 0 && position < getTabCount()) {
            if (position != getSelectedNavigationIndex()) {
                saveIndex(position);
                changed = true;
            }
        }

        return changed;
    }

    /**
     * アクティビティ保護状態の復元処理
     * @param context コンテキスト
     * @param contentTag コンテンツ識別子
     */
    protected abstract void ensureContent(Context context, String contentTag);
}
