/*
 * Takes the intent that started this activity, forwards its action, type and extras to
 * MemoRegisterService, then opens the main activity on the memo tab. Each onStart repeats both
 * steps.
 */
package com.belnonex.pfu.raku2library.rack2s.activity;

import android.app.Activity;
import android.content.Intent;

import com.belnonex.pfu.raku2library.rack2s.common.MyLog;
import com.belnonex.pfu.raku2library.rack2s.definition.Definition;

public class MemoRegisterRouter extends Activity {

	@Override
	protected void onStart() {
		
		super.onStart();
		MyLog.setContext(this.getApplicationContext());
		
		startMemoRegisterService(this.getIntent());

		MainActivity.open(this, Definition.TAB_INDEX_MEMO);
	}

	private void startMemoRegisterService(Intent intent) {
		
		Intent newIntent = new Intent(this, MemoRegisterService.class);
		
		newIntent.setAction(intent.getAction());
		// resolveType also yields a MIME type when the incoming intent carries only a content URI.
		newIntent.setType(intent.resolveType(this));
		newIntent.putExtras(intent.getExtras());

		startService(newIntent);
	}

}
