/*
 * Listener that receives integer progress values; RegistAsyncTask shows them in its dialog.
 */
package com.belnonex.pfu.raku2library.rack2s.adapter;

import java.util.EventListener;

public interface ProgressChangeListener extends EventListener{

	void progressChange(int progress);
}
