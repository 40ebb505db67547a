/*
 * A paged, full-screen image viewer. onCreate reads a parcelable image list under "thumbs" and a
 * start index under "pos" from the intent, and finishes if either is missing or the list is empty.
 * The inner adapter builds one SLImageView per page and keeps weak references to them by position.
 * As the page-change listener, it also updates mSelectedIdx, the description text and the
 * "n/total" counter. The overlay is the action bar plus the info text; the mShowing flag governs
 * it, and the handler hides it with a fade when it gets a FADE_OUT message.
 */
package com.oblalor.android.jujiabibei.activities;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.SLViewPager;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.jujiabibei.model.SLImageBean;
import com.oblalor.android.jujiabibei.utils.SLLog;
import com.oblalor.android.jujiabibei.utils.SLUtil;
import com.oblalor.android.jujiabibei.widget.SLActionBar;
import com.oblalor.android.jujiabibei.widget.SLImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SLImageViewerActivity extends SLActivity {

	public static final String TAG = "ImageViewerActivity";
	/**
	 * The show and hide methods check and flip this flag, so calling either one twice in a row
	 * does nothing the second time.
	 */
	private boolean mShowing=false;
	private static final int OVERLAY_TIMEOUT = 3000;
	private static final int FADE_OUT = 1;
	ArrayList<SLImageBean> mSLImageList;
	protected SLActionBar mSlActionBar;
	private SLViewPager mViewPager;
	ImageView mSave;
	TextView mPager;TextView mImageInfo;
	SamplePagerAdapter mPagerAdapter;
	/**
	 * Zero-based index of the visible page. It starts from the "pos" extra and is then set by
	 * onPageSelected; updatePager adds one for display.
	 */
	int mSelectedIdx;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (null == getIntent() || null == getIntent().getExtras()) {
			SLLog.e(TAG, "null==getIntent");
			SLUtil.showToast("null==getIntent");
			finish();
			return;
		}
		mSLImageList = getIntent().getExtras().getParcelableArrayList("thumbs");
		mSelectedIdx = getIntent().getIntExtra("pos", 0);
		SLLog.d(TAG, "mSelectedIdx:"+mSelectedIdx);
		// The empty case has to stop here: the pre-draw callback would otherwise call
		// onPageSelected(0) and index into an empty list.
		if (null == mSLImageList || mSLImageList.size() < 1) {
			SLLog.e(TAG, "null==url");
			SLUtil.showToast("系统错误,没有图片可以查看.");
			finish();
			return;
		}
		setContentView(R.layout.sl_imageviewer);
		mSlActionBar = (SLActionBar) findViewById(R.id.sl_actionbar);
		mSlActionBar.setBackground(R.drawable.sl_bg_bar_title);
		mSlActionBar.setBackImage(0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mSlActionBar.setBackground(R.drawable.sl_bg_bar_title);
		mSlActionBar.getTxtTitle().setTextColor(getResources().getColor(R.color.sl_white)); 
		mSlActionBar.getTxtSubTitle().setTextColor(getResources().getColor(R.color.sl_white)); 
		mImageInfo=(TextView)findViewById(R.id.txt_imageinfo);
		mViewPager = (SLViewPager) findViewById(R.id.viewpager);
		mViewPager.setOffscreenPageLimit(0); 
		mViewPager.setPageMargin(20);
		mSave=(ImageView)findViewById(R.id.save);
		mSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveImage();
			}
		});
		mPager=(TextView)findViewById(R.id.txt_pager);
		mPagerAdapter = new SamplePagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mPagerAdapter); 
		mViewPager.setOnPageChangeListener(mPagerAdapter); 
		// The pager starts at item 0 by default, so it only needs moving for a nonzero start
		// index.
		if (mSelectedIdx != 0) {
			mViewPager.setCurrentItem(mSelectedIdx);
		}
		// The listener removes itself so it runs only once. It then calls onPageSelected for the
		// start index, so the description and counter are filled before the first draw even if the
		// pager fired no page-change event; returning true lets that draw go ahead.
		mViewPager.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				SLLog.d(TAG, "onPreDraw:"+mSelectedIdx);
				mViewPager.getViewTreeObserver().removeOnPreDrawListener(this);
				mPagerAdapter.onPageSelected(mSelectedIdx);
				return true;
			}
		});
		showOverlay();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	private void saveImage(){
		// This is null when the current page was never built, was destroyed, or its view was
		// garbage collected.
		SLImageView imgv=mPagerAdapter.getImageView(mViewPager.getCurrentItem() );
		if(null==imgv){
			SLLog.d(TAG, "当前的view是空的,无法 保存.");
			return;
		} 
	}
	private void updatePager(){
		// For example, with mSelectedIdx 2 and five images, the counter reads "3/5".
		mPager.setText( new StringBuilder().append(mSelectedIdx+1).append("/").append(mSLImageList.size()).toString() );
	}

	/** 显示 浮层 */
	private void showOverlay() {
		showOverlay(OVERLAY_TIMEOUT);
	}
	/**
	 * The views are only made visible when they are currently hidden; timeout is only logged.
	 */
	private void showOverlay(int timeout) {
		SLLog.d(TAG, "showOverlay:"+timeout);
		if (!mShowing) {
			mShowing = true;
			mSlActionBar.setVisibility(View.VISIBLE); 
			mImageInfo.setVisibility(View.VISIBLE); 
		}
	}
	/** 隐藏 动画 */
	private void hideOverlay(boolean fromUser) {
		SLLog.d(TAG, "hideOverlay:"+fromUser);
		if (mShowing) {
			if (!fromUser) {
				mSlActionBar.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
				mImageInfo.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
			}
			mSlActionBar.setVisibility(View.INVISIBLE);
			mImageInfo.setVisibility(View.INVISIBLE);
			mShowing=false;
		}
	}
	/**
	 * Runs on the thread that created the activity and reacts only to FADE_OUT; any other message
	 * code is ignored.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) { 
				case FADE_OUT:
					hideOverlay(false);
					break; 
				default:
					break;
			}
		}
	};
	/**
	 * Showing uses the default timeout overload; hiding passes true, so no fade animation plays.
	 */
	public void toggle() {   
		if (!mShowing) {
			showOverlay();
		} else {
			hideOverlay(true);
		}
	}

	/**
	 * One object serves both as the page source and as the pager's page-change listener, so page
	 * selection can update the activity's text views directly.
	 */
	class SamplePagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener { 
		/**
		 * Views are held weakly by position, so the cache does not keep a page's view alive once
		 * the pager has let go of it.
		 */
		private final SparseArray<WeakReference<SLImageView>> mFragmentArray = new SparseArray<WeakReference<SLImageView>>();

		public SamplePagerAdapter(FragmentManager fm) {
		}
 
		@Override
		public int getCount() {
			return mSLImageList.size();
		} 
		@Override
		public View instantiateItem(ViewGroup container, int position) {
			SLImageBean bean = mSLImageList.get(position);
			SLImageView imgv = null;
			WeakReference<SLImageView> mFragmentRef = mFragmentArray.get(position);
			if (null != mFragmentRef && null != mFragmentRef.get()) {
				imgv = mFragmentRef.get();
				imgv.update(bean);// 这一句,应该放在下一句前面,不然可能会造成  要加载的不包含缓存的情况.
				container.addView(imgv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			} else {
				imgv=new SLImageView(SLImageViewerActivity.this, bean);
				imgv.update(bean);// 这一句,应该放在下一句前面,不然可能会造成  要加载的不包含缓存的情况.
				mFragmentArray.put(position, new WeakReference<SLImageView>(imgv));
				container.addView(imgv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			}
			return imgv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
			WeakReference<SLImageView> mFragmentRef = mFragmentArray.get(position);
			if (null != mFragmentRef) {
				if (null != mFragmentRef.get()) {
					SLImageView imgv = mFragmentRef.get();
					if (null != imgv) {
						imgv.stopDownload();
					}
				}
				mFragmentRef.clear();
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view as its key, so a plain identity check is enough.
			return view == object;
		}

		public SLImageView getImageView(int position) {
			WeakReference<SLImageView> mFragmentRef = mFragmentArray.get(position);
			if (null != mFragmentRef && null != mFragmentRef.get()) {
				return mFragmentRef.get();
			} else {
				return null;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int currentSelect) {
			// The index is stored first because updatePager reads it; the null check only protects
			// the description text.
			mSelectedIdx = currentSelect;
			SLImageBean bean = mSLImageList.get(currentSelect);
			SLLog.d(TAG, "onPageSelected."+currentSelect+" bean:"+bean);
			if(null!=bean){
				mImageInfo.setText( bean.desc );
			}
			updatePager();
		}
		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	public class SaveImageTask extends AsyncTask<Object, Void, String> {
		@Override
		protected String doInBackground(Object... params) {
			try {
				String url = (String) params[0]; 
			} catch (Exception e) {
				e.printStackTrace();

			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// The toast is skipped when the activity is already finishing.
			if (!isFinishing()) {
				if (null != result) {
					SLUtil.showToast("保存成功:" + result, Toast.LENGTH_LONG);
				} else {
					SLUtil.showToast("保存失败:");
				}
			}
		}

	}
}
