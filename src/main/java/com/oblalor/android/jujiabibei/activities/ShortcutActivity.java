/*
 * Forwards a shortcut launch to SLHomeActivity. onCreate sets a fade transition and logs the
 * incoming extras. allDone then starts the home screen with those extras copied over and
 * FLAG_ACTIVITY_CLEAR_TOP set, and finishes this activity so it does not stay under the home
 * screen.
 */
package com.oblalor.android.jujiabibei.activities;

import android.content.Intent;
import android.os.Bundle;

import com.oblalor.android.jujiabibei.utils.SLLog;

public class ShortcutActivity extends SLActivity {

	private Intent mIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
		mIntent = getIntent();
		SLLog.d("shortcut", String.valueOf(mIntent.getExtras()));
		allDone();
	}

	private void allDone() {

		Intent intent = new Intent(this, SLHomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (mIntent != null && mIntent.getExtras() != null) {
			intent.putExtras(mIntent.getExtras());
		}
		startActivity(intent);
		finish();
	}
}
