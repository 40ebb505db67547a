/*
 * Builds a scrolling vertical column of image views and fills it with images to check image
 * loading. loadBitmap runs once the activity exists: it creates three 200x100 views and asks the
 * shared ImageFetcher to load one remote image into each. loadImageFromFile instead makes one view
 * per file in a fixed cache folder, decodes each file itself and posts each bitmap onto its view
 * through mHandler.
 */
package com.oblalor.android.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.andrew.apollo.cache.ImageFetcher;
import com.andrew.apollo.utils.ApolloUtils;
import com.oblalor.android.lib.util.DLog;

import java.io.File;

/**
 * 测试 ImageView 的图片加载
 */
public class TestFragment extends AbsBaseFragment {
	LinearLayout mRoot;
	ImageView[] imageViews;
	/**
	 * Handler bound to the thread that constructs the fragment; updateBitmap posts view updates to
	 * it.
	 */
	Handler mHandler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mRoot is kept so the loading methods can replace its children, while the ScrollView is
		// what the host displays.
		LinearLayout root = new LinearLayout(getActivity());
		ScrollView scrollView = new ScrollView(getActivity());
		mRoot = root;
		scrollView.addView(root);
		return scrollView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadBitmap();
	}

	private void loadBitmap() {
		// Clearing first lets the column be rebuilt without duplicate views.
		mRoot.removeAllViews();
		mRoot.setOrientation(LinearLayout.VERTICAL);
		int count = 3;
		imageViews = new ImageView[count];
		for (int i = 0; i < count; i++) {
			ImageView image = new ImageView(getActivity());
			imageViews[i] = image;
			// Each image gets a fixed size of 200 by 100 pixels.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(200, 100);
			mRoot.addView(image, params);
		}
		String url1 = "http://images.example/samples/sample_1_640-398.jpg";
		ApolloUtils.getImageFetcher(getActivity()).loadAImage(url1,
				imageViews[0], url1);
		String url2 = "http://images.example/samples/sample_2_640-398.jpg";
		ApolloUtils.getImageFetcher(getActivity()).loadAImage(url2,
				imageViews[1], url2);
		String url3 = "http://images.example/samples/sample_3_640-398.jpg";

		ApolloUtils.getImageFetcher(getActivity()).loadAImage(url3,
				imageViews[2], url3);
	}

	private void loadImageFromFile() {
		File folder = new File("/storage/sdcard0/Android/data/com.oblalor.android.demo/cache/http");
		File[] listFiles = folder.listFiles();
		// The array is sized to the number of files, so each file gets one view.
		imageViews = new ImageView[listFiles.length];
		mRoot.removeAllViews();
		mRoot.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < listFiles.length; i++) {
			ImageView image = new ImageView(getActivity());
			imageViews[i] = image;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(200, 100);
			mRoot.addView(image, params);
			Bitmap bitmap = ImageFetcher.decodeSampledBitmapFromFile(listFiles[i].getAbsolutePath());
			DLog.d("", "bitmap:" + bitmap);
			// A file that fails to decode keeps its view in the column, left empty.
			if (bitmap != null) {
				updateBitmap(image, bitmap);
			}
		}
	}

	private void updateBitmap(final ImageView view, final Bitmap bitmap) {
		// setImageBitmap runs later on the handler's thread, not inside the calling loop.
		mHandler.post(new Runnable() {
			public void run() {
				if (view != null) {
					view.setImageBitmap(bitmap);
				}
			}
		});
	}
}
