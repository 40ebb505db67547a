/*
 * Lets the user pick a city from the list handed over through GJDataHelper under the key in the
 * "city_response" intent extra, either by typing a name or spelling or by tapping a row. onCreate
 * must resolve that list before initHistory, initCityData and initView run, because each step
 * reads fields set by the one before. Recently picked city names are kept as one comma-joined
 * string in SharedPreferences, with the newest first. searchVector holds them in memory, and
 * cityVector holds the rows the adapter shows. Picking a city moves it to the front of the
 * history, saves the history, looks up its Cityinfor by id, stores it as the current city and
 * finishes with RESULT_OK.
 */
package com.oblalor.android.jujiabibei.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblalor.android.GJApplication;
import com.oblalor.android.data.GJDataHelper;
import com.oblalor.android.data.db.Cityinfor;
import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.jujiabibei.adapter.SLSearchCityAdapter;
import com.oblalor.android.jujiabibei.datamodel.SLCityEntity;
import com.oblalor.android.jujiabibei.datamodel.SLCityResponse;
import com.oblalor.android.jujiabibei.db.SLDBManagerBasic;
import com.oblalor.android.jujiabibei.utils.SLFileUtil;
import com.oblalor.android.jujiabibei.widget.SLActionBar;

import java.util.Vector;

/**
 * 搜索页面的actionbar 在view 里面跟标准actionbar 有所不同
 * 只有左右两个按钮
 */
public class SLSearchCityActivity extends SLActivity {

	/**
	 * The preference file and key under which the comma-joined history string is stored.
	 */
	public static final String PREF_NAME_SEARCH_CITY_HISTORY = "search_city_history";
	public static final String KEY_SEARCH_CITY = "search_city";
	/**
	 * Display text of the row appended after the history rows; the item click listener compares
	 * each row's text with it to tell that row apart from a city.
	 */
	private static final String KEY_CLEAN_HISTORY = "清空搜索记录";

	/**
	 * These are the what codes handled by handler; arg1 carries MESSAGE_ARG_SUCCESS or
	 * MESSAGE_ARG_NOT_DATA.
	 */
	private final static int MESSAGE_GET_CATEGORIES = 1;// 获取分类
	private final static int MESSAGE_GET_CITY_INFO = 2;// 更新城市列表
	private final static int MESSAGE_ARG_SUCCESS = 3;// 获得数据成功
	private final static int MESSAGE_ARG_NOT_DATA = 4;// 获取数据失败

	/**
	 * Both flags must be true before handler calls loadComplete, so the two success messages can
	 * arrive in either order.
	 */
	private boolean isGetCategoriesSuccess = false;
	private boolean isGetCityInforSuccess = false;

	SLActionBar mSlActionBar;
	private ImageView mTitleBarSearchButton;
	private EditText mSearchBox;
	private SLSearchCityAdapter searchCityAdapter;
	private ImageView mClearSearchImageView;
	private String searchCityHistory;
	/**
	 * City names from history, with index 0 the most recent; getHistory joins them into the stored
	 * string.
	 */
	private Vector<String> searchVector;
	/**
	 * Rows currently shown: history rows plus the clear row, filter matches, or the full list
	 * shared with cityResponse.searchCityEntities.
	 */
	private Vector<SLCityEntity> cityVector;
	private ListView listView;
	private TextView noCityTextView;
	private SLCityResponse cityResponse;
	// 新城市信息
	private Cityinfor newCityInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the inherited flag is set, nothing below runs, so no layout or views are created.
		if (!mApplicationStopedUnexpectedly) {
			// 获取城市返回实体对象的key
			Intent intent = getIntent();
			String cityResponseKey = intent.getStringExtra("city_response");
			if (cityResponseKey != null) {
				// Without a SLCityResponse under the key there is nothing to search, so the screen
				// closes at once.
				Object obj = GJDataHelper.get(cityResponseKey, true);
				if (obj != null && obj instanceof SLCityResponse) {
					cityResponse = (SLCityResponse) obj;
					// Order matters here: initCityData reads the searchVector built by
					// initHistory, and initView hands cityVector to the adapter.
					setContentView(R.layout.sl_search_city);
					initHistory();
					initCityData();
					initView();
				} else {
					finish();
				}
			} else {
				finish();
			}
		}
	}

	/**
	 * 初始化搜索城市的历史纪录
	 */
	private void initHistory() {
		searchCityHistory = getSearchCityHistory();
		searchVector = new Vector<String>();
		// The empty check stops a stored "" from becoming one empty name, since splitting "" on
		// commas yields a single empty element.
		if (searchCityHistory != null && searchCityHistory.length() > 0) {
			String[] ids = searchCityHistory.split(",");
			for (String str : ids) {
				searchVector.add(str);
			}
		}
	}

	/**
	 * @category 初始化城市数据
	 */
	public void initCityData() {
		// With history, builds rows only for names still in the full list, in history order,
		// marked showIcon 1, and then appends the clear row marked showIcon 2. For history "A,B"
		// where only A is in the list, the rows are A followed by the clear row.
		if (searchVector.size() > 0) {
			cityVector = new Vector<SLCityEntity>();
			for (String str : searchVector) {
				for (int i = 0; i < cityResponse.searchCityEntities.size(); i++) {
					SLCityEntity tempCity = cityResponse.searchCityEntities
							.elementAt(i);
					if (str.equals(tempCity.cityName)) {
						// Copies the entry so that setting showIcon leaves the shared entity in
						// cityResponse unchanged.
						SLCityEntity city = new SLCityEntity();
						city.cityName = tempCity.cityName;
						city.spellName = tempCity.spellName;
						city.cityId = tempCity.cityId;
						city.showIcon = 1;
						cityVector.add(city);
						break;
					}
				}
			}
			SLCityEntity tmp = new SLCityEntity();
			tmp.showIcon = 2;
			tmp.cityName = KEY_CLEAN_HISTORY;
			cityVector.add(tmp);
		} else {
			// Without history, the full list itself is shown rather than a copy.
			cityVector = cityResponse.searchCityEntities;
		}

	}

	/**
	 * @category 初始化所有View控件
	 */
	private void initView() {
		mSlActionBar = (SLActionBar) findViewById(R.id.sl_actionbar);
		//设置自定义标题栏
		View actionBarView = LayoutInflater.from(this).inflate(
				R.layout.sl_search_city_action_bar, null);
		// Replaces the standard title area with the custom bar that holds the search box and the
		// back and search buttons.
		mSlActionBar.getLayoutTitleContainer().removeAllViews();
		mSlActionBar.getLayoutTitleContainer().addView(actionBarView);

		mSearchBox = (EditText) actionBarView.findViewById(R.id.search_edit);
		mSearchBox.setHint("输入城市搜索");
		Animation anim = AnimationUtils
				.loadAnimation(this, R.anim.sl_slide_in_right);
		mSearchBox.setAnimation(anim);

		mSearchBox.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				noCityTextView.setVisibility(View.GONE);
				// Non-empty text shows prefix matches, while cleared text rebuilds the history
				// view through initCityData. The no-city warning is hidden on every change.
				if (s.toString().length() > 0) {
					cityVector = getMatchCityName(s.toString());
					if (cityVector == null) {
						cityVector = new Vector<SLCityEntity>();
					}
					searchCityAdapter.setContents(cityVector);
				} else {
					initCityData();
					searchCityAdapter.setContents(cityVector);
				}

			}
		});

		mClearSearchImageView = (ImageView) findViewById(R.id.clear_btn);
		mClearSearchImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mSearchBox.setText("");

			}
		});

		// 标题栏左侧返回按钮
		actionBarView.findViewById(R.id.btn_search_back_left)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
		mTitleBarSearchButton = (ImageView) actionBarView
				.findViewById(R.id.btn_search_right);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		mTitleBarSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an exact match of the typed text against a name or spelling is accepted
				// here, unlike the prefix matching used while typing.
				SLCityEntity cityEntity = findCity(mSearchBox.getText()
						.toString());
				if (cityEntity == null) {

					noCityTextView.setVisibility(View.VISIBLE);
				} else {

					// An entity without an id, or whose id has no Cityinfor in the database, is
					// ignored without any message.
					if (cityEntity.cityId != null && cityEntity.cityId.length() > 0) {

						Cityinfor city = SLDBManagerBasic.getCityInfoByCityId(
								getContentResolver(), cityEntity.cityId);
						if (city != null) {
							InputMethodManager inputManager = (InputMethodManager) SLSearchCityActivity.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
							inputManager.hideSoftInputFromWindow(mSearchBox.getApplicationWindowToken(), 0);
							// Removing the name before inserting it at index 0 keeps each name
							// once: with history B,A, picking A gives A,B.
							if (searchVector.contains(city.cityName)) {

								searchVector.remove(city.cityName);
							}
							searchVector.add(0, city.cityName);
							searchCityHistory = getHistory();
							saveSearchCityHistory(searchCityHistory);
							// The Cityinfor reaches loadCityData through GJDataHelper under a
							// freshly created key.
							String key = GJDataHelper.creatKey();
							GJDataHelper.put(key, city);
							loadCityData(key);

						}
					}
				}

			}
		});

		noCityTextView = (TextView) findViewById(R.id.sl_city_filter_warning);
		listView = (ListView) findViewById(R.id.sl_city_filter_listview);
		searchCityAdapter = new SLSearchCityAdapter(this);
		listView.setAdapter(searchCityAdapter);
		searchCityAdapter.setContents(cityVector);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// 点击城市列表的item项,弹出进度框
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView textView = (TextView) view
						.findViewById(R.id.sl_city_filter_listview_item_textview);
				// The clear row is recognised by its visible text, not by its position.
				if (KEY_CLEAN_HISTORY.equals(textView.getText())) {
					// 清空历史记录
					searchCityHistory = "";
					saveSearchCityHistory(searchCityHistory);
					searchVector.removeAllElements();
					// When the clear row is shown, cityVector is the new vector built by
					// initCityData, so emptying it leaves cityResponse.searchCityEntities intact.
					cityVector.removeAllElements();
					cityVector = cityResponse.searchCityEntities;
					searchCityAdapter.setContents(cityVector);
				} else {
					// 开始加载城市信息
					InputMethodManager inputManager = (InputMethodManager) SLSearchCityActivity.this
							.getSystemService(Activity.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(mSearchBox
							.getApplicationWindowToken(), 0);
					// position indexes the adapter's current contents, which is the vector the
					// list is showing.
					getCityData(position);
				}
			}
		});
	}

	/**
	 * Returns null for a null or empty filter. Otherwise it returns a new vector of entities whose
	 * name or spelling starts with the lowercased filter; for "Bei", the test uses "bei".
	 */
	public Vector<SLCityEntity> getMatchCityName(String filter) {
		if (filter == null || filter.length() == 0) {
			return null;
		}
		String filterLowerCase = filter.toLowerCase();
		Vector<SLCityEntity> listCity = new Vector<SLCityEntity>();
		for (SLCityEntity city : cityResponse.searchCityEntities) {
			if (city.cityName.startsWith(filterLowerCase)
					|| city.spellName.startsWith(filterLowerCase)) {

				listCity.add(city);
			}
		}
		return listCity;
	}

	/**
	 * Scans the list in order and returns the first entity whose name or spelling equals the
	 * filter exactly, or null if there is none.
	 */
	public SLCityEntity findCity(String filter) {
		SLCityEntity cityEntity = null;
		for (int i = 0; i < cityResponse.searchCityEntities.size(); i++) {
			cityEntity = cityResponse.searchCityEntities.get(i);
			if (cityEntity.cityName.equals(filter)
					|| cityEntity.spellName.equals(filter)) {

				return cityEntity;
			}
		}
		return null;
	}

	/**
	 * Follows the same selection flow as the search button, but takes the entity from the
	 * adapter's contents at position. Rows that are not entities or that lack an id do nothing.
	 */
	public void getCityData(int position) {
		Vector<?> cityVector = searchCityAdapter.getContents();
		if (cityVector != null) {
			Object obj = cityVector.elementAt(position);
			if (obj != null && obj instanceof SLCityEntity) {
				SLCityEntity cityEntity = (SLCityEntity) obj;
				if (cityEntity.cityId != null && cityEntity.cityId.length() > 0) {

					Cityinfor city = SLDBManagerBasic.getCityInfoByCityId(
							getContentResolver(), cityEntity.cityId);
					if (city != null) {

						if (searchVector.contains(city.cityName)) {

							searchVector.remove(city.cityName);
						}
						searchVector.add(0, city.cityName);
						searchCityHistory = getHistory();
						saveSearchCityHistory(searchCityHistory);
						String key = GJDataHelper.creatKey();
						GJDataHelper.put(key, city);
						loadCityData(key);
					}
				}
			}
		}
	}

	/**
	 * @category 生成历史纪录
	 * @return
	 */
	protected String getHistory() {
		// Joins searchVector with commas, newest first, so [A, B, C] gives "A,B,C". An empty
		// vector gives "", which initHistory reads back as no history.
		String cityIds = "";
		if (searchVector.size() > 0) {
			cityIds = searchVector.get(0);
			for (int i = 1; i < searchVector.size(); i++) {
				cityIds += ("," + searchVector.get(i));
			}
		}
		return cityIds;
	}

	/**
	 * 开始加载城市信息
	 * 
	 */
	private void loadCityData(String cityInfoKey) {
		// Does nothing when the key is null or absent from GJDataHelper; otherwise it shows
		// progress and finishes through loadComplete.
		if (cityInfoKey != null && GJDataHelper.isContainsKey(cityInfoKey)) {
			showProgressDialog("内容获取中...");
			newCityInfo = (Cityinfor) GJDataHelper.get(cityInfoKey, true);
			GJDataHelper.getCurrentCityInfo(getApplicationContext());
			loadComplete();
		}
	}

	/**
	 * 切换到不同城市时清除筛选版本缓存，然后保存新城市为当前城市并结束页面
	 */
	private void loadComplete() {
		// Compares the id of the new city with that of the stored current city. Only when they
		// differ is the path of the private filterVersion directory passed to
		// SLFileUtil.remmoveFile, and any exception there is ignored so the switch still
		// completes.
		Cityinfor currentCity = GJDataHelper
				.getCurrentCityInfo(getApplicationContext());
		if (!newCityInfo.id.equals(currentCity.id)) {
			try {
				String fileName = "filterVersion";
				SLFileUtil.remmoveFile(getDir(fileName, Context.MODE_PRIVATE)
						.getAbsolutePath());
			} catch (Exception e) {
			}
		}
		// This runs even when the city is unchanged, so the caller gets RESULT_OK either way.
		GJDataHelper.saveCurrentCityInfo(getApplicationContext(), newCityInfo);
		setResult(RESULT_OK);
		finish();
	}

	// @ 保存搜索城市的历史记录
	public void saveSearchCityHistory(String searchCityHistory) {
		// Uses the application context from GJApplication, so every instance reads the same
		// history. A null value is stored as "", and commit writes synchronously.
		Context context = GJApplication.getContext();
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				PREF_NAME_SEARCH_CITY_HISTORY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(KEY_SEARCH_CITY, searchCityHistory == null ? ""
				: searchCityHistory);
		editor.commit();
	}

	// @ 获取搜索城市的历史记录
	public String getSearchCityHistory() {
		Context context = GJApplication.getContext();
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				PREF_NAME_SEARCH_CITY_HISTORY, Context.MODE_PRIVATE);
		// Returns "" when no history has been saved.
		return sharedPreferences.getString(KEY_SEARCH_CITY, "");
	}

	/**
	 * Ignores messages once the activity is finishing. A success sets its flag and calls
	 * loadComplete only if the other flag is already set. A failure dismisses progress and offers
	 * a retry that re-stores newCityInfo under a new key and runs loadCityData again, while the
	 * other button does nothing.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (isFinishing()) {
				return;
			}

			switch (msg.what) {
			case MESSAGE_GET_CATEGORIES:
				if (msg.arg1 == MESSAGE_ARG_SUCCESS) {
					isGetCategoriesSuccess = true;
					if (isGetCategoriesSuccess && isGetCityInforSuccess) {
						loadComplete();
					}
				} else if (msg.arg1 == MESSAGE_ARG_NOT_DATA) {
					dismissProgressDialog();
					showConfirmDialog("提示 ", "加载城市信息失败，请重试！ ",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// 未获取到信息
									if (newCityInfo != null) {
										String cityInfoKey = GJDataHelper
												.creatKey();
										GJDataHelper.put(cityInfoKey,
												newCityInfo);
										loadCityData(cityInfoKey);
									}
								}
							}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					// Relabels the dialog's right button for the retry action.
					setDialogRightButtonText("重试");
				}
				break;
			// Mirrors the categories case, but sets the city info flag instead.
			case MESSAGE_GET_CITY_INFO:// 加载
				if (msg.arg1 == MESSAGE_ARG_SUCCESS) {
					isGetCityInforSuccess = true;
					if (isGetCategoriesSuccess && isGetCityInforSuccess) {
						loadComplete();
					}
				} else if (msg.arg1 == MESSAGE_ARG_NOT_DATA) {
					dismissProgressDialog();
					showConfirmDialog("提示 ", "加载城市信息失败，请重试！ ",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// 未获取到信息
									if (newCityInfo != null) {
										String cityInfoKey = GJDataHelper
												.creatKey();
										GJDataHelper.put(cityInfoKey,
												newCityInfo);
										loadCityData(cityInfoKey);
									}
								}
							}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					setDialogRightButtonText("重试");
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
