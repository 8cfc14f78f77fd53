/*
 * Tracks the current and last page of a sequence as 0-based positions, with 1-based page getters,
 * for single-page or two-page spread display and an optional reversed page order. setInit or
 * setEndPage sets the range. next, previous and jumpPos/jumpPage move the current position, and a
 * successful move records the position it left in mPrevPos, which IsMovedRightToLeft compares with
 * the new one. Only the current position is atomic: next and previous update it with
 * compare-and-set retries, while the other fields are plain.
 */
package com.belnonex.pfu.raku2library.rack2s.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * ページ番号・位置管理クラス
 */
public class PageNumberMan {


	// *** variables ***

	/** 無効を表す int 値 */
	public final int INVALID = -1;

	/** 現在位置 */
	private final AtomicInteger mCurPos;

	/** 最終位置 */
	private int mEndPos;

	/** ページ送り数 */
	private int mPageFeed;

	/** 逆方向か否か */
	private boolean mIsReverse;

	/** 直前の位置 */
	private int mPrevPos;

	
	// *** constract ***
	
	public PageNumberMan() {
		// Every position starts as INVALID (-1) until setInit or setEndPage gives a page count; a
		// feed of 1 means single-page display.
		mCurPos = new AtomicInteger(INVALID);
		mEndPos = INVALID;
		mPageFeed = 1;
		mIsReverse = false;
		mPrevPos = INVALID;
	}


	/**
	 * パック情報の初期化
	 * 
	 * @param pageNum
	 *            ページ数
	 */
	public void setInit(int pageNum, boolean isWide, boolean isReverse) {
		mPrevPos = INVALID;
		mIsReverse = isReverse;
		mPageFeed = isWide ? 2 : 1;
		// A count of zero or less leaves no valid position; otherwise positions run 0..pageNum-1,
		// so 10 pages give 0..9, starting at 0.
		if (pageNum <= 0) {
			mCurPos.set(INVALID);
			mEndPos = INVALID;
		} else {
			mCurPos.set(0);
			mEndPos = pageNum - 1;
		}
	}

	/**
	 * 最終ページを変更する。<br>
	 * ※表示中ページは範囲外にならない様に最終ページに吸着する
	 */
	public void setEndPage(int page) {
		// Converts the 1-based count to a last position, then clamps the current position into
		// 0..end; with page <= 0 end is -1, so the current position also becomes -1.
		int end = page <= 0 ? -1 : page - 1;
		mEndPos = end;

		int curPos = mCurPos.get();
		if (curPos == INVALID) {
			curPos = 0;
		}
		if (curPos > end) {
			curPos = end;
		}
		mPrevPos = mCurPos.getAndSet(curPos);
	}

	public void setIsWide(boolean isWide) {
		if (isWide) {
			mPageFeed = 2;
			// In spread mode the current position snaps to the start of its spread; turning
			// spreads off keeps the position as is.
			int pos = adjustWidePage(mCurPos.get());
			mPrevPos = mCurPos.getAndSet(pos);
		} else {
			mPageFeed = 1;
		}
	}
	
	public void setIsReverse(boolean isReverse) {
		mIsReverse = isReverse;
	}

	public int getEndPos() {
		return mEndPos;
	}

	public int getEndPage() {
		return mEndPos != -1 ? mEndPos + 1 : -1;
	}

	public int getCurPos() {
		return mCurPos.get();
	}

	public int getCurPage() {
		int curPage = mCurPos.get();
		return curPage != -1 ? curPage + 1 : -1;
	}

	public int getPageFeed() {
		return mPageFeed;
	}

	public boolean IsWide() {
		return mPageFeed == 2;
	}

	public boolean IsReverse() {
		return mIsReverse;
	}

	public boolean IsEnd() {
		// Also true when both positions are INVALID, that is, when no pages are set.
		return mEndPos == mCurPos.get();
	}

	public boolean IsMovedRightToLeft() {
		boolean isRtoL = true;
		// An unchanged position yields true in both modes; reversal only flips which comparison
		// yields false.
		if(mIsReverse) {
			isRtoL = mPrevPos < mCurPos.get()? false : true;
		} else {
			isRtoL = mPrevPos > mCurPos.get()? false : true;
		}
		return isRtoL;
	}
	
	/**
	 * 現在の左ページ位置を取得する。<br>
	 * ※表示ページが存在しない場合は -1 が返る
	 */
	public int getCurLeftPos() {
		int result;
		if (mPageFeed == 1) {
			result = mCurPos.get();
		} else {
			// In spread mode position 0 stands alone, and each later spread starts at an odd
			// position and includes the next one. Without reversal, the lone position 0 is on the
			// right, so left is -1. With reversal, a spread starting at the last position has no
			// second page, so its left is -1. With end 4 and current 3, left is 3 and right is 4;
			// reversed, left is 4 and right is 3.
			int curPos = mCurPos.get();
			if (mIsReverse) {
				if (curPos > 0) {
					result = curPos == mEndPos ? -1 : curPos + 1;
				} else {
					result = curPos;
				}
			} else {
				result = curPos <= 0 ? -1 : curPos;
			}
		}
		return result;
	}

	/**
	 * 現在の左ページ番号を取得する。<br>
	 * ※表示ページが存在しない場合は -1 が返る
	 */
	public int getCurLeftPage() {
		int curPage = getCurLeftPos();
		return curPage != -1 ? curPage + 1 : -1;
	}

	/**
	 * 現在の右ページ位置を取得する。<br>
	 * ※表示ページが存在しない場合は -1 が返る
	 */
	public int getCurRightPos() {
		int result;
		if (mPageFeed == 1) {
			result = mCurPos.get();
		} else {
			// Mirrors getCurLeftPos: reversal swaps which side gets the lone position 0 and which
			// gets the second page of a spread.
			int curPos = mCurPos.get();
			if (mIsReverse) {
				result = curPos <= 0 ? -1 : curPos;
			} else {
				if (curPos > 0) {
					result = curPos == mEndPos ? -1 : curPos + 1;
				} else {
					result = curPos;
				}
			}
		}
		return result;
	}

	/**
	 * 現在の右ページ番号を取得する。<br>
	 * ※表示ページが存在しない場合は -1 が返る
	 */
	public int getCurRightPage() {
		int curPage = getCurRightPos();
		return curPage != -1 ? curPage + 1 : -1;
	}
	
	/**
	 * 次ページ (を表す値) に移動する。<br>
	 * ※見開き時はページ送り数分だけ進む。
	 */
	public boolean next() {
		boolean result;
		int oldPos;
		int newPos;
		// The end is read once; only the current position is retried when another thread changed
		// it between get and compare-and-set.
		int endPos = mEndPos;
		do {
			oldPos = mCurPos.get();
			// Stops at the end, or in spread mode when the current spread already holds the last
			// position, such as position 3 with end 4.
			if (oldPos >= endPos || (mPageFeed == 2 && oldPos > 0 && oldPos + 1 >= endPos)) {
				result = false;
				return result;
			}
	
			// ページ補正
			if (oldPos == 0) {
				// From 0 only one step is taken because spreads start at odd positions; in spread
				// mode with end 4 the stops are 0, 1, 3.
				newPos = oldPos + 1;
			} else {
				newPos = oldPos + mPageFeed;
			}
			if (newPos > endPos) {
				newPos = endPos;
			}
		} while (!mCurPos.compareAndSet(oldPos, newPos));
		
		// mPrevPos is written after the compare-and-set, not atomically with it.
		mPrevPos = oldPos;
		
		result = true;
		return result;
	}

	/**
	 * 前ページ (を表す値) に移動する。<br>
	 * ※見開き時はページ送り数分だけ戻る。
	 */
	public boolean previous() {
		boolean result;
		int oldPos;
		int newPos;
		do {
			oldPos = mCurPos.get();
			// Fails at position 0 and while no pages are set (-1).
			if (oldPos <= 0) {
				result = false;
				return result;
			}
			
			// ページ補正
			newPos = oldPos - mPageFeed;
			// In spread mode, stepping back from 1 gives -1, which is clamped to the lone position
			// 0; from 3 it gives 1.
			if (newPos < 0) {
				newPos = 0;
			}
		} while (!mCurPos.compareAndSet(oldPos, newPos));
		
		mPrevPos = oldPos;
		
		result = true;
		return result;
	}

	/**
	 * ページでページ (を表す値) に移動する。<br>
	 * ※見開き時は、見開きの先頭位置に補正する。
	 */
	public boolean jumpPage(int page) {
		return jumpPos(page - 1);
	}

	/**
	 * 位置でページ (を表す値) に移動する。<br>
	 * ※見開き時は、見開きの先頭位置に補正する。
	 */
	public boolean jumpPos(int pos) {
		// Clamps into 0..end, giving -1 when no pages are set, then snaps to a spread start.
		// Returns false and leaves mPrevPos alone when nothing changes.
		int newPos = pos;
		if (newPos < 0) {
			newPos = 0;
		}
		if (newPos > mEndPos) {
			newPos = mEndPos;
		}
		if (mPageFeed == 2) {
			newPos = adjustWidePage(newPos);
		}
		
		int oldPos = mCurPos.getAndSet(newPos);
		boolean result;
		if (newPos == oldPos) {
			result = false;
		} else {
			mPrevPos = oldPos;
			result = true;
		}
		
		return result;
	}

	/**
	 * 移動先位置を算出する。
	 */
	public int assumptionPos(int pos) {
		// Same clamping and snapping as jumpPos, without moving.
		int newPos = pos;

		if (newPos < 0) {
			newPos = 0;
		}
		if (newPos > mEndPos) {
			newPos = mEndPos;
		}
		if (mPageFeed == 2) {
			newPos = adjustWidePage(newPos);
		}
		return newPos;
	}

	/**
	 * 見開き時のページ補正を行う。<br>
	 * （2 以上の位置は奇数位置に落とす）
	 */
	private int adjustWidePage(int pos) {
		int newPos = pos;
		// Positions 0 and 1 stay; others drop to the odd position at or below them: 2 becomes 3,
		// then 2 after clearing the low bit, then 1; 4 gives 3; 3 stays 3.
		if (newPos >= 2) {
			newPos += 1;
			newPos = ((newPos >> 1) << 1) - 1;
		}
		return newPos;
	}
}
