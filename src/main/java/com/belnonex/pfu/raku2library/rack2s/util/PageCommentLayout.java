/*
 * Slide-in panel for editing the memo of one page. show stores the binder, page and activity and
 * starts DbLoadTask, which fills the input, reveals the panel with an animation and the soft
 * keyboard, and calls onShow. hide and keep both run DbWriteTask, which saves the text only if it
 * differs from mSavedText, the last text loaded or saved. After the save, hide slides the panel
 * out and calls onHide, while keep leaves it open and calls onKeep. Load and save errors are shown
 * in an alert dialog on the given activity.
 */
package com.belnonex.pfu.raku2library.rack2s.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnonex.pfu.raku2library.rack2s.accessor.CabinetAccessor;
import com.belnonex.pfu.raku2library.rack2s.activity.R;
import com.belnonex.pfu.raku2library.rack2s.bean.db.BinderMemoInfo;

public class PageCommentLayout extends LinearLayout {
	/**
	 * Called on the UI thread from the tasks' onPostExecute. isEmpty tells whether the memo text
	 * is now blank.
	 */
	public interface OnShowChangeListener {
		void onShow();
		void onKeep(int pagePosition, boolean isEmpty);
		void onHide(int pagePosition, boolean isEmpty);
	}

	public PageCommentLayout(Context context) {
		this(context, null);
	}

	public PageCommentLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOrientation(VERTICAL);
		final LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.page_comment_layout, this, true);
		mImm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		mInput = (EditText)findViewById(R.id.commnetInput);
		mButtonClose = (TextView)findViewById(R.id.buttonClose);
		mButtonClose.setOnClickListener(onCloseClickListenter);
		mAnimTopIn = AnimationUtils.loadAnimation(context, R.anim.top_in);
		mAnimTopOut = AnimationUtils.loadAnimation(context, R.anim.top_out);

		// When BuildExt.isAboveHoneyComb() returns true, the button bar is removed from the
		// layout.
		if (BuildExt.isAboveHoneyComb()) {
            findViewById(R.id.buttonBar).setVisibility(View.GONE);
        }
	}

	public void show(String binderId, String pageId, int pagePosition, Activity activity) {
		// Ignored while the panel is visible. Both tasks read the fields set here, so they always
		// refer to the page last shown.
		if(getVisibility() != VISIBLE) {
			mBinderId = binderId;
			mPageId = pageId;
			mPagePosition = pagePosition;
			mActivity = activity;

			new DbLoadTask(this).execute("");
		}
	}

	public void hide() {
		if(getVisibility() == VISIBLE) {
			// The panel is saved before it hides, and it hides only after the write task finishes
			// without error.
			new DbWriteTask(this).execute("");
		}
	}

	public void keep() {
		if(getVisibility() == VISIBLE) {
			// Same save as hide, but the panel stays open and only onKeep is reported.
			new DbWriteTask(this, true).execute("");
		}
	}

	public void setOnShowChangeListener(OnShowChangeListener l) {
		mOnShowChangeListener = l;
	}

	public boolean isEmpty() {
		return TextUtils.isEmpty(mInput.getText());
	}

	private View.OnClickListener onCloseClickListenter = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			hide();
		}
	};

	private TextView mButtonClose;
	private EditText mInput;
	private String mBinderId;
	private String mPageId;
	private int mPagePosition;
	private Activity mActivity;
	private Animation mAnimTopIn;
	private Animation mAnimTopOut;
	private InputMethodManager mImm;
    /**
     * Text last loaded from or written to the database. Writes are skipped while the input still
     * matches it.
     */
    private String mSavedText;
	private OnShowChangeListener mOnShowChangeListener;

	static class DbLoadTask extends AsyncTask<String, Integer, String> {
		DbLoadTask(PageCommentLayout layout) {
			mLayout = layout;
		}

		@Override
		protected String doInBackground(String... params) {
			mThrowable = null;
			String str = "";
			final CabinetAccessor ca = CabinetAccessor.getInstance(mLayout.getContext());
			try {
				// The memo is looked up by page id alone. A null info throws inside the try and is
				// handled like a read failure, which leaves the input empty.
				BinderMemoInfo info = ca.getBinderMemo(mLayout.mPageId);
				str = (info.getMemoText() == null)? "" : info.getMemoText();
			} catch(Throwable t) {
				mThrowable = t;
                str = "";
			}
            return str;
		}

		@Override
        protected void onPostExecute(String result) {
            mLayout.mInput.setText(result);
		    mLayout.mInput.setSelection(result.length());
		    mLayout.mSavedText = result;

		    ((MarginLayoutParams)mLayout.getLayoutParams()).topMargin = BuildExt.getActionBarHeight(mLayout.mActivity);
            mLayout.setVisibility(View.VISIBLE);
            mLayout.startAnimation(mLayout.mAnimTopIn);
            mLayout.mInput.requestFocus();
            mLayout.mImm.showSoftInput(mLayout.mInput, InputMethodManager.SHOW_IMPLICIT);
            if(mLayout.mOnShowChangeListener != null) {
                mLayout.mOnShowChangeListener.onShow();
            }
            // After a load error the panel is still shown with empty text, and the dialog then
            // reports the failure.
            if(mThrowable != null) {
                final AlertDialog.Builder errDlg = new AlertDialog.Builder(mLayout.mActivity).
                    setMessage(mLayout.getContext().getText(R.string.MemoDataLoadErrorMsg)).
                    setPositiveButton(mLayout.getContext().getText(R.string.OKAnswer), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            return;
                        }
                    });
                errDlg.show();
            }
		}

		private PageCommentLayout mLayout;
		private Throwable mThrowable;
	}

	static class DbWriteTask extends AsyncTask<String, Integer, Boolean> {
		DbWriteTask(PageCommentLayout layout) {
			this (layout, false);
		}

		DbWriteTask(PageCommentLayout layout, boolean isKeepView) {
			mLayout = layout;
			mIsKeepView = isKeepView;
		}

		@Override
		protected Boolean doInBackground(String... params) {
		    mThrowable = null;
		    final boolean ret;
		    final String text = mLayout.mInput.getText().toString();
		    // Unchanged text is not written, and the result false marks that nothing changed;
		    // onPostExecute does not branch on this value.
		    if(!text.equals(mLayout.mSavedText)) {
    			final CabinetAccessor ca = CabinetAccessor.getInstance(mLayout.getContext());
    			try {
    				ca.upsertBinderMemo(mLayout.mBinderId, mLayout.mPageId, text);
                    // Updated only after a successful upsert, so a failed save is tried again on
                    // the next hide or keep.
                    mLayout.mSavedText = text;
    			} catch(Throwable t) {
    				mThrowable = t;
                    return false;
    			}
    			ret = true;
		    }
		    else {
		        ret = false;
		    }
			return ret;
		}

		@Override
		protected void onPostExecute(Boolean isChanged) {
			// Keep mode only notifies the listener and leaves the panel visible.
			if(mIsKeepView) {
				if(mLayout.mOnShowChangeListener != null) {
					mLayout.mOnShowChangeListener.onKeep(mLayout.mPagePosition, TextUtils.isEmpty(mLayout.mInput.getText()));
				}
			} else if(mThrowable != null) {
				// A failed save leaves the panel open with its text, so closing can be tried
				// again.
				final AlertDialog.Builder errDlg = new AlertDialog.Builder(mLayout.mActivity).
					setMessage(mLayout.getContext().getText(R.string.MemoDataSaveErrorMsg)).
					setPositiveButton(mLayout.getContext().getText(R.string.OKAnswer), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							return;
						}
					});
				errDlg.show();
			} else {
				mLayout.mInput.clearFocus();
				mLayout.mImm.hideSoftInputFromWindow(mLayout.mInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				mLayout.startAnimation(mLayout.mAnimTopOut);
	            // Made invisible right after the out animation starts. From then on hide and keep
	            // are ignored until show runs again.
	            mLayout.setVisibility(View.INVISIBLE);
	            if(mLayout.mOnShowChangeListener != null) {
	            	mLayout.mOnShowChangeListener.onHide(mLayout.mPagePosition, TextUtils.isEmpty(mLayout.mInput.getText()));
	            }
			}
		}

		private boolean mIsKeepView = false;
		private PageCommentLayout mLayout;
		private Throwable mThrowable;
	}
}
