package com.belnonex.pfu.raku2library.rack2s.util;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.belnonex.pfu.raku2library.rack2s.activity.R;

/**
 * Tricky to position a PopWindow, this is the class wrapper
 *
 */
public class SmartPopupWindow extends PopupWindow implements PopupWindow.OnDismissListener {
	private static final int ANCHOR_POS_X = 0;
	private static final int ANCHOR_POS_Y = 1;

    protected Context mContext;
    protected static final int ANCHOR_GAP = 5;
    private LayoutInflater mInflater;
    private ViewGroup mContainer;
    private View mRoot;
    private OnDismissListener mDismissListener;

    /**
     * The root layout is inflated once here; setContent and getContent reuse its
     * popupMenuContainer for every later show.
     */
    public SmartPopupWindow(Context context){
        super(context);
        this.mContext = context;
        mInflater = LayoutInflater.from(this.mContext);
        setRootViewId(R.layout.smart_popup_window);
    }

    @Override
    public void onDismiss() {
        if(mDismissListener!=null)
        	mDismissListener.onDismiss();
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
    }

    /**
     * The container holds at most one child: any earlier content is removed first, and getContent
     * returns that single child or null.
     */
    public void setContent(View contentView){
		mContainer.removeAllViews();
		mContainer.addView(contentView);
    }

    public View getContent(){
		return mContainer.getChildCount()>0 ? mContainer.getChildAt(0) : null;
    }

    public void show(View parent, int gravity, int x, int y){
        previewShow();

        Point p = UIHelper.getDisplaySize(mContext);
        // This overload measures against the screen minus 10 px each way; the anchored show below
        // uses the full screen size.
        int screenWidth  = p.x - 10; //Preset Margin
        int screenHeight = p.y - 10;

        //Measure the size so it fits within the screen
        measureRoot(screenWidth, screenHeight);
        super.showAtLocation(parent, gravity, x, y);
    }

    public void show(View relativeView){
        previewShow();

        Point p = UIHelper.getDisplaySize(mContext);
        int screenWidth  = p.x;
        int screenHeight = p.y;

        //Measure the size so it fits within the screen
        measureRoot(screenWidth, screenHeight);

        int rootWidth  = mRoot.getMeasuredWidth();
        int rootHeight = mRoot.getMeasuredHeight();
        int[] location = new int[2];
        relativeView.getLocationOnScreen(location);
        //Get the desired X offset
        int x = location[ANCHOR_POS_X] + relativeView.getWidth()/2;
        x = getOffsetX(x, rootWidth, screenWidth);
        //Get the desired Y offset
        int y = getOffsetY(location[ANCHOR_POS_Y], relativeView.getHeight(), rootHeight, screenHeight);

        showAtLocation(relativeView, Gravity.NO_GRAVITY, x, y);
    }

    /**
     * Readjust the window size so it is whole seen
     */
    private void measureRoot(int screenWidth, int screenHeight){
        //Measure expect size
        mRoot.measure(0, 0);

        //Get expect size
        int rootWidth  = mRoot.getMeasuredWidth();
        int rootHeight = mRoot.getMeasuredHeight();

        //Readjust the expect size to max screen size
        if (rootWidth > screenWidth){
            rootWidth = screenWidth;
        }
        if (rootHeight > screenHeight){
            rootHeight = screenHeight;
        }

        //Re-Measure to final size
        mRoot.measure(View.MeasureSpec.makeMeasureSpec(rootWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(rootHeight, View.MeasureSpec.AT_MOST));
    }

    private void setRootViewId(int layoutId){
        // Inflated with no parent, so the layout params are set explicitly before the view is
        // measured.
        mRoot = mInflater.inflate(layoutId, null);
		//Measure the content view first
        mRoot.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mContainer = (ViewGroup) mRoot.findViewById(R.id.popupMenuContainer);

        //This is the tricky, connect the root view with the popup window
        setContentView(mRoot);
    }

    /**
     * Preview before display
     */
    private void previewShow(){
        // Both show methods call this first, so size, touch and focus settings are applied again
        // before each measure and display.
        mRoot.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setWidth(LayoutParams.WRAP_CONTENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setTouchable(true);
        setFocusable(true);
        // With focusable and outside touch both set, touching outside the popup dismisses it.
        setOutsideTouchable(true);
        setContentView(mRoot);
    }

    /**
     * Get the desired X offset, if not fit then readjust
     */
    private int getOffsetX(int anchorCenterX, int rootWidth, int screenWidth){
        // Example: centre 100 and width 300 give 100-150=-50, which is not above 5, so x stays 5.
        // Centre 700, width 300, screen 720 give 850>715, so x=720-5-300=415. The right-edge check
        // runs last and wins when both apply.
        int offsetX = ANCHOR_GAP;
        if ((anchorCenterX - rootWidth/2) > ANCHOR_GAP){
            offsetX = anchorCenterX - rootWidth/2;
        }
        if ((anchorCenterX + rootWidth/2) > (screenWidth - ANCHOR_GAP)){
           offsetX = screenWidth - ANCHOR_GAP - rootWidth;
        }
        return offsetX;
    }

    /**
     * Get the desired Y offset, if not fit then readjust
     */
    private int getOffsetY(int posY, int anchorHeight, int rootHeight, int screenHeight){
        // The height is limited to the larger of the two candidate spaces and never exceeds the
        // measured root height.
        int expectHeight = Math.max(posY - ANCHOR_GAP, screenHeight - ANCHOR_GAP - posY - anchorHeight);
        if(expectHeight> rootHeight){
        	expectHeight = rootHeight;
        }

        //Re-measure the root if the height does not fit the available space
        if (expectHeight != rootHeight){
            measureRoot(mRoot.getMeasuredWidth(), expectHeight);
        }
        // The same comparison picks the side. Above places the popup's bottom at the anchor's top,
        // using the height after any re-measure. Otherwise the popup's top is at the anchor's
        // bottom.
        return posY - ANCHOR_GAP > screenHeight - ANCHOR_GAP - posY - anchorHeight ? (posY - mRoot.getMeasuredHeight()) : (posY + anchorHeight);
    }
}
