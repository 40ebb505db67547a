/*
 * Shows no screen of its own: with a fade transition it starts SLHomeActivity, copying its launch
 * extras when present, then finishes.
 */
package com.oblalor.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.oblalor.android.lib.util.DLog;

public class ShortcutActivity extends FragmentActivity {
    private Intent mIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 启动动画提供平滑过度
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);

        mIntent = getIntent();

        DLog.d("shortcut", String.valueOf(mIntent.getExtras()));
        allDone();
    }

    private void allDone() {
        Intent aintent = new Intent(this, SLHomeActivity.class);
        // With CLEAR_TOP, an existing home activity in the task is reused and activities above it
        // are removed.
        aintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (mIntent != null && mIntent.getExtras() != null) {
            aintent.putExtras(mIntent.getExtras());
        }
        startActivity(aintent);
        finish();
    }
}
