/*
 * Forwards memo-registration status broadcasts to a Receiver callback, reading the status code
 * from the "Action" extra and optional data from the "Result" bundle. getIntentFilter supplies the
 * matching action and default category used at registration.
 */
package com.belnonex.pfu.raku2library.rack2s.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

public class MemoRegisterReceiver extends BroadcastReceiver {

	public static interface Receiver {
	    public static final String ACTION_RECEIVER_NOTIFY = "com.belnonex.pfu.raku2library.memo.action.NOTIFY";
		public void onReceiveResult(int resultCode, Bundle resultData);
	}
	
	interface Status {
		public static final int Running = 0;
		public static final int Finished = 1;
		public static final int Error = 2;
	}

    private Receiver mReceiver;
	
    public MemoRegisterReceiver(Receiver receiver) {
    	mReceiver = receiver;
    }
    
	@Override
	public void onReceive(Context context, Intent intent) {

		if(mReceiver != null) {
			
			// A broadcast without an "Action" extra is reported as Running.
			int resultCode = intent.getIntExtra("Action", MemoRegisterReceiver.Status.Running);
			Bundle resultData = intent.getBundleExtra("Result");
			
			mReceiver.onReceiveResult(resultCode, resultData);
		}
		
	}

	public static IntentFilter getIntentFilter() {
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(Receiver.ACTION_RECEIVER_NOTIFY);
		// The default category is required here because an IntentFilter with categories matches
		// only intents whose categories it contains.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		return filter;
		
	}

}
