package com.oblalor.android.jujiabibei.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.jujiabibei.fragment.SLAbstractBaseFragment;
import com.oblalor.android.jujiabibei.utils.SLLog;

/**
 * Generic host: shows the fragment named by the extra "fragment_class" (full class name), with all
 * the intent's extras as its arguments, and the extra "title" as the activity title. Results of
 * the fragment's own startActivityForResult reach it through FragmentActivity.
 */
public class SLFragmentActivity extends SLActivity {

    public static final String TAG = "SLFragmentActivity";

    private FrameLayout mRoot;
    private ImageView mGuide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mApplicationStopedUnexpectedly) {
            return;
        }
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            setTitle(title);
        }
        mRoot = new FrameLayout(this);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.content);
        mRoot.addView(container, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(mRoot);

        // After a configuration change the fragment manager has restored the fragment already.
        if (getSupportFragmentManager().findFragmentById(R.id.content) == null) {
            String className = getIntent().getStringExtra("fragment_class");
            try {
                Fragment fragment = Fragment.instantiate(this, className, getIntent().getExtras());
                getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commit();
            } catch (Exception e) {
                // no or unknown fragment_class: nothing to show
                SLLog.e(TAG, "fragment_class:" + className + " " + e);
                finish();
            }
        }
    }

    /**
     * The fragment shown gets Back first; it is passed on only when the fragment does not use it.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
        if (fragment instanceof SLAbstractBaseFragment
                && ((SLAbstractBaseFragment) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Shows the image drawableRes over the whole screen until it is tapped, or hides it.
     */
    public void showOrHideGuide(boolean show, int drawableRes) {
        if (show) {
            if (mGuide == null) {
                mGuide = new ImageView(this);
                mGuide.setScaleType(ImageView.ScaleType.FIT_XY);
                mGuide.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showOrHideGuide(false, 0);
                    }
                });
                // added after the fragment container, so it lies above it
                mRoot.addView(mGuide, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }
            mGuide.setImageResource(drawableRes);
            mGuide.setVisibility(View.VISIBLE);
        } else if (mGuide != null) {
            mGuide.setVisibility(View.GONE);
            mGuide.setImageDrawable(null);
        }
    }
}
