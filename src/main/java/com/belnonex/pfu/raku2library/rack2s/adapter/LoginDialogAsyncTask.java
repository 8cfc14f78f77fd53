/*
 * Checks a password for a binder in the background and reports the outcome through two optional
 * listeners. A caller sets the listeners, then calls login, which stores the binder id and
 * password and starts the task. The pre listener runs on the UI thread first and the check runs
 * off it. The post listener then gets the result together with the error message chosen during the
 * check.
 */
package com.belnonex.pfu.raku2library.rack2s.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;

import com.belnonex.pfu.raku2library.rack2s.accessor.CabinetAccessor;
import com.belnonex.pfu.raku2library.rack2s.activity.R;

public class LoginDialogAsyncTask extends AsyncTask<Void, Integer, Boolean> {

    public interface OnPreExecuteListener {
        void preExecute();
    }

    public interface OnPostExecuteListener {
        void postExecute(boolean isSuccess, String message);
    }

    /**
     * Reset to an empty string by login, so a successful check reports that instead of a stale
     * message.
     */
    private String mErrorMessage;
    private String mPassword;
    private String mBinderId;
    private Resources mResources;
    private CabinetAccessor mAccessor;
    private OnPreExecuteListener mPreListener;
    private OnPostExecuteListener mPostListener;

    public LoginDialogAsyncTask(Context context) {
        mResources = context.getResources();
        mAccessor = CabinetAccessor.getInstance(context);
    }

    public void setOnPreExecuteListener(OnPreExecuteListener listener) {
        mPreListener = listener;
    }

    public void setOnPostExecuteListener(OnPostExecuteListener listener) {
        mPostListener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mPreListener != null) {
            mPreListener.preExecute();
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // パスワードチェック
        if (mPassword == null || mPassword.length() == 0) {
            mErrorMessage = mResources.getString(R.string.NoPasswordMsg);
            return false;
        }
        else if (!mAccessor.isCorrectPassword(mBinderId, mPassword)) {
            mErrorMessage = mResources.getString(R.string.IncorrectPasswordMsg);
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (mPostListener != null) {
            mPostListener.postExecute(result, mErrorMessage);
        }
    }

    public void login(String binderId, String password) {
        mPassword = password;
        mBinderId = binderId;
        mErrorMessage = "";
        // An AsyncTask instance can execute only once, so each login attempt needs a new instance.
        this.execute();
    }
}
