/*
 * EditText that lets a listener veto each text change. The inner TextWatcher saves the text before
 * every change and forwards before and after events. onTextChanged asks isInputable; if the answer
 * is false, it calls overMaxLimited, restores the saved text with setText and puts the cursor
 * back. mIsOverflow marks that restore. This keeps the re-entrant setText from overwriting the
 * saved text or being checked again, and the restore is then reported with full lengths.
 */
package com.belnonex.pfu.raku2library.rack2s.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

public class SmartEditText extends EditText
{
    public interface OnTextChangedListener {
        /**
         * isInputable and overMaxLimited receive the change's lengthBefore and lengthAfter in
         * these two slots, not a start offset.
         */
        abstract public boolean	isInputable(View view, CharSequence strInput, int nStart, int nCount);
        abstract public void	overMaxLimited(View view, int nStart, int nCount);
        
        abstract public void	beforeTextChanged(View view, CharSequence s, int start, int count, int after);
        abstract public void	onTextChanged(View view, CharSequence s, int start, int before, int count);
        abstract public void	afterTextChanged(View view, Editable s);
    }
    
    /**
     * Snapshot taken in beforeTextChanged and written back when a change is rejected.
     */
    protected String mTextBeforeChanged;
    protected OnTextChangedListener mOnTextChangedListener;
    
    public void setOnTextChangedListener(OnTextChangedListener listener)
    {
        mOnTextChangedListener = listener;
    }
    
    public SmartEditText(Context context) {
        super(context);
        
        // Every constructor registers the watcher, so the snapshot exists for text set after
        // construction.
        initTextWatcher();
    }
    
    public SmartEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        initTextWatcher();
    }
    public SmartEditText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        
        initTextWatcher();
    }
    
    private void initTextWatcher()
    {
        // Kept because `this` inside the anonymous TextWatcher would refer to the watcher, not the
        // view.
        final SmartEditText pInnerThis = this;
        
        addTextChangedListener( new TextWatcher(){
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Skipped during a restore, so the rejected text does not replace the snapshot and
                // the listener does not see the restore's before-event.
                if (!mIsOverflow) {
                    mTextBeforeChanged = s.toString();
                    
                    if (mOnTextChangedListener != null) {
                        mOnTextChangedListener.beforeTextChanged(pInnerThis, s, start, count, after);
                    }
                }
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // Forwarded for every change, including rejected ones and the restore.
                if (mOnTextChangedListener != null) {
                    mOnTextChangedListener.afterTextChanged(pInnerThis, s);
                }
            }
        });
    }
    
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        if ((!mIsOverflow) && (mOnTextChangedListener != null) && (!mOnTextChangedListener.isInputable(this, text, lengthBefore, lengthAfter))) {
            // 最終入力値が規定文字数に達した場合のイベント
            if (mOnTextChangedListener != null) {
                mOnTextChangedListener.overMaxLimited(this, lengthBefore, lengthAfter);
            }
            
            // エラー表示=真から、TextChanged呼び出しを制御する。
            mIsOverflow = true;
            // setText re-enters onTextChanged with mIsOverflow true, so isInputable is skipped;
            // the else branch then reports the restore with full lengths, e.g. saved "abc" gives
            // lengthBefore 3 and lengthAfter 3, and clears the flag.
            setText(mTextBeforeChanged);
            // start lies inside the restored text because a change begins within the text it
            // replaces.
            setSelection(start);
        } else {
            if (mIsOverflow) {
                if (mTextBeforeChanged != null) {
                    lengthBefore = mTextBeforeChanged.length();
                } else {
                    lengthBefore = 0;
                }
                if (text != null) {
                    lengthAfter = text.length();
                } else {
                    lengthAfter = 0;
                }
                mIsOverflow = false;
            }
            
            // Always true here because the flag has just been cleared; a rejected change never
            // reaches super.onTextChanged or the listener's onTextChanged.
            if (!mIsOverflow) {
                super.onTextChanged(text, start, lengthBefore, lengthAfter);
                
                if (mOnTextChangedListener != null) {
                    mOnTextChangedListener.onTextChanged(this, text, start, lengthBefore, lengthAfter);
                }
            }
        }
    }
    
    private boolean mIsOverflow;
}
