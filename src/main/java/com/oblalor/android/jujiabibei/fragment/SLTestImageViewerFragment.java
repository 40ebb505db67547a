/*
 * Provides a test screen that reuses the sl_test layout. Either of two buttons loads the cached
 * category data on a background task and, if the fragment is still resumed, opens the image
 * viewer. Each nested ad item becomes one image entry. The views are found in onCreateView and
 * wired in onActivityCreated.
 */
package com.oblalor.android.jujiabibei.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.jujiabibei.cache.SLDataCore;
import com.oblalor.android.jujiabibei.model.SLAdItem;
import com.oblalor.android.jujiabibei.model.SLData;
import com.oblalor.android.jujiabibei.model.SLImageBean;
import com.oblalor.android.jujiabibei.utils.SLApolloUtils;
import com.oblalor.android.jujiabibei.utils.SLLog;
import com.oblalor.android.jujiabibei.utils.SLNavigation;

import java.util.ArrayList;

public class SLTestImageViewerFragment extends SLAbsBaseFragment {

	View btn_area, btn_employee_type;
	TextView mArea, mType;

	Handler mHandler = new Handler();

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.sl_test, container, false);
		btn_area = root.findViewById(R.id.btn_area);
		btn_employee_type = root.findViewById(R.id.btn_employee_type);
		mArea = (TextView) root.findViewById(R.id.txt_area);
		mType = (TextView) root.findViewById(R.id.txt_type);
		return root;
	}

	/**
	 * Both buttons share this listener, so either one starts the same image load.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			loadImage();
		}
	};

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		btn_area.setOnClickListener(mOnClickListener);
		btn_employee_type.setOnClickListener(mOnClickListener);
	}

	private void loadImage() {
		// Any exception during loading is caught and turned into a null result. onPostExecute then
		// takes the no-data branch instead of failing.
		SLApolloUtils.execute(false, new AsyncTask<Void, Void, SLData>() {
			@Override
			protected SLData doInBackground(Void... params) {
				SLData result = null;

				try {
					result = SLDataCore.getCategoriesFromCacheOrFile();
				} catch (Exception e) {
					e.printStackTrace();
				}

				return result;
			}

			@Override
			protected void onPostExecute(SLData result) {
				if (result != null) {
					// Navigation is skipped when the fragment is no longer resumed by the time the
					// load finishes.
					if (isResumed()) {
						// result.mData is treated as a nested SLData whose mDataList holds
						// SLAdItem entries. Each item maps image to url, navTitle to name and
						// title to desc, so three items produce three beans in the same order.
						ArrayList<SLAdItem> advList = ((SLData) result.mData).mDataList;
						ArrayList<SLImageBean> imageBeans = new ArrayList<SLImageBean>();
						SLImageBean imageBean;
						for (SLAdItem item : advList) {
							imageBean = new SLImageBean();
							imageBean.url = item.image;
							imageBean.name = item.navTitle;
							imageBean.desc = item.title;
							imageBeans.add(imageBean);
						}

						// The viewer opens at index 0, the first bean, with an otherwise empty
						// Bundle.
						SLNavigation.startImageViewer(getActivity(),
								new Bundle(), imageBeans, 0);

					}
				} else {
					// no data
					SLLog.d("SLAbsBaseFragment", "no cache categories.");

				}

			}
		}, null);
	}
}
