package com.oblalor.android.jujiabibei.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;

import com.oblalor.android.GJApplication;

/**
 * Base activity: a shared progress dialog and confirm dialog, and the check for a process that was
 * restarted under a saved screen.
 */
public class SLActivity extends FragmentActivity {

    /**
     * True when the screen is being restored (savedInstanceState != null) in a process where
     * SLHomeActivity never ran, so GJApplication.processGuarder is null and the data the launcher
     * loads is gone. The activity then starts the launcher again and finishes; subclasses read the
     * flag after super.onCreate and skip their setup.
     */
    protected boolean mApplicationStopedUnexpectedly;

    private ProgressDialog mProgressDialog;
    private AlertDialog mConfirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mApplicationStopedUnexpectedly = savedInstanceState != null
                && GJApplication.processGuarder == null;
        // Fragments of a screen that is about to close are not restored.
        super.onCreate(mApplicationStopedUnexpectedly ? null : savedInstanceState);
        if (mApplicationStopedUnexpectedly) {
            Intent intent = new Intent(this, SLHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return;
        }
        // Opening animation asked for by the caller, e.g. sl_push_up_in for the city picker.
        int animIn = getIntent().getIntExtra("extra_open_anim_in", 0);
        if (animIn != 0) {
            overridePendingTransition(animIn, 0);
        }
    }

    public void showProgressDialog(String message) {
        showProgressDialog(message, true);
    }

    /**
     * One progress dialog per activity: a second call while it is showing only changes its
     * message and cancelable flag.
     */
    public void showProgressDialog(String message, boolean cancelable) {
        if (isFinishing()) {
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setIndeterminate(true);
        }
        mProgressDialog.setMessage(message);
        mProgressDialog.setCancelable(cancelable);
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Shows a dialog with OK on the right and Cancel on the left; a null title shows none. A
     * confirm dialog still showing is replaced.
     */
    public void showConfirmDialog(String title, String message,
            DialogInterface.OnClickListener okListener,
            DialogInterface.OnClickListener cancelListener) {
        if (isFinishing()) {
            return;
        }
        if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
            mConfirmDialog.dismiss();
        }
        mConfirmDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, cancelListener)
                .create();
        mConfirmDialog.show();
    }

    /**
     * Renames the right (OK) button of the confirm dialog last shown, e.g. to "重试".
     */
    public void setDialogRightButtonText(String text) {
        if (mConfirmDialog != null) {
            Button button = mConfirmDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            if (button != null) {
                button.setText(text);
            }
        }
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
            mConfirmDialog.dismiss();
        }
        super.onDestroy();
    }
}
