/*
 * TabHost that, when a reselection listener is set, reports a tap on the already-current tab to it
 * instead of re-selecting the tab.
 */
package com.belnonex.pfu.raku2library.rack2s.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

public class ReselectableTabHost extends TabHost
{
    public interface OnTabReselectedEventListener {
        abstract public void onTabReselected(int nIndex);
    }
    OnTabReselectedEventListener mListener;
    
    public void setOnTabReselectedEventListener(OnTabReselectedEventListener listener) {
        mListener = listener;
    }
    
    public ReselectableTabHost(Context context) {
        super(context);
    }
    
    public ReselectableTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public void setCurrentTab(int index) {
        // Without a listener, or for a different tab, selection falls through to the normal
        // TabHost behaviour.
        if ((index == getCurrentTab()) && (mListener != null)) {
            mListener.onTabReselected(index);
        } else {
            super.setCurrentTab(index);
        }
    }
}
