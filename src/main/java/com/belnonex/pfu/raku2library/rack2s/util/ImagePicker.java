/*
 * Lets the user pick an image from the camera or the gallery, then resolves the chosen image to a
 * file path off the UI thread. openCamera and openGallery start the picker activity through the
 * fragment if there is one, else through the activity, and use the action constant as the request
 * code. The host forwards the returned Intent to onActivityResult. That call reads the action
 * stored by the last open call on this same instance, so each open call must be paired with its
 * result on one picker. The path, or the failure, reaches the listener in a Bundle under the
 * IMAGE_PICKER_* keys.
 */
package com.belnonex.pfu.raku2library.rack2s.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.belnonex.pfu.raku2library.rack2s.common.Raku2Exception;

import java.io.File;

public class ImagePicker {
	// ***********************************************************
	// ■Constant
	// ***********************************************************

	public interface ImagePickerListener {
		/**
		 * Called on the UI thread before the background lookup starts, so callers can show
		 * progress.
		 */
		void onPreExecute();
		/**
		 * Receives the Bundle on the UI thread. Check IMAGE_PICKER_EXCEPTION first, because a
		 * failed gallery lookup adds neither the action nor the path.
		 */
		void onResult(Bundle result);
	}

	// アクションを示す定数　カメラ
	public static final int ACTION_VIA_CAMERA = 0;
	// アクションを示す定数　ギャラリ
	public static final int ACTION_VIA_GALLERY = 1;
	// アクションが入っているExtra 
	public static final String IMAGE_PICKER_ACTION = "com.belnonex.pfu.raku2library.rack2s.util.ImagePicker.Action";
	// 実際の結果が入っているExtra
	public static final String IMAGE_PICKER_RESULT = "com.belnonex.pfu.raku2library.rack2s.util.ImagePicker.Result";
	// 例外が入っているExtra
	public static final String IMAGE_PICKER_EXCEPTION = "com.belnonex.pfu.raku2library.rack2s.util.ImagePicker.Exception";
	// ***********************************************************
	// ■Field
	// ***********************************************************
	private Activity mActivity;
	private Fragment mFragment;
	private File mSaveTo;
	/**
	 * Holds the last requested action. It is also the request code, and it decides how the next
	 * onActivityResult is read.
	 */
	private int mSource;
	// ***********************************************************
	// ■Public Method
	// ***********************************************************
	public ImagePicker(Activity activity){
		this.mActivity = activity;
	}

    public ImagePicker(Fragment fragment) {
        this.mFragment = fragment;
        // The host activity is taken from the fragment now and used later to resolve gallery URIs.
        this.mActivity = fragment.getActivity();
    }

	public void openCamera(String saveTo){
		mSource = ACTION_VIA_CAMERA;
		mSaveTo = new File(saveTo);
		// The folders are created first so the camera app can write the file there; saveTo must
		// include a parent directory.
		new File(mSaveTo.getParent()).mkdirs();
		Intent getImageFromIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    	// The camera app writes the image to this file, so the camera result is read from mSaveTo
    	// and not from the returned Intent.
    	getImageFromIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mSaveTo));
    	// Starting through the fragment sends the result to the fragment's onActivityResult;
    	// without a fragment the activity receives it.
    	if (mFragment != null) {
    	    mFragment.startActivityForResult(getImageFromIntent, mSource);
    	} else {
    	    mActivity.startActivityForResult(getImageFromIntent, mSource);
    	}
	}
	public void openGallery(){
		mSource = ACTION_VIA_GALLERY;
		Intent getImageFromIntent = new Intent(Intent.ACTION_PICK);
    	getImageFromIntent.setType("image/*");
    	if (mFragment != null) {
            mFragment.startActivityForResult(getImageFromIntent, mSource);
        } else {
            mActivity.startActivityForResult(getImageFromIntent, mSource);
        }
	}
	/**
	 * Pass the Intent from the host's onActivityResult here. The lookup runs on a background
	 * thread and the listener is called when it finishes.
	 */
	public void onActivityResult(Intent data, ImagePickerListener listener) {
		new ImagePickerAsyncTask(data, listener).execute();
	}

	// ***********************************************************
	// ■Inner Class
	// ***********************************************************
    private class ImagePickerAsyncTask extends AsyncTask<Void, Integer, Bundle>{
        private ImagePickerListener mListener;
        private Intent mData;

        public ImagePickerAsyncTask(Intent data, ImagePickerListener listener){
            this.mListener = listener;
            this.mData = data;
        }
        
        @Override
        protected void onPreExecute() {
            if (this.mListener != null) {
                this.mListener.onPreExecute();
            }
        }
        
        @Override
        protected Bundle doInBackground(Void... params) {
        	Bundle result = new Bundle();
            String path;
            try {
                // 画像IDから画像フルパスを取得
                if (mSource == ACTION_VIA_GALLERY) {
                    Uri uri = this.mData.getData();
                    path = UIHelper.getAbsolutePath(mActivity, uri);
                    result.putInt(IMAGE_PICKER_ACTION, mSource);
                    result.putString(IMAGE_PICKER_RESULT, new File(path)
                            .getAbsolutePath());
                } else if (mSource == ACTION_VIA_CAMERA){
                	result.putInt(IMAGE_PICKER_ACTION, mSource);
                    result.putString(IMAGE_PICKER_RESULT, mSaveTo.getAbsolutePath());
                }
            } catch (Exception e) {
                Raku2Exception ex = new Raku2Exception(e, Raku2Exception.Raku2Error.FILE_READ_ERROR);
                result.putSerializable(IMAGE_PICKER_EXCEPTION, ex);
            }
    		return result;
        }
        
        @Override
        protected void onPostExecute(Bundle result) {
            super.onPostExecute(result);
            if(mListener != null){
                this.mListener.onResult(result);
            }
        }
    }
}
