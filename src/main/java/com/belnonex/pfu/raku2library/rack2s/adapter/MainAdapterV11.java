/*
 * Drives the same tab navigation with ActionBar tabs on Honeycomb and later. Each tab's tag holds
 * the content id reported through onTabContentChanged. A TabListener per tab passes that tag and
 * the shared container id to SmartFragmentHelper to select, release or reselect the tab's
 * fragment. setSelectedNavigationItem lets the base class validate and save the index, then either
 * switches the ActionBar tab or, when nothing changed, restores the current tab's fragment.
 */
package com.belnonex.pfu.raku2library.rack2s.adapter;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnonex.pfu.raku2library.rack2s.activity.SmartFragmentHelper;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MainAdapterV11 extends MainAdapterBase {

    private ActionBar mActionBar;

    /**
     * コンストラクタ
     *
     * @param activity 対象アクティビティ
     * @param containerId コンテナのＩＤ
     */
    public MainAdapterV11(FragmentActivity activity, int containerId) {
        super(activity, containerId);
        // Uses mContext, which the base constructor has already assigned.
        mActionBar = setNavigationModeTabs(activity);
    }

    /* (非 Javadoc)
     * @see com.belnonex.pfu.raku2library.rack2s.definition.IMainAdapter#getSelectedNavigationIndex()
     */
    @Override
    public int getSelectedNavigationIndex() {
        return mActionBar.getSelectedNavigationIndex();
    }

    /* (非 Javadoc)
     * @see com.belnonex.pfu.raku2library.rack2s.definition.IMainAdapter#setSelectedNavigationItem(int)
     */
    @Override
    public boolean setSelectedNavigationItem(int position) {
        boolean isChanged = super.setSelectedNavigationItem(position);
        if (isChanged) {
            // Selecting the tab calls the listeners' onTabUnselected and onTabSelected, which move
            // the fragments.
            mActionBar.setSelectedNavigationItem(position);
        }
        else {
            ensureContent(mContext, (String)mActionBar.getSelectedTab().getTag());
        }

        return isChanged;
    }

    // アクションバーをタブモードに設定
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private ActionBar setNavigationModeTabs(Activity activity) {
        final ActionBar actionBar = activity.getActionBar();
        // The title is hidden and a custom view enabled, so a single-line, end-ellipsized text
        // view can show extra information in the bar.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // 付属情報をアクションバーに表示するためTextViewを設定
        TextView customInfoView = new TextView(mContext);
        customInfoView.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        customInfoView.setGravity(Gravity.CENTER_HORIZONTAL);
        customInfoView.setTextAppearance(mContext,
                android.R.style.TextAppearance);
        customInfoView.setSingleLine();
        customInfoView.setEllipsize(TextUtils.TruncateAt.END);
        actionBar.setCustomView(customInfoView);

        return actionBar;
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
    @Override
    public <T extends Fragment> void addTab(String label, Drawable icon, Class<T> clss) {
        ActionBar.Tab tab = mActionBar.newTab();
        tab.setText(label);
        tab.setIcon(icon);
        // The listener captures only the fragment class; the content id is read from the tab tag
        // at each event, so later tag updates take effect.
        tab.setTabListener(new TabListener<T>(mContext, clss));
        mActionBar.addTab(tab);
    }

    /* (非 Javadoc)
     * @see com.belnonex.pfu.raku2library.rack2s.definition.IMainAdapter#onTabContentChanged(int, android.os.Bundle)
     */
    @Override
    public void onTabContentChanged(int tabIndex, Bundle bundle) {
        // tabIndex must be a valid ActionBar tab index; a deselection leaves the stored tag as it
        // is.
        ActionBar.Tab tab = mActionBar.getTabAt(tabIndex);
        boolean selected = bundle.getBoolean("SmartFragmentHelper.KEY_TAB_STATE");
        if (selected) {
            tab.setTag(bundle.getString("SmartFragmentHelper.KEY_TAB_CONTENT_ID"));
        }
    }

    /* (non-Javadoc)
     * @see com.belnonex.pfu.raku2library.rack2s.definition.IMainAdapter#getTabCount()
     */
    @Override
    public int getTabCount() {
        return mActionBar.getTabCount();
    }

    /**
     * アクティビティ保護状態の復元処理
     * ・Fragmentを更新する。
     *
     * @param context コンテキスト
     * @param contentTag コンテンツ識別子
     */
    @Override
    protected void ensureContent(Context context, String contentTag) {
        // Restores the fragment for whichever tab the ActionBar has selected, using the content id
        // kept in that tab's tag.
        SmartFragmentHelper.ensureFragment(mContext, (String)mActionBar.getSelectedTab().getTag());
    }

    // タブのリスナークラス
    private static class TabListener<T extends Fragment> implements
            ActionBar.TabListener {
        private FragmentActivity mActivity;
        private final Class<T> mClass;

        /**
         * コンストラクタ
         *
         * @param activity 対象アクティビティ
         * @param clz 対象クラス
         */
        public TabListener(FragmentActivity activity, Class<T> clz) {
            mActivity = activity;
            mClass = clz;
        }

        /**
         * タブが選択された場合のイベントハンドラです。選択されたタブの新しいインスタンスのフラグメントを作成
         *
         * @param tab 選択されたタブ
         * @param ft フラグメントマネージャのフラグメントトランザクション
         */
        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            // Until onTabContentChanged has stored an id for this tab, the tag is null and that
            // null is passed on.
            String contentId = (String)tab.getTag();
            // mContainerId is the base class's static field, reachable here even though this
            // nested class is static.
            SmartFragmentHelper.onTabSelected(mActivity, mContainerId, contentId, mClass);
        }

        /*
         * (non-Javadoc)
         * @see android.app.ActionBar.TabListener#onTabUnselected(android.app.ActionBar.Tab,
         *      android.app.FragmentTransaction)
         */
        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
            String contentId = (String)tab.getTag();
            // Lets the helper release the content of the tab being left, identified by its stored
            // id.
            SmartFragmentHelper.onTabUnselected(mActivity, contentId);
        }

        /**
         * タブが再選択されたときのイベントハンドラです。
         *
         * @param tab 再選択されたタブ
         * @param ft フラグメントマネージャのフラグメントトランザクション
         */
        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
            String contentId = (String)tab.getTag();
            // Reselection passes no fragment class, so the helper has only the stored content id
            // to work with.
            SmartFragmentHelper.onTabReselected(mActivity, mContainerId, contentId);
        }
    }
}
