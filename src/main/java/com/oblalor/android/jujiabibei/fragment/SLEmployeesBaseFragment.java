/*
 * Shared base for employee lists: it reads the sub category and list type from arguments or saved
 * state, finds the container views, routes network replies to onListComplete and turns row clicks
 * into itemClick(SLEmployee). fetchData here only sets mTargetCurr from the refresh flag and mCurr
 * and sends no request. doDial, itemClick, updateTitle and updateData are empty hooks for
 * subclasses to fill.
 */
package com.oblalor.android.jujiabibei.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.jujiabibei.model.SLCategory;
import com.oblalor.android.jujiabibei.model.SLData;
import com.oblalor.android.jujiabibei.model.SLEmployee;
import com.oblalor.android.jujiabibei.utils.SLJsonParser;
import com.oblalor.android.jujiabibei.utils.SLLog;
import com.oblalor.android.jujiabibei.utils.SLStreamUtil;
import com.oblalor.android.jujiabibei.utils.SLTestData;
import com.oblalor.android.jujiabibei.utils.SLUtil;
import com.oblalor.android.lib.net.RequestEntry;
import com.oblalor.android.lib.net.RequestHandler;
import com.oblalor.android.lib.net.RequestListener;

import java.io.InputStream;

public abstract class SLEmployeesBaseFragment extends SLAbsBaseListFragment<SLEmployee> {

	public static final String TAG = "SLEmployeesFragment";
	public static final int REQUEST_MAP_CODE = 0x102;

	/**
	 * Set by initListType from listShowType; stays EMPLOYEE when that string matches no known
	 * code.
	 */
	protected SLData.LIST_TYPE mListType = SLData.LIST_TYPE.EMPLOYEE;// 列表类型
	protected SLCategory mSubCategory;

	/**
	 * Text code for the list kind, taken from the "listShowType" argument.
	 */
	protected String listShowType = "";

	protected int mShowAd = 0;

	/**
	 * Dial confirmation dialog; subclasses create it on first use and reuse it.
	 */
	public Dialog mDialDialog;

	public void doDial(final SLEmployee employee) {

	}

	/**
	 * Every request that uses this listener ends in onListComplete, so subclasses get results by
	 * overriding that method.
	 */
	protected RequestListener downloadListener = new RequestHandler() {

		@Override
		public void onComplete(RequestEntry requestEntry) {
			onListComplete(requestEntry);
		}
	};

	public void updateTitle() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments come first; saved state fills mSubCategory only if it is still null, and
		// listShowType only while it is still the empty string.
		if (getArguments() != null) {
			mSubCategory = (SLCategory) getArguments().getSerializable("sub_category");
			listShowType = getArguments().getString("listShowType");
            initListType();
		}

		if (mSubCategory == null && savedInstanceState != null) {
			mSubCategory = (SLCategory) savedInstanceState.getSerializable("sub_category");
		}

		if ("".equals(listShowType) && savedInstanceState != null) {
			listShowType = savedInstanceState.getString("listShowType");
            initListType();
		}

		SLLog.d(TAG, "onCreate:"+listShowType+" mListType:"+mListType+"==>"+mSubCategory);
	}

    public void initListType() {
        // Codes "0" and "1" map to EMPLOYEE and "2" and "3" to COMPANY; any other value, null
        // included, leaves mListType unchanged.
        if ("0".equals(listShowType)){
            mListType = SLData.LIST_TYPE.EMPLOYEE;
        }else if ("1".equals(listShowType)){
            mListType = SLData.LIST_TYPE.EMPLOYEE;
        }else if ("2".equals(listShowType)){
            mListType = SLData.LIST_TYPE.COMPANY;
        }else if ("3".equals(listShowType)){
            mListType = SLData.LIST_TYPE.COMPANY;
        }
    }


	@Override
	protected void initContainer(View view) {
		// These ids must exist in the inflated layout; subclasses call this from onCreateView
		// before they use mNoDataTxt.
		mNoDataContainer = view.findViewById(R.id.nodata_container);
		mWaitingContainer = view.findViewById(R.id.lay_waiting_container);
		mDataContainer = view.findViewById(R.id.lay_data_container);
		mNoDataTxt = (TextView) view.findViewById(R.id.nodata_txt);
		mWaitingTxt = (TextView) view.findViewById(R.id.txt_loading);
	}

	@Override
	protected int getLoadCount() {
		return mAdapter.getCount();
	}

	@Override
	public void fetchData(boolean refresh) {
		SLLog.d(TAG, "fetchData:" + refresh + " mcurr:" + mCurr + " isLoading:" + isLoading);
		if (isLoading) {
			SLLog.i(TAG, "isloading.");
			return;
		}

		// Refresh targets page 0, otherwise the page after mCurr, e.g. mCurr 4 gives 5.
		if (refresh) {
			if (mPullToRefreshList != null) {
				mPullToRefreshList.setRefreshing();
			}
			mTargetCurr = 0;
		} else {
			mTargetCurr = mCurr + 1;
		}

		SLLog.i(TAG, "fetchData:" + refresh + " mTargetCurr:" + mTargetCurr + " isLoading:" + isLoading);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		SLLog.d(TAG, "onActivityCreated");
		// updateTitle runs once the activity exists; it is empty unless a subclass overrides it.
		updateTitle();
	}

	@Override
	protected void itemClick(AdapterView<?> parent, View view, int position, long id) {
		// The footer row is not an employee, so clicks on it do nothing.
		if (view == footerView) {
			SLLog.d(TAG, "view==footerView");

		} else {
			// Other rows map to the adapter item at that position and go to the itemClick hook.
			SLEmployee employee = (SLEmployee) mAdapter.getItem(position);
			itemClick(employee);
			SLLog.d(TAG, "employee: position:" + position + employee);
		}
	}

	public void itemClick(SLEmployee employee) {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Saved under the same keys that onCreate reads back.
		outState.putSerializable("sub_category", mSubCategory);
        outState.putString("listShowType", listShowType);
	}

	@Override
	public void onListComplete(RequestEntry requestEntry) {
		super.onListComplete(requestEntry);
		if (requestEntry == null) {
			if (mMoreTxt != null) {
				mMoreTxt.setText("加载失败.");
			}
		} else {
			InputStream stream = (InputStream) requestEntry.userData;
			SLLog.d(TAG, "onComplete." + requestEntry.statusCode + " stream:" + stream);
			// On success the body is printed, reset to its start and parsed; a reset or parse
			// error is only printed.
			if (stream != null && requestEntry.statusCode == 0) {
				try {
					SLTestData.printResult("list,result:" + SLStreamUtil.getStringFromInputStream(stream));
					stream.reset();
					SLData slData = SLJsonParser.parseEmployees(stream);
					SLLog.d(TAG, "slData:" + slData);
					// Each subclass parses the page again and adds it with postUpdate, once.
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (requestEntry.statusCode == -2 || requestEntry.statusCode == -3) {
				SLLog.d(TAG, "requestEntry.statusCode==-2||requestEntry.statusCode==-3");
				// Connection failures fill the empty view when no rows exist, and otherwise only
				// show a toast so the list stays.
				if (mSLData == null || mSLData.mDataList == null) {
					showNoDataContainer("连接失败.");
				} else {
					SLUtil.showToast("连接失败.");
				}
			} else {
				SLLog.d(TAG, "requestEntry.else");
				if (mSLData == null || mSLData.mDataList == null) {
					showNoDataContainer("连接失败.");
				} else {
					SLUtil.showToast("连接失败.");
				}
			}
		}
	}

	/**
	 * Empty hook; subclasses redraw or fetch here.
	 */
	public void updateData(boolean fetchData) {
	}

}
