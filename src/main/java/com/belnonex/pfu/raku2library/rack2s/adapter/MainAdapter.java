/*
 * Drives tab navigation with a TabHost whose tabs show only empty views, while the real page for
 * each tab is a fragment that SmartFragmentHelper places in the container. Tab positions index
 * mTabInfos, which holds each tab's fragment class and latest content id. onTabContentChanged
 * records that id, and onTabChanged, onTabReselected and ensureContent hand it back to the helper.
 * On a switch the helper first releases the previous content, then shows the new tab's fragment.
 */
package com.belnonex.pfu.raku2library.rack2s.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TabHost;

import com.belnonex.pfu.raku2library.rack2s.activity.SmartFragmentHelper;
import com.belnonex.pfu.raku2library.rack2s.definition.IMainAdapter;
import com.belnonex.pfu.raku2library.rack2s.util.ReselectableTabHost;

import java.util.ArrayList;

public class MainAdapter extends MainAdapterBase implements TabHost.OnTabChangeListener,
    IMainAdapter, ReselectableTabHost.OnTabReselectedEventListener {

    /**
     * Kept in the same order as the TabHost's tabs, so a tab index from the host is also an index
     * here.
     */
    private final ArrayList<TabInfo<? extends Fragment>> mTabInfos = new ArrayList<TabInfo<? extends Fragment>>();
    private final ReselectableTabHost mTabHost;
    /**
     * Content id that onTabChanged releases on the next switch; null when the last content change
     * reported a deselection.
     */
    private String mOldTabId;

    /**
     * コンストラクタ
     *
     * @param activity 対象アクティビティ
     * @param containerId コンテナのＩＤ
     */
    public MainAdapter(FragmentActivity activity, int containerId) {
        super(activity, containerId);
        mTabHost = (ReselectableTabHost) activity.findViewById(android.R.id.tabhost);
        // setup must run before any tab is added, and the listeners are set here so the automatic
        // selection of the first added tab already reaches onTabChanged.
        mTabHost.setup();
        mTabHost.setOnTabChangedListener(this);
        mTabHost.setOnTabReselectedEventListener(this);
    }

    /* (非 Javadoc)
     * @see com.belnonex.pfu.raku2library.rack2s.definition.IMainAdapter#getTabCount()
     */
    @Override
    public int getTabCount() {
        return mTabInfos.size();
    }

    /* (非 Javadoc)
     * @see android.widget.TabHost.OnTabChangeListener#onTabChanged(java.lang.String)
     */
    @Override
    public void onTabChanged(String tabId) {
        // The entry is picked by position rather than by tabId, since tab tags are just the
        // labels.
        int position = mTabHost.getCurrentTab();
        TabInfo<? extends Fragment> info = mTabInfos.get(position);
        if (info != null) {
            // フラグメントの破棄
            if (mOldTabId != null && mOldTabId != info.getContentId()) {
                SmartFragmentHelper.onTabUnselected(mContext, mOldTabId);
            }

            // フラグメントの生成
            Class<? extends Fragment> clz = info.getClss();
            SmartFragmentHelper.onTabSelected(mContext, mContainerId, info.getContentId(), clz);
        }
    }

    /* (非 Javadoc)
     * @see com.belnonex.pfu.raku2library.rack2s.definition.IMainAdapter#onTabContentChanged(int, android.os.Bundle)
     */
    @Override
    public void onTabContentChanged(int position, Bundle bundle) {
        // フラグメントIDの更新
        TabInfo<? extends Fragment> info = mTabInfos.get(position);
        // Only a selected content updates the tab's stored id and marks it as the one to release
        // on the next switch.
        boolean selected = bundle.getBoolean("SmartFragmentHelper.KEY_TAB_STATE");
        if (selected) {
            info.setContentId(bundle.getString("SmartFragmentHelper.KEY_TAB_CONTENT_ID"));
            mOldTabId = info.getContentId();
        }
        else {
            // 前回タブIDをクリア
            mOldTabId = null;
        }
    }

    /* (非 Javadoc)
     * @see com.belnonex.pfu.raku2library.rack2s.util.ReselectableTabHost.OnTabReselectedEventListener#onTabReselected(int)
     */
    @Override
    public void onTabReselected(int index) {
        TabInfo<? extends Fragment> info = mTabInfos.get(index);
        if (info != null) {
            SmartFragmentHelper.onTabReselected(mContext, mContainerId, info.getContentId());
        }
    }

    /* (非 Javadoc)
     * @see com.belnonex.pfu.raku2library.rack2s.adapter.MainAdapterBase#setSelectedNavigationItem(int)
     */
    @Override
    public boolean setSelectedNavigationItem(int position) {
        boolean isChanged = super.setSelectedNavigationItem(position);
        if (isChanged) {
            // Setting the current tab fires onTabChanged, which swaps the fragments; if the
            // position was unchanged or out of range, the current tab's fragment is restored
            // instead.
            mTabHost.setCurrentTab(position);
        }
        else {
            ensureContent(mContext, mTabHost.getCurrentTabTag());
        }

        return isChanged;
    }

    /* (non-Javadoc)
     * @see com.belnonex.pfu.raku2library.rack2s.definition.IMainAdapter#getSelectedNavigationIndex()
     */
    @Override
    public int getSelectedNavigationIndex() {
        return mTabHost.getCurrentTab();
    }

    /* (非 Javadoc)
     * @see com.belnonex.pfu.raku2library.rack2s.definition.IMainAdapter#addTab(java.lang.String, java.lang.Class)
     */
    @Override
    public <T extends Fragment> void addTab(String label, Class<T> clss) {
        addTab(label, null, clss);
    }

    /* (非 Javadoc)
     * @see com.belnonex.pfu.raku2library.rack2s.definition.IMainAdapter#addTab(java.lang.String, android.graphics.drawable.Drawable, java.lang.Class)
     */
    @SuppressWarnings("deprecation")
    @Override
    public <T extends Fragment> void addTab(String label, Drawable icon, Class<T> clss) {
        // The label doubles as the tab tag that getCurrentTabTag later returns.
        TabHost.TabSpec tabSpec = mTabHost.newTabSpec(label)
                .setIndicator(label, icon);
        tabSpec.setContent(new DummyTabFactory(mContext));
        TabInfo<T> info = new TabInfo<T>(clss);
        // The entry is added before the tab because the TabHost selects its first tab as soon as
        // it is added and calls onTabChanged, which reads this list.
        mTabInfos.add(info);
        mTabHost.addTab(tabSpec);
    }

    /**
     * アクティビティ保護状態の復元処理
     * ・Fragmentを更新する。
     * @param context コンテキスト
     * @param contentTag コンテンツ識別子
     */
    @Override
    protected void ensureContent(Context context, String contentTag) {
        // Uses the content id of the tab the host currently shows.
        int position = mTabHost.getCurrentTab();
        // getCurrentTab is -1 while the host has no current tab, so no lookup happens then.
        if (position >= 0) {
            SmartFragmentHelper.ensureFragment(mContext, mTabInfos.get(position).getContentId());
        }
    }

    private static final class TabInfo<T extends Fragment> {
        private final Class<T> mClss;
        /**
         * Stays EMPTY_ID until onTabContentChanged reports a selected content id for this tab.
         */
        private String mContentId = SmartFragmentHelper.EMPTY_ID;

        TabInfo(Class<T> clss) {
            mClss = clss;
        }

        public Class<T> getClss() {
            return mClss;
        }

        public String getContentId() {
            return mContentId;
        }

        public void setContentId(String id) {
            if (mContentId != id) {
                mContentId = id;
            }
        }
    }

    /**
     * Gives each tab a zero-sized placeholder, since the TabHost needs content for every tab while
     * the visible page is the fragment in the container.
     */
    private static class DummyTabFactory implements TabHost.TabContentFactory {
        private final Context mContext;

        public DummyTabFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }
}
