package com.belnonex.pfu.raku2library.rack2s.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.belnonex.pfu.raku2library.rack2s.adapter.AbstractArrayAdapter;
import com.belnonex.pfu.raku2library.rack2s.bean.SmartAsyncTaskArgs;
import com.belnonex.pfu.raku2library.rack2s.common.Raku2Exception;
import com.belnonex.pfu.raku2library.rack2s.definition.AsyncTaskAction;
import com.belnonex.pfu.raku2library.rack2s.definition.ISmartListActionModeListener;
import com.belnonex.pfu.raku2library.rack2s.definition.ISmartListAsyncTaskListener;
import com.belnonex.pfu.raku2library.rack2s.definition.ListType;
import com.belnonex.pfu.raku2library.rack2s.util.BuildExt;
import com.belnonex.pfu.raku2library.rack2s.util.CommonUtil;
import com.belnonex.pfu.raku2library.rack2s.util.ListFragment;
import com.belnonex.pfu.raku2library.rack2s.util.UIHelper;

/**
 * The base ListFragment which implements click, checked and gesture control,
 * as well as more about popup list option menu.
 * 
 */

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public abstract class AbstractListFragment extends ListFragment implements
        ISmartListActionModeListener, ISmartListAsyncTaskListener {

    /** Key for the index argument */
    public static final String ARGS_INDEX = "args_index";

    /**
     * Constant to indicate a header view that occupies a section of the ListView or GridView.
     */
    public static final int VIEW_HEADER = -1;

    /**
     * Constant to indicate a footer view that occupies a section of the ListView or GridView.
     */
    public static final int VIEW_FOOTER = -2;

    
    /** Callback listener for ActionMode */
    private ISmartListActionModeListener mActionModeListener;

    /** List adapter */
    private AbstractArrayAdapter mAdapter;

    /** List sorting mode */
    protected int mListSortMode = 0;

    /** Alert Box that can be used over the all lifetime. */
    protected AlertDialog mAlertDialog;

    /** Currently ActionMode object from ListView customized callback */
    private ActionMode mActionMode;

    /** Boolean flag that triggered when click callback occur before popup ActionMode */
    private boolean mOnPrepareActionMode;

    /** Boolean flag that indicate whether to enable ActionMode */
    private boolean mIsActionMode;

    //-------------------------------------------------------------------------
    // Override superclass methods
    //-------------------------------------------------------------------------

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // List item popup ActionMode event listener
        mActionModeListener = this;
        // onDetach always clears the dialog, so each attach builds it for its own activity.
        if (mAlertDialog == null) {
            mAlertDialog = UIHelper.alertDialog(activity, R.string.OKAnswer, "");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The dialog belongs to the activity that is going; a retained fragment gets a new one
        // at its next attach.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
        mAlertDialog = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hide the home-as-up indicator
        BuildExt.setDisplayHomeAsUpEnabled(getActivity(), false);

    }

    @Override
    public void onActivityCreated(Bundle savedInstance) {
        super.onActivityCreated(savedInstance);
        // Create list adapter at the first time. Use abstract method
        // getListType() to create adapter type
        if (mAdapter == null) {
            // The adapter outlives the view, so it is created and wired to its listeners only on
            // the first call.
            mAdapter = AbstractArrayAdapter.newInstance(getActivity(), getListType());
            mAdapter.setAsyncTaskListener(this);
            mAdapter.setActionModeListener(this);
        }

        // set list header if the subclass provides one
        if (getListHeader() != null) {
        	// The header is added before setListAdapter below, which older list views require.
        	getListView().setHeaderDividersEnabled(true);
        	getListView().addHeaderView(getListHeader());
        }

        setListAdapter(mAdapter);
        setHasOptionsMenu(true);

        // Attach choice mode and click listeners to the list view
        setMultiChoiceModeListener();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter outlives this view, so its selection mode is reset here before it is
        // detached.
        if (isActionMode()) {
            mAdapter.switchActionMode(false);
        }
        // Clear list adapter life cycle
        setListAdapter(null);
    }

    /**
     * Refreshes the list in the background with the current sort mode
     */
    protected void notifyDataSetChanged() {
        // No refresh runs while detached or while an error message is on screen. The sort mode is
        // passed as the only parameter.
        if (!isDetached() && mAlertDialog != null && !mAlertDialog.isShowing()) {
            mAdapter.execute(new SmartAsyncTaskArgs<Integer>(AsyncTaskAction.Refresh,
                    new Integer[]{Integer.valueOf(mListSortMode)}));
        }
    }

    /**
     * Returns the list header view, or null for none.
     *
     * @return
     */
    protected View getListHeader() {
        return null;
    }

    protected String getCustomInfo() {
        return null;
    }

    /**
     * determine if hit header view
     *
     * @param position ListView position, counting header views
     * @return
     */
    public boolean isHitHeader(int position) {
        // List positions count headers first. With one header, position 0 is the header and
        // position 1 is adapter item 0.
        int headerCount =  getListView().getHeaderViewsCount();
        if (headerCount > 0 && position < headerCount) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        onPrepareActionMenu(menu);
    }

    @Override
    public void onItemCheckedStateChanged(int position, boolean checked) {
        Menu menu = getActionModeMenu();
        if (menu != null) {
            onPrepareActionMenu(menu);
        }
    }

    public AbstractArrayAdapter getSmartAdapter() {
        return mAdapter;
    }

    @Override
    public boolean toggleItemSelection(int position) {

        boolean toggle = false;
        if (mAdapter != null) {

            // The list view is addressed by the raw position and the adapter by the shifted one.
            // With 2 headers, list position 5 is adapter index 3.
            int orgPosition = position;
            if (!isHitHeader(orgPosition)) {
                position = orgPosition - getListView().getHeaderViewsCount();

                // true: select; false: unselect
                toggle = !mAdapter.isSelected(mAdapter.getItem(position));

                mAdapter.setSelection(position, toggle);

                // The list is only touched when its checked state disagrees with the adapter. In
                // modal mode, setItemChecked also reports back to the choice listener.
                if (getListView().isItemChecked(orgPosition) != toggle) {
                    getListView().setItemChecked(orgPosition, toggle);
                }

                // The listener receives the adapter index, not the list position.
                mActionModeListener.onItemCheckedStateChanged(position, toggle);


                // Change title ActionMode
                String titleFormat = getResources().getString(R.string.format_selected);
                String title = String.format(titleFormat, mAdapter.getSelectedItemsCount());

                setActionModeTitle(title);

            }
        }
        return toggle;
    }

    @Override
    public int getSelectedItemCount() {
        // Returns -1 when there is no adapter. Callers treat any value <= 0 as nothing selected.
        return mAdapter == null ? -1 : mAdapter.getSelectedItemsCount();
    }

    @Override
    public void onPreExecute() {
        getActivity().setProgressBarIndeterminateVisibility(true);
    }

    /**
     * Hook for subclasses; does nothing by default
     */
    @Override
    public void onExecuted(SmartAsyncTaskArgs args) {
    }

    /**
     * Hook for subclasses; does nothing by default
     */
    @Override
    public void onProgressUpdate(Object value) {
    }

    /**
     * Shows any error, updates the adapter and refreshes the action bar
     */
    @Override
    public void onPostExecute(SmartAsyncTaskArgs args) {
        if (isAdded()) {
            // The background task stores any error under "Exception"; null means it succeeded.
            Raku2Exception re = (Raku2Exception) args.getBundle().getSerializable("Exception");

            // The adapter is left unchanged only when a message was actually shown. An error with
            // no readable message still updates it.
            if (!showConfirmMessage(re)) {
                mAdapter.update(args.getAction(), args.getParams());
            }

            // Finish action mode when nothing is selected
            if (getSelectedItemCount() <= 0) {
                finishActionMode();
            }

            BuildExt.setCustomInfo(getActivity(), getCustomInfo());
            BuildExt.invalidateOptionsMenu(getActivity());

            getActivity().setProgressBarIndeterminateVisibility(false);
        }
    }

    private boolean showConfirmMessage(Raku2Exception exception) {
        boolean phase = false;
        if (exception != null) {
            String message = null;
            // An extra message takes precedence over the text mapped from the error code.
            if (exception.getsetExtraMessage() != null) {
                message = exception.getsetExtraMessage();
            } else {
                message = getMessageFromCode(exception.getErrorCode());
            }

            // Null or blank text shows nothing and returns false, so the caller goes on to update
            // the adapter.
            if (message != null && message.trim().length() != 0) {
                mAlertDialog.setMessage(message);
                mAlertDialog.show();
                phase = true;
            }
        }
        return phase;
    }

    private String getMessageFromCode(Raku2Exception.Raku2Error errorCode) {
        String message = null;
        // Only the two size errors have a message. Every other code yields null, so no dialog
        // appears.
        switch (errorCode) {
        case DB_EXCEEDED_MAX_SIZE:
        case EXCEEDED_MAX_SIZE:
            message = getString(R.string.ExecuteDuringDiskFull);
            break;
        default:
            break;
        }
        return message;
    }

    //-------------------------------------------------------------------------
    //ActionMode/ListView
    //Choice mode setting compatible with Pre 3.0 and Post 3.0
    //-------------------------------------------------------------------------

    /** Set MultiChoiceModeListener for ListView by version */
    public void setMultiChoiceModeListener() {
        getListView().setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        // From HoneyComb on, the list view starts action mode itself through the callback. Earlier
        // versions emulate this with a long click.
        if (BuildExt.isAboveHoneyComb()) {
            getListView().setMultiChoiceModeListener(new MultiChoiceModeCallback());
        } else {
            getListView().setOnItemLongClickListener(new ItemLongClickListener());
        }

        getListView().setOnItemClickListener(new ItemClickListener());
        getListView().setOnKeyListener(new BackKeyListener());
    }

    protected void switchActionMode() {
        if (!isActionMode()) {
            startActionMode();
        } else {
            finishActionMode();
        }
    }

    @Override
    public void startActionMode() {
        if (!isActionMode()) {
            // Below HoneyComb there is no ActionMode object, and only mIsActionMode records the
            // state.
            if (BuildExt.isAboveHoneyComb()) {
                mActionMode = getListView().startActionMode(new MultiChoiceModeCallback());
            }
            mIsActionMode = true;
            mAdapter.switchActionMode(true);
        }
    }

    @Override
    public void finishActionMode() {
        if (isActionMode()) {
            // Finishing also runs onDestroyActionMode, which resets the adapter and clears the
            // field as well.
            if (mActionMode != null) {
                mActionMode.finish();
                // Set null to indicate there is no current ActionMode
                mActionMode = null;
                // Restore the regular options menu
                BuildExt.invalidateOptionsMenu(getActivity());
            }
            mIsActionMode = false;
            mAdapter.switchActionMode(false);
        }
    }

    @Override
    public boolean isActionMode() {
        // The source of truth depends on the version. From HoneyComb on, only a live ActionMode
        // counts, so mIsActionMode is ignored there.
        return BuildExt.isAboveHoneyComb() ? mActionMode != null : mIsActionMode;
    }

    public Menu getActionModeMenu() {
        // Always null below HoneyComb, so selection changes there never refresh an action menu.
        return BuildExt.isAboveHoneyComb() && isActionMode() ? mActionMode.getMenu() : null;
    }

    /**
     * Set to ActionMode title
     * @param title
     */
    private void setActionModeTitle(CharSequence title) {
        if (BuildExt.isAboveHoneyComb() && mActionMode != null) {
            mActionMode.setTitle(title);
        }
    }
    
    //-------------------------------------------------------------------------
    // Customized event callback
    //-------------------------------------------------------------------------

    /** ListView item click event callback with differentiating ActionMode or normal mode */
    private final class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Skip the click that follows the long click starting action mode,
            // then reset the flag so the next click is handled
            if (mOnPrepareActionMode) {
                // Only one click is swallowed per long click.
                mOnPrepareActionMode = false;
            } else if (isActionMode()) {
                // The position counts header views; toggleItemSelection converts it
                toggleItemSelection(position);

                // Quit action mode with selected count < 1 when click normally
                if (getSelectedItemCount() <= 0) {
                    finishActionMode();
                }
            } else {
                mActionModeListener.onItemClick(parent, view, position, id);
            }
        }
    }

    /** ListView item long click listener only for versions before HoneyComb */
    private final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (!isActionMode()) {
                toggleItemSelection(position);
                startActionMode();
                // Set after startActionMode, so the click delivered after this long press is
                // ignored rather than toggling the item back.
                mOnPrepareActionMode = true;
            }
            // Returning false leaves the long press unconsumed.
            return false;
        }
    }

    /**
     *  Finishes action mode on the back key
     */
    private final class BackKeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean phase = false;
            // The listener fires on both key down and key up. The first event ends action mode,
            // and later ones are no longer consumed and pass through.
            if (keyCode == KeyEvent.KEYCODE_BACK && isActionMode()) {
                finishActionMode();
                phase = true;
            }
            return phase;
        }
    }

    /** Above version 3.0, Triggered when selection action occur on customized ActionMode */
    private final class MultiChoiceModeCallback implements AbsListView.MultiChoiceModeListener {

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Storing the mode here makes isActionMode true even when the list view started action
            // mode on its own.
            mActionMode = mode;
            mAdapter.switchActionMode(true);
            return mActionModeListener.onPrepareActionMenu(menu);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void onDestroyActionMode(ActionMode mode) {
            // Leave action mode in the adapter
            mAdapter.switchActionMode(false);
            // Set null to indicate there is no current ActionMode
            mActionMode = null;
            BuildExt.invalidateOptionsMenu(getActivity());
        }

        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            boolean phase = mActionModeListener.onCreateActionMenu(inflater, menu);
            // On Lollipop MR1 and later, prepare the menu right away
            if (BuildExt.isAboveLolliPop_MR1()) {
                // Preparing right away sets mActionMode and the adapter state as soon as the mode
                // is created.
                onPrepareActionMode(mode, menu);
            }
            return phase;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return mActionModeListener.onActionItemClicked(item);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id,
                boolean checked) {

            // Keep the adapter selection and the action mode title in step with the list
            toggleItemSelection(position);

            // Quit action mode with selected count < 1 when checked state changed in ActionMode
            if (getSelectedItemCount() <= 0) {
                // Unchecking the last item ends action mode.
                finishActionMode();
            }
        }
    }

    /*
     *  Asks for confirmation, then removes the selected items
     */
    protected void deleteSelected() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The selection is read when the user confirms, not when the dialog opens.
                getSmartAdapter().removeAll(getSmartAdapter().getSelectedItems());
            }
        };
        showConfirmDialog(
            this.getString(R.string.list_i_confirm_delete), listener);
    }

    protected void showConfirmDialog(String msg,
            DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.Delete, listener);
        // A null listener only dismisses the dialog and deletes nothing.
        builder.setNegativeButton(R.string.CancelAnswer, null);
        builder.show();
    }


    //-------------------------------------------------------------------------
    // Abstract method and constant
    //-------------------------------------------------------------------------

    /** List type used to create the adapter */
    public abstract ListType getListType();

    protected boolean checkAvailableSpace(Context context, boolean isShowMsg) {
        if (CommonUtil.isAvailableSpace(getActivity())) {
            return true;
        } else {
            if (isShowMsg) {
                // Reuses the shared dialog, replacing any message it held.
                mAlertDialog.setMessage(getString(R.string.ExecuteDuringDiskFull));
                mAlertDialog.show();
            }
            return false;
        }
    }
}
