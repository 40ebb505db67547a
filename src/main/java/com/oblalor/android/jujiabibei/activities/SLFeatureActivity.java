/*
 * An activity that shows four feature images in a swipeable pager. Each page is a full-size
 * ImageView, and tapping the last image ends the activity with RESULT_OK.
 */
package com.oblalor.android.jujiabibei.activities;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.SLViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.oblalor.android.jujiabibei.R;

public class SLFeatureActivity extends SLActivity {

	public static final String TAG = "SLFeatureActivity";

	private SLViewPager mViewPager;
	SamplePagerAdapter mPagerAdapter;

	/**
	 * Array order is page order, and getCount follows the array length.
	 */
	private static final int[] sDrawables = { R.drawable.sl_feature1,
			R.drawable.sl_feature2, R.drawable.sl_feature3,
			R.drawable.sl_feature4 };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sl_feature);

		mViewPager = (SLViewPager) findViewById(R.id.viewpager);
		mPagerAdapter = new SamplePagerAdapter();
		mViewPager.setAdapter(mPagerAdapter);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

	}

	class SamplePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return sDrawables.length;
		}

		@Override
		public View instantiateItem(ViewGroup collection, int position) {
			ImageView view = new ImageView(collection.getContext());
			view.setImageResource(sDrawables[position]);
			collection.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);

			// Only the last page gets a click listener. setResult runs before finish so the caller
			// receives RESULT_OK.
			if (position == sDrawables.length - 1) {
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						setResult(Activity.RESULT_OK);
						finish();
					}
				});
			}
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			// The ImageView itself is the page key returned by instantiateItem, so it is removed
			// directly here and compared by identity below.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
