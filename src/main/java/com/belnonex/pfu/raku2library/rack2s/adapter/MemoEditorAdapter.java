/*
 * Presents a memo as a list of text and image segments for editing in a list view. It also keeps
 * the memo's remaining text budget, image count and dirty flag in step with edits. setData
 * normalizes incoming memo data so it starts and ends with text and never holds two images in a
 * row, then copies its contents into the adapter's rows; getView binds each row to either a
 * thumbnail or an editable text field. resume asks a MemoEditorAsyncTask to create or read the
 * memo, and pause copies non-empty rows back into the memo before asking the task to delete or
 * save it. Task callbacks return through onPreExecute and onPostExecute, which clear the dirty
 * flag on success and forward to the registered listener.
 */
package com.belnonex.pfu.raku2library.rack2s.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.belnonex.pfu.raku2library.rack2s.accessor.MemoAccessor;
import com.belnonex.pfu.raku2library.rack2s.activity.R;
import com.belnonex.pfu.raku2library.rack2s.bean.MemoSegmentView;
import com.belnonex.pfu.raku2library.rack2s.bean.xml.MemoData;
import com.belnonex.pfu.raku2library.rack2s.bean.xml.MemoDataContent;
import com.belnonex.pfu.raku2library.rack2s.common.Raku2Exception;
import com.belnonex.pfu.raku2library.rack2s.definition.Definition;
import com.belnonex.pfu.raku2library.rack2s.definition.IMemoEditorListener;
import com.belnonex.pfu.raku2library.rack2s.util.BuildExt;
import com.belnonex.pfu.raku2library.rack2s.util.CommonUtil;
import com.belnonex.pfu.raku2library.rack2s.util.RotatableImageView;
import com.belnonex.pfu.raku2library.rack2s.util.SmartEditText;
import com.belnonex.pfu.raku2library.rack2s.util.UIHelper;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class MemoEditorAdapter extends ArrayAdapter<MemoDataContent> implements IMemoEditorListener {

	/**
	 * Receives the task start and finish callbacks forwarded by this adapter; may be null, in
	 * which case they are dropped.
	 */
	private IMemoEditorListener mListener;
	private MemoAccessor mAccessor;
	private MemoData mMemoData;
	private String mMemoId;
	/**
	 * Set by add, splite, remove and text edits, and cleared by onPostExecute when the result has
	 * no "Exception" entry; pause saves only while it is true.
	 */
	private boolean mIsDirty = false;
	private OnExceptionListener mExceptionListener;
	private View.OnClickListener mImageClickListener;
	private View.OnLongClickListener mImageLongClickListener;
	private View.OnClickListener mDeleteListener;
	/**
	 * Holds the thumbnail edge length in pixels from getThumbnailSize and is used as both the
	 * decode and scale width and height.
	 */
	private int mThumbnailScale = 1;
	private int mImageCount;
	/**
	 * Characters still allowed before MAX_TEXT; it starts at MAX_TEXT and drops by the length of
	 * every text segment, and getTextLength and isTextInputable are derived from it.
	 */
	private int mEmptySize = Definition.MemoLine.MAX_TEXT;

	public MemoEditorAdapter(Context context, int textViewResourceId, String ID) {
		super(context, textViewResourceId);
		this.mMemoId = ID;
		mAccessor = MemoAccessor.getInstance(context);
		mThumbnailScale = getThumbnailSize();
	}

	public void setData(MemoData data) {
		mMemoData = validateData(data);
		mMemoId = mMemoData.getMemoId();

		toList(mMemoData);
	}

	public void setAsyncTaskListener(IMemoEditorListener listener) {
		mListener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Listeners are attached only when a row is first inflated and recycled rows keep them, so
		// the image and delete listeners must be set before the list first draws.
		if (convertView == null) {
			convertView = MemoSegmentView.inflate(LayoutInflater
					.from(getContext()));
			MemoSegmentView holder = (MemoSegmentView) convertView.getTag();
			holder.getThumb().setOnClickListener(mImageClickListener);
			holder.getThumb().setOnLongClickListener(mImageLongClickListener);
			holder.getDeleteButton().setOnClickListener(mDeleteListener);
			holder.getInput().setOnTextChangedListener(
					new TextLineChangedListener());
		}

		// Reset on every bind because a recycled view may previously have been the last row, which
		// fills the remaining height.
		resetItemHeight(convertView, position);

		MemoSegmentView holder = (MemoSegmentView) convertView.getTag();
		MemoDataContent item = getItem(position);

		setListItem(holder, item, position);

		return convertView;
	}

	/**
	 * Each item is stored as the view's tag so the click listeners and TextLineChangedListener can
	 * find the segment they act on; a type other than image or text leaves the recycled row
	 * showing its previous content.
	 */
	private synchronized void setListItem(MemoSegmentView holder,
			MemoDataContent item, int position) {
		String type = item.getType();
		if ("image".equalsIgnoreCase(type)) {
			holder.getThumb().setTag(item);
			String cachePath = mAccessor.getFullSizeImagePath(mMemoId,
					item.getValue());

			// The orientation below is read from this converted path too, so the decoded bitmap
			// and its angle come from the same file.
			String cachePath_chg = CommonUtil.chgExtCloseFile(getContext(),
					cachePath);

			Uri cacheUri = Uri.fromFile(new File(cachePath_chg));

			Bitmap thumbnail = UIHelper.decodeUri(getContext(), cacheUri,
					mThumbnailScale, mThumbnailScale);
			// When decoding fails the thumbnail is cleared by setImageBitmap(null), but the layout
			// size and angle keep their values from the row's previous use.
			if (thumbnail != null) {
				thumbnail = UIHelper.ScaleBitmap(thumbnail, mThumbnailScale,
						mThumbnailScale);
				int angle = UIHelper.getOrientation(getContext(), cachePath_chg);
				resetImageLayoutParams(thumbnail, holder.getThumb(), angle);
				holder.getThumb().setAngle(angle);
			}
			holder.getThumb().setImageBitmap(thumbnail);
			holder.getThumbContent().setVisibility(View.VISIBLE);
			holder.getInput().setVisibility(View.GONE);
		} else if ("text".equalsIgnoreCase(type)) {
			holder.getInput().setTag(item);
			holder.getInput().setTextColor(
					getContext().getResources().getColor(R.color.black));
			holder.getInput().setText(item.getValue());
			holder.getThumbContent().setVisibility(View.GONE);
			holder.getInput().setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sizes the image view to the Point RotatableImageView.rotate returns for the bitmap's width,
	 * height and angle; the view must already have layout params.
	 */
	private void resetImageLayoutParams(Bitmap source,
			RotatableImageView imageView, int angle) {
		int sw = source.getWidth();
		int sh = source.getHeight();
		Point p = RotatableImageView.rotate(sw, sh, angle);
		ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		lp.width = p.x;
		lp.height = p.y;
		imageView.setLayoutParams(lp);
	}

	/**
	 * Resets both counters before recounting, replaces null with a new MemoData, and guarantees at
	 * least one segment with text at both ends so images always sit between text rows.
	 */
	private MemoData validateData(MemoData data) {
		mEmptySize = Definition.MemoLine.MAX_TEXT;
		mImageCount = 0;
		if (data == null) {
			data = new MemoData();
		}

		if (data.getContents().isEmpty()) {
			data.getContents().add(createEmptyContent());
		}

		MemoDataContent firstContent = data.getContents().get(0);
		if (!isTextContent(firstContent)) {
			data.getContents().add(0, createEmptyContent());
		}

		int lastContentIndex = data.getContents().size() - 1;
		MemoDataContent lastContent = data.getContents().get(lastContentIndex);
		if (!isTextContent(lastContent)) {
			data.getContents().add(createEmptyContent());
		}

		// Walk backwards: merge adjacent text segments, separate adjacent images with empty text
		List<MemoDataContent> contents = data.getContents();
		int listSize = contents.size();
		String prevType = null;
		// Trace for [text "ab", text "cd", image A, image B, text ""]: image A meets image B, so
		// empty texts go on both sides of A; "cd" then merges into the empty text after it, and
		// "ab" into that. The result is [text "abcd", image A, text "", image B, text ""], with 4
		// characters counted and two images. Inserts happen only at index i or above, so rows not
		// yet visited keep their indexes.
		for (int i = listSize - 1; i >= 0; i--) {
			MemoDataContent cur = contents.get(i);
			boolean currentIsImage = isImageContent(cur);
			boolean currentIsText = isTextContent(cur);
			boolean sameType = cur.getType().equals(prevType);
			if (sameType && currentIsText) {
				MemoDataContent anchor = contents.get(i + 1);
				anchor.setValue(cur.getValue().concat(anchor.getValue()));
				mEmptySize -= String.valueOf(cur.getValue()).length();
				contents.remove(i);
			} else if (sameType && currentIsImage) {
				contents.add(i + 1, createEmptyContent());
				contents.add(i, createEmptyContent());
				prevType = "text";
				mImageCount++;
			} else {
				prevType = cur.getType();
				if (currentIsText)
					mEmptySize -= String.valueOf(cur.getValue()).length();
				else if (currentIsImage)
					mImageCount++;
			}
		}

		return data;
	}

	/**
	 * addAll is used from API 11 on; older platforms add rows one at a time.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void toList(MemoData memoData) {
		clear();
		if (BuildExt.isAboveHoneyComb()) {
			addAll(memoData.getContents());
		} else {
			for (MemoDataContent content : memoData.getContents()) {
				add(content);
			}
		}

		// The memo counts as edited only when it has no text characters and no images.
		mIsDirty = mEmptySize == Definition.MemoLine.MAX_TEXT && mImageCount == 0;
	}

	private void resetItemHeight(View convertView, int position) {
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) convertView
				.getLayoutParams();
		// The last row fills the remaining height so the whole area below the content stays
		// tappable as text; other rows wrap their content.
		int height = isLastItem(position) ? LinearLayout.LayoutParams.FILL_PARENT
				: LinearLayout.LayoutParams.WRAP_CONTENT;
		int width = LinearLayout.LayoutParams.FILL_PARENT;
		if (layoutParams == null) {
			layoutParams = new LinearLayout.LayoutParams(width, height);
		} else {
			layoutParams.width = width;
			layoutParams.height = height;
		}

		convertView.setLayoutParams(layoutParams);
	}

	private boolean isLastItem(int position) {
		return position == getCount() - 1;
	}

	private boolean isTextContent(MemoDataContent content) {
		return content != null && "text".equalsIgnoreCase(content.getType());
	}

	private boolean isImageContent(MemoDataContent content) {
		return content != null && "image".equalsIgnoreCase(content.getType());
	}

	/**
	 * Takes the smaller of the scaled display width and height, so a 1080 by 1920 display gives
	 * 1080 times the ratio, truncated.
	 */
	private int getThumbnailSize() {
		double rate = Definition.MEMO_EDITOR_THUMBNAIL_MAX_RATIO;
		int w = (int) (UIHelper.getDisplayMetrics(getContext()).widthPixels * rate);
		int h = (int) (UIHelper.getDisplayMetrics(getContext()).heightPixels * rate);
		return Math.min(w, h);
	}

	/**
	 * Starts a task only while no data is loaded; without an id a new memo is created, otherwise
	 * the memo is read. This method does not call setData, so the loaded memo reaches the adapter
	 * only when the caller passes the task's "Result" to setData.
	 */
	public void resume() {
		if (mMemoData == null) {
			if (mMemoId == null) {
				new MemoEditorAsyncTask(mAccessor, this).create();
			} else {
				new MemoEditorAsyncTask(mAccessor, this)
						.read(mMemoId);
			}
		}
	}

	/**
	 * Returns true when a task was started. Empty text rows are dropped first, so a memo holding
	 * only empty text ends with no contents and is deleted when deleteIfEmpty is set; otherwise it
	 * is saved only while dirty.
	 */
	public boolean pause(boolean deleteIfEmpty) {
		boolean ret = false;
		if (mMemoData != null) {
			setViewData();
			if (deleteIfEmpty) {
				if (mMemoData.getContents().size() == 0) {
					ret = true;
					new MemoEditorAsyncTask(mAccessor, this)
							.delete(mMemoId);
					return ret;
				}
			}

			if (mIsDirty) {
				ret = true;
				new MemoEditorAsyncTask(mAccessor, this).update(mMemoData);
				return ret;
			}
		}
		return ret;
	}

	/**
	 * The same segment objects are put back into the memo rather than copies, so later edits to a
	 * row also change the memo's contents.
	 */
	private void setViewData() {
		if (mMemoData == null) {
			return;
		}

		mMemoData.getContents().clear();
		for (int i = 0; i < getCount(); i++) {
			MemoDataContent item = getItem(i);
			if (item != null && isTextContent(item) && item.getValue().length() == 0) {
				continue;
			}
			mMemoData.getContents().add(item);
		}
	}

	/**
	 * Joins the memo's folder with the file name after converting it through chgStorageFile in
	 * REPLACE mode.
	 */
	public String getImagePath(String fileName) {
		String path = mAccessor.getMemoFilePath(mMemoId);
		path = CommonUtil.concat(File.separator, path,
				CommonUtil.chgStorageFile(getContext(), fileName, Definition.FileExtChgStatus.REPLACE));
		return path;
	}

	public int getImageCounts() {
		return mImageCount;
	}

	public int getTextLength() {
		return Definition.MemoLine.MAX_TEXT - mEmptySize;
	}

	public boolean isImageAddable() {
		return mImageCount < Definition.MemoLine.MAX_IMAGE;
	}

	public boolean isTextInputable() {
		return mEmptySize > 0;
	}

	public boolean isEdited() {
		return mIsDirty;
	}

	public void setOnImageClickListener(View.OnClickListener listener) {
		mImageClickListener = listener;
	}

	public void setOnImageLongClickListener(View.OnLongClickListener listener) {
		mImageLongClickListener = listener;
	}

	public void setOnDeleteListener(View.OnClickListener listener) {
		mDeleteListener = listener;
	}

	public void setOnExceptionListener(OnExceptionListener listener) {
		mExceptionListener = listener;
	}

	/**
	 * Appends an image at the end, inserting an empty text first when the last row is not text and
	 * always adding an empty text after it, so the list still ends in text. If the image copy
	 * throws, the empty row inserted before it stays.
	 */
	public void add(String imagePath, boolean deleteSrc)
			throws Raku2Exception {
		// Each insert below pre-increments this index, so every new row lands directly after the
		// previous one.
		int position = getCount() - 1;
		MemoDataContent lastContent = getItem(position);
		if (lastContent == null
				|| !"text".equals(lastContent
						.getType())) {
			MemoDataContent emptyContent = createEmptyContent();
			insert(emptyContent, ++position);
		}

		MemoDataContent imageContent = createNewImageContent(imagePath,
				deleteSrc);
		insert(imageContent, ++position);
		MemoDataContent emptyContent = createEmptyContent();
		insert(emptyContent, ++position);
		mIsDirty = true;
		mImageCount++;
	}

	/**
	 * Splits a text row at startIndex around a new image: "hello" at position 2 with startIndex 2
	 * gives "he" at 2, the image at 3 and "llo" at 4. The copy runs first, so if it throws the
	 * list is unchanged; startIndex must lie between 0 and the text's length.
	 */
	public void splite(int position, int startIndex, String imagePath,
			boolean deleteSource) throws Raku2Exception {
		MemoDataContent newImageContent = createNewImageContent(imagePath,
				deleteSource);

		MemoDataContent before = getItem(position);
		String temp = before.getValue();
		String start = temp.substring(0, startIndex);
		String end = temp.substring(startIndex);
		before.setValue(end);

		MemoDataContent addedStartContent = new MemoDataContent();
		addedStartContent.setType("text");
		addedStartContent.setValue(start);
		insert(newImageContent, position);
		insert(addedStartContent, position);
		mIsDirty = true;
		mImageCount++;
	}

	/**
	 * Out-of-range positions are ignored. Removing an image joins the text rows on either side:
	 * ["ab", image, "cd"] becomes ["abcd"]. This relies on images never being first or last; the
	 * inner remove calls are ArrayAdapter's remove by object, not this method.
	 */
	public void remove(int position) {
		if (position < 0 || position >= getCount()) {
			return;
		}

		MemoDataContent deleteContent = getItem(position);
		if (isImageContent(deleteContent)) {
			int next = position + 1;
			int prev = position - 1;
			MemoDataContent prevContent = getItem(prev);
			MemoDataContent nextContent = getItem(next);
			prevContent.setValue(prevContent.getValue()
					+ nextContent.getValue());
			remove(nextContent);
			remove(deleteContent);
		}

		mIsDirty = true;
		mImageCount--;
	}

	private MemoDataContent createEmptyContent() {
		MemoDataContent content = new MemoDataContent();
		content.setType("text");
		content.setValue("");
		return content;
	}

	/**
	 * Copies the image into the memo's storage through the accessor and keeps the returned file
	 * name as the segment value; the accessor's Raku2Exception passes through.
	 */
	private MemoDataContent createNewImageContent(String imagePath,
			boolean deleteSource) throws Raku2Exception {
		String fileName = mAccessor.copyMemoImage(mMemoId, imagePath,
				deleteSource);
		MemoDataContent newContent = new MemoDataContent();
		newContent.setType("image");
		newContent.setValue(fileName);
		return newContent;
	}

	/**
	 * One instance per row; mOldLength is captured in beforeTextChanged and used by the next
	 * onTextChanged to adjust the shared text budget.
	 */
	private class TextLineChangedListener implements
			SmartEditText.OnTextChangedListener {

		private int mOldLength;

		@Override
		public boolean isInputable(View v, CharSequence s, int start,
				int addCount) {
			boolean isInputtable = true;
			Object tag = ((SmartEditText) v).getTag();
			if (tag != null && tag instanceof MemoDataContent) {
				MemoDataContent content = (MemoDataContent) tag;
				if (!content.getValue().equals(s.toString())) {
					// Input is refused only when it grows the text by more than mEmptySize. For
					// example, a delta of 5 with 3 characters left is rejected. Rows without a
					// segment tag refuse all input, and text equal to the stored value is always
					// accepted.
					int delta = addCount - start;
					if (delta <= 0 || mEmptySize >= delta) {
					} else if (delta > 0) {
						isInputtable = false;
					}
				}
			} else {
				isInputtable = false;
			}

			return isInputtable;
		}

		@Override
		public void onTextChanged(View v, CharSequence s, int start,
				int before, int count) {
			Object tag = ((SmartEditText) v).getTag();
			if (tag != null && tag instanceof MemoDataContent) {
				MemoDataContent content = (MemoDataContent) tag;
				if (!content.getValue().equals(s.toString())) {
					content.setValue(s.toString());
					// Typing "abc" into "hello" changes the length from 5 to 8, so the budget
					// falls by 3; deletions raise it.
					mEmptySize += (mOldLength - UIHelper.length(s));
					mIsDirty = true;
				}
			}
		}

		@Override
		public void beforeTextChanged(View v, CharSequence s, int start,
				int count, int after) {
			mOldLength = UIHelper.length(s);
		}

		@Override
		public void afterTextChanged(View v, Editable s) {
		}

		/**
		 * Reports the limit as a MAX_VALUE exception with the max-text message;
		 * setOnExceptionListener must have been called first.
		 */
		@Override
		public void overMaxLimited(View v, int maxValue, int inputLength) {
			Raku2Exception exception = new Raku2Exception(
					Raku2Exception.Raku2Error.MAX_VALUE);
			exception
					.setExtraMessage(getContext().getString(
							R.string.memo_content_w_max_text));
			mExceptionListener.onException(exception);
		}

	}

	public interface OnExceptionListener {
		void onException(Raku2Exception ex);
	}

	@Override
	public void onPreExecute() {
		if (mListener != null) {
			mListener.onPreExecute();
		}
	}

	/**
	 * Any result without an "Exception" entry counts as saved, including reads; result must not be
	 * null.
	 */
	@Override
	public void onPostExecute(Bundle result) {
		if (!result.containsKey("Exception")) {
			if (mIsDirty){
				mIsDirty = false;
			}
		}

		if (mListener != null) {
			mListener.onPostExecute(result);
		}
	}

	/**
	 * Returns the live memo object, so a caller's changes alter the adapter's data.
	 */
	public Serializable getMemoData() {
		return mMemoData;
	}
}
