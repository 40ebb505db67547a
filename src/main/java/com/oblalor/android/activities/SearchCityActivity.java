/*
 * Lets the user pick a city from a searchable list and makes it the app's current city. The list
 * comes from a CityResponse handed over through a DataCore key. Picking a city, by list tap or by
 * the title-bar search button, moves it to the front of a comma-joined history kept in
 * SharedPreferences and passes the Cityinfor to loadCityData under a fresh DataCore key.
 * loadCityData gets categories and city filter info from cache or network, and each result comes
 * back as a handler message. Only when both have succeeded does loadComplete save the city, set
 * RESULT_OK and finish.
 */
package com.oblalor.android.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblalor.android.App;
import com.oblalor.android.DataCore;
import com.oblalor.android.adapter.SLSearchCityAdapter;
import com.oblalor.android.common.GJActivity;
import com.oblalor.android.data.datamode.CityEntity;
import com.oblalor.android.data.datamode.CityResponse;
import com.oblalor.android.data.datamodel.GJCategroyVersion;
import com.oblalor.android.data.db.Cityinfor;
import com.oblalor.android.data.db.DBManagerBasic;
import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.lib.net.OnSaveHandler;
import com.oblalor.android.lib.net.OnSaveListener;
import com.oblalor.android.lib.net.RequestEntry;
import com.oblalor.android.lib.util.DeviceUtil;
import com.oblalor.android.lib.util.FileUtil;
import com.oblalor.android.lib.util.StreamUtil;
import com.oblalor.android.lib.util.Utils;
import com.oblalor.android.serviceclient.GJParser4Json;
import com.oblalor.android.widget.SLActionBar;

import java.io.File;
import java.io.InputStream;
import java.util.Vector;

public class SearchCityActivity extends GJActivity {
    /**
     * Source of every selectable city; searchCityEntities is read by the list fill, the prefix
     * search, the exact lookup and the history rebuild.
     */
    private CityResponse cityResponse;

    private ListView listView;
    private TextView noCityTextView;
    private SLSearchCityAdapter searchCityAdapter;
    /**
     * History as stored in preferences, most recent first, for example "C,A" after picking A and
     * then C.
     */
    private String searchCityHistory;
    /**
     * History names in display order; index 0 is the latest pick, and a name picked again is
     * removed before being reinserted, so no name appears twice.
     */
    private Vector<String> searchVector;
    /**
     * What the adapter currently shows; it can be the very same Vector object as
     * cityResponse.searchCityEntities (see initCityData and the clear-history branch), not a copy.
     */
    private Vector<CityEntity> cityVector;
    private EditText mSearchBox;
    // 清空小图标
    private ImageView mClearSearchImageView;

    /**
     * City being switched to; set in loadCityData and read by the request callbacks, the retry
     * dialog and loadComplete.
     */
    private Cityinfor newCityInfo;
    // 顶部搜索框按钮
    private ImageView mTitleBarSearchButton;

    public static final String KEY_SEARCH_CITY = "search_city";
    public static final String PREF_NAME_SEARCH_CITY_HISTORY = "search_city_history";
    /**
     * Matched against the tapped row's text to spot the clear-history row; it must stay identical
     * to the name given to that row in initCityData.
     */
    private static final String KEY_CLEAN_HISTORY = "清空搜索记录";

    /**
     * Message.what values tell the two load results apart; the arg1 values below mark success or
     * failure.
     */
    private static final int MESSAGE_GET_CATEGORIES = 1;
    private static final int MESSAGE_GET_CITY_INFO = 2;
    private static final int MESSAGE_ARG_SUCCESS = 3;
    private static final int MESSAGE_ARG_NOT_DATA = 4;

    /**
     * Both flags must be true before loadComplete runs; they are never reset, so after a retry a
     * result that already succeeded still counts.
     */
    private boolean isGetCategoriesSuccess = false;
    private boolean isGetCityInforSuccess = false;
    SLActionBar mSlActionBar;
    /**
     * Created on the main thread when the activity is built, so the network callbacks that post
     * here have their UI work run on that thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Results that arrive after the activity has started finishing are dropped.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case MESSAGE_GET_CATEGORIES:

                    if (msg.arg1 == MESSAGE_ARG_SUCCESS) {
                        isGetCategoriesSuccess = true;
                        // Whichever of the two success messages arrives second triggers
                        // loadComplete; the first one only sets its flag.
                        if (isGetCategoriesSuccess && isGetCityInforSuccess) {
                            loadComplete();
                        }
                    } else if (msg.arg1 == MESSAGE_ARG_NOT_DATA) {
                        // Failure hides the progress dialog and offers a retry; the retry stores
                        // newCityInfo under a fresh key because loadCityData reads the city back
                        // by key.
                        dismissProgressDialog();
                        showConfirmDialog("提示 ",
                                "加载城市信息失败，请重试！ ",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (newCityInfo != null) {
                                            String key = DataCore.creatKey();
                                            DataCore.put(key, newCityInfo);
                                            loadCityData(key);
                                        }
                                    };
                                }, new DialogInterface.OnClickListener() {

                                    // This listener does nothing, so the user stays on the search
                                    // screen and can pick again.
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }

                                });
                        setDialogRightButtonText("重试");
                    }
                    break;
                // Same handling as the category branch, driven by the city-info result.
                case MESSAGE_GET_CITY_INFO:
                    if (msg.arg1 == MESSAGE_ARG_SUCCESS) {
                        isGetCityInforSuccess = true;
                        if (isGetCategoriesSuccess && isGetCityInforSuccess) {
                            loadComplete();
                        }
                    } else if (msg.arg1 == MESSAGE_ARG_NOT_DATA) {
                        dismissProgressDialog();
                        showConfirmDialog("提示 ",
                                "加载城市信息失败，请重试！ ",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (newCityInfo != null) {
                                            String key = DataCore.creatKey();
                                            DataCore.put(key, newCityInfo);
                                            loadCityData(key);
                                        }
                                    };
                                }, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }

                                });
                        setDialogRightButtonText("重试");
                    }
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mApplicationStopedUnexpectedly) {
            return;
        }
        // The caller must put a CityResponse in DataCore and pass its key; a missing key or any
        // other object closes the screen at once.
        String key = getIntent().getStringExtra("city_response");
        if (key != null) {
            Object object = DataCore.get(key, true);
            if (object != null && object instanceof CityResponse) {
                cityResponse = (CityResponse) object;
                setContentView(R.layout.sl_search_city);
                // Order matters: initCityData reads the history vector filled here, and initView
                // gives the adapter the cityVector that initCityData builds.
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

    /**
     * Splits the stored string on commas, so "C,A" gives ["C","A"]; an empty or missing value
     * leaves the vector empty.
     */
    private void initHistory() {
        searchCityHistory = getSearchCityHistory();
        searchVector = new Vector<String>();
        if (searchCityHistory == null || searchCityHistory.length() <= 0) {
            return;
        }
        String[] cities = searchCityHistory.split(",");
        for (String city : cities) {
            searchVector.add(city);
        }
    }

    /**
     * With history, builds copies of the matching response entities in history order with showIcon
     * 1 and appends a clear-history row with showIcon 2. For example, history ["C","A"] gives [C,
     * A, clear row]. Names no longer in the response are skipped. With no history, the full
     * response list is shown as is.
     */
    public void initCityData() {
        if (searchVector.size() > 0) {
            cityVector = new Vector<CityEntity>();
            for (String cityName : searchVector) {
                for (int i = 0; i < cityResponse.searchCityEntities.size(); i++) {
                    CityEntity entity = cityResponse.searchCityEntities.elementAt(i);
                    if (cityName.equals(entity.cityName)) {
                        // Copies the entity so that setting showIcon does not change the shared
                        // entity in the response list.
                        CityEntity tmpEntity = new CityEntity();
                        tmpEntity.cityName = entity.cityName;
                        tmpEntity.spellName = entity.spellName;
                        tmpEntity.cityId = entity.cityId;
                        tmpEntity.showIcon = 1;
                        cityVector.add(tmpEntity);
                        break;
                    }

                }
            }
            // The clear-history row has no cityId; taps on it are caught by its text before
            // getCityData is reached.
            CityEntity entity = new CityEntity();
            entity.showIcon = 2;
            entity.cityName = "清空搜索记录";
            cityVector.add(entity);
        } else {
            cityVector = cityResponse.searchCityEntities;
        }
    }

    /**
     * Swaps the action bar title for a custom search bar and wires the text watcher, clear, back
     * and search buttons and list taps.
     */
    private void initView() {
        mSlActionBar = (SLActionBar) findViewById(R.id.sl_actionbar);
        View v = LayoutInflater.from(this).inflate(R.layout.sl_search_city_action_bar, null);
        mSlActionBar.getLayoutTitleContainer().removeAllViews();
        mSlActionBar.getLayoutTitleContainer().addView(v);
        mSearchBox = (EditText) v.findViewById(R.id.search_edit);
        mSearchBox.setHint("输入城市搜索");
        mSearchBox.setAnimation(AnimationUtils.loadAnimation(this,
                R.anim.slide_in_right));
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
                // Any edit hides the no-city warning that the search button may have shown.
                noCityTextView.setVisibility(View.GONE);
                // Non-empty text shows prefix matches; empty text rebuilds the history view, so
                // clearing the box brings the history back.
                if (s.toString().length() > 0) {
                    cityVector = getMatchCityName(s.toString());
                    if (cityVector == null) {
                        cityVector = new Vector<CityEntity>();
                    }
                    searchCityAdapter.setContents(cityVector);
                } else {
                    initCityData();
                    searchCityAdapter.setContents(cityVector);
                }
            }

        });
        mClearSearchImageView = (ImageView) findViewById(R.id.clear_btn);
        mClearSearchImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which restores the history or full
                // list.
                mSearchBox.setText("");

            }
        });
        View backButton = v.findViewById(R.id.btn_search_back_left);
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTitleBarSearchButton = (ImageView) v.findViewById(R.id.btn_search_right);
        // Asks for the keyboard to be shown when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        mTitleBarSearchButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The search button needs an exact name or spelling match; a prefix that only
                // matches in the list is not enough and shows the warning.
                CityEntity entity = findCity(mSearchBox.getText().toString());
                if (entity == null) {
                    noCityTextView.setVisibility(View.VISIBLE);
                } else if (entity.cityId != null && entity.cityId.length() > 0) {
                    Cityinfor cityInfo = DBManagerBasic.getCityInfoByCityId(
                            getContentResolver(), entity.cityId);
                    if (cityInfo != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(
                                mSearchBox.getApplicationWindowToken(), 0);
                        // Moves the pick to the front, for example ["A","B","C"] picking C gives
                        // ["C","A","B"], then saves the joined string before starting the load.
                        if (searchVector.contains(cityInfo.cityName)) {
                            searchVector.remove(cityInfo.cityName);
                        }
                        searchVector.add(0, cityInfo.cityName);
                        searchCityHistory = getHistory();
                        saveSearchCityHistory(searchCityHistory);
                        String key = DataCore.creatKey();
                        DataCore.put(key, cityInfo);
                        loadCityData(key);
                    }
                }
            }
        });
        // These are looked up after the watcher is attached, but the watcher only reads them on
        // later edits, by which time they are set.
        noCityTextView = (TextView) findViewById(R.id.activity_city_filter_warning);
        listView = (ListView) findViewById(R.id.activity_city_filter_listview);

        searchCityAdapter = new SLSearchCityAdapter(this);
        listView.setAdapter(searchCityAdapter);
        searchCityAdapter.setContents(cityVector);
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position,
                    long id) {
                // Rows are identified by their displayed text, which is how the clear-history row
                // is recognised regardless of its position.
                String key = ((TextView) v
                        .findViewById(R.id.activity_city_filter_listview_item_textview))
                        .getText().toString();
                if (KEY_CLEAN_HISTORY.equals(key)) {
                    // Clearing empties both the saved string and the in-memory vectors, then falls
                    // back to showing the full response list.
                    searchCityHistory = "";
                    saveSearchCityHistory(searchCityHistory);
                    searchVector.removeAllElements();
                    cityVector.removeAllElements();
                    cityVector = cityResponse.searchCityEntities;
                    searchCityAdapter.setContents(cityVector);
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(
                            mSearchBox.getApplicationWindowToken(), 0);
                    // Position indexes the adapter's current contents, which may be history,
                    // matches or the full list.
                    getCityData(position);
                }
            }
        });
    }

    /**
     * Lowercases the query and keeps entities whose cityName or spellName starts with it; returns
     * a new vector, empty when nothing matches, or null for an empty query.
     */
    public Vector<CityEntity> getMatchCityName(String cityName) {

        if (cityName == null || cityName.length() == 0) {
            return null;
        }
        cityName = cityName.toLowerCase();
        Vector<CityEntity> vector = new Vector<CityEntity>();
        for (CityEntity entity : cityResponse.searchCityEntities) {
            if (entity.cityName.startsWith(cityName)
                    || entity.spellName.startsWith(cityName)) {
                vector.add(entity);
            }
        }
        return vector;
    }

    /**
     * Case-sensitive exact match on cityName or spellName; the first match in list order wins, and
     * null means no match.
     */
    public CityEntity findCity(String cityName) {

        CityEntity entity = null;
        for (int i = 0; i < cityResponse.searchCityEntities.size(); i++) {
            entity = cityResponse.searchCityEntities.get(i);
            if (entity.cityName.equals(cityName) || entity.spellName.equals(cityName)) {
                return entity;
            }
        }
        return null;
    }

    /**
     * Returns silently when the row is not a CityEntity, has no cityId, or the database has no
     * city for that id; otherwise updates history and starts the load like the search button does.
     */
    public void getCityData(int position) {
        Vector vector = searchCityAdapter.getContents();
        if (vector == null) {
            return;
        }
        Object object = vector.elementAt(position);
        if (object == null || !(object instanceof CityEntity)) {
            return;
        }
        CityEntity entity = (CityEntity) object;
        if (entity.cityId == null || entity.cityId.length() <= 0) {
            return;
        }
        Cityinfor cityInfo = DBManagerBasic.getCityInfoByCityId(getContentResolver(),entity.cityId);
        if (cityInfo != null) {
            if (searchVector.contains(cityInfo.cityName)) {
                searchVector.remove(cityInfo.cityName);
            }
            searchVector.add(0, cityInfo.cityName);
            searchCityHistory = getHistory();
            saveSearchCityHistory(searchCityHistory);
            String key = DataCore.creatKey();
            DataCore.put(key, cityInfo);
            loadCityData(key);
        }
    }



    /**
     * Joins the history with commas, so ["C","A"] gives "C,A" and an empty vector gives "".
     */
    protected String getHistory() {
        String str = "";
        if (searchVector.size() > 0) {
            str = searchVector.get(0);
            for (int i = 1; i < searchVector.size(); i++) {
                str = str + "," + searchVector.get(i);
            }
        }
        return str;
    }

    /**
     * Returns when the key is unknown to DataCore. A progress dialog is shown; it is dismissed
     * here only on failure, because success finishes the activity.
     */
    private void loadCityData(String key) {
        if (key == null || !DataCore.isContainsKey(key)) {
            return;
        }
        showProgressDialog("内容获取中...");

        newCityInfo = (Cityinfor) DataCore.get(key, true);

        Cityinfor oldCityInfo = DataCore.getCurrentCityInfo(getApplicationContext());
        // Reselecting the current city keeps its district and street indexes and tries cached data
        // first; a different city fetches both parts from the network.
        if (newCityInfo.id.equals(oldCityInfo.id)) {
            newCityInfo.currentDistrictIndex = oldCityInfo.currentDistrictIndex;
            newCityInfo.currentStreetIndex = oldCityInfo.currentStreetIndex;
            getCategoriesAndCityInfo();
        } else {
            DeviceUtil.getUUID();
            // 同步城市大类
            requestCategories();
            // 获取城市筛选信息
            requestCityInfo();
        }
    }

    /**
     * Cached categories count as success at once, while a background request refreshes them; city
     * info comes from the local file, or from the network if the file cannot be read.
     */
    private void getCategoriesAndCityInfo() {
        final Vector<GJCategroyVersion> vector = DataCore.getLastCategoriesVersion();
        if (vector == null || vector.size() <= 0) {
            requestCategories();
        } else {
            Message message = handler.obtainMessage(MESSAGE_GET_CATEGORIES,MESSAGE_ARG_SUCCESS, 0);
            message.obj = vector;
            handler.sendMessage(message);
            DataCore.getLastCategoriesFromNetwork(this, new OnSaveHandler() {

                @Override
                public void onComplete(boolean success, RequestEntry requestEntry) {
                    if (success) {
                        InputStream input = (InputStream) requestEntry.userData;
                        String content = StreamUtil.getStringFromInputStream(input);
                        Vector<GJCategroyVersion> categroyVersions = GJParser4Json.parseCategory(content);
                        if (categroyVersions != null
                                && categroyVersions.size() > 0) {
                            for (int i = 0; i < categroyVersions.size(); i++) {
                                GJCategroyVersion newVersion = categroyVersions.get(i);
                                // Each fetched version replaces the cached one with the same
                                // category id at the same index, so order is kept; fetched
                                // versions with no cached match are not added.
                                for (int j = 0; j < vector.size(); j++) {
                                    GJCategroyVersion oldVersion = vector.get(j);
                                    if (newVersion != null
                                            && oldVersion != null
                                            && newVersion.getCatagroyId() == oldVersion
                                            .getCatagroyId()) {
                                        vector.remove(j);
                                        vector.insertElementAt(newVersion, j);
                                        break;
                                    }
                                }
                            }

                            // The merged list is written to a private directory and put back into
                            // DataCore for later reads.
                            String path = getDir("acategories",
                                    Context.MODE_PRIVATE).getAbsolutePath();
                            path += File.separator + "acategories_data";
                            Utils.serializeObject(vector, path);
                            // 将大类数据添加到缓存中
                            DataCore.put("last_category_versions",
                                    vector);
                        }
                    }
                }
            }, newCityInfo, true);
        }

        // A readable file counts as success at once, with a version update started in the
        // background.
        boolean isGetCityInfor = DataCore.readCityInfoFromFile(getApplicationContext(), newCityInfo);
        if (isGetCityInfor) {
            DataCore.startUpdateCityVersion(getApplicationContext(), newCityInfo);

            Message message = handler.obtainMessage(MESSAGE_GET_CITY_INFO, MESSAGE_ARG_SUCCESS, 0);
            message.obj = newCityInfo;
            handler.sendMessage(message);
        } else {
            requestCityInfo();
        }

    }

    /**
     * Success requires DataCore to hold a non-empty category list after the request; anything else
     * sends the failure message.
     */
    private void requestCategories() {
        OnSaveListener listener = new OnSaveListener() {

            @Override
            public void onSaveCompleted(boolean success, RequestEntry requestEntry) {
                Vector<GJCategroyVersion> categoryVector = null;
                if (success) {
                    categoryVector = DataCore.getLastCategoriesVersion();
                }
                if (categoryVector != null && categoryVector.size() > 0) {
                    Message message = handler.obtainMessage(MESSAGE_GET_CATEGORIES, MESSAGE_ARG_SUCCESS, 0);
                    message.obj = categoryVector;
                    handler.sendMessage(message);
                } else {
                    Message message = handler.obtainMessage(MESSAGE_GET_CATEGORIES, MESSAGE_ARG_NOT_DATA, 0);
                    handler.sendMessage(message);
                }
            }
        };
        DataCore.getLastCategoriesFromNetwork(getApplicationContext(), listener, newCityInfo,false);
    }

    /**
     * Success requires both the network request and the following file read to succeed; either
     * failure sends the failure message.
     */
    private void requestCityInfo() {
        OnSaveListener listener = new OnSaveListener() {

            @Override
            public void onSaveCompleted(boolean success,RequestEntry requestEntry) {
                if (success) {
                    boolean isRead = DataCore.readCityInfoFromFile(getApplicationContext(), newCityInfo);
                    if (isRead) {
                        Message message = handler.obtainMessage(MESSAGE_GET_CITY_INFO, MESSAGE_ARG_SUCCESS, 0);
                        message.obj = newCityInfo;
                        handler.sendMessage(message);

                    } else {
                        Message message = handler.obtainMessage(MESSAGE_GET_CITY_INFO, MESSAGE_ARG_NOT_DATA, 0);
                        handler.sendMessage(message);
                    }
                } else {
                    Message message = handler.obtainMessage(MESSAGE_GET_CITY_INFO, MESSAGE_ARG_NOT_DATA, 0);
                    handler.sendMessage(message);
                }
            }
        };
        DataCore.getLastGeographyFromNetwork(getApplicationContext(), newCityInfo, false, listener);
    }

    /**
     * On a city change the filterVersion data is deleted, ignoring errors so the switch still
     * completes; then the new city is saved and the caller gets RESULT_OK.
     */
    private void loadComplete() {
        Cityinfor oldCityInfo = DataCore
                .getCurrentCityInfo(getApplicationContext());
        if (!newCityInfo.id.equals(oldCityInfo.id)) {
            try {
                String path = getDir("filterVersion", Context.MODE_PRIVATE)
                        .getAbsolutePath();
                FileUtil.remmoveFile(path);
            } catch (Exception e) {
            }
        }
        DataCore.saveCurrentCityInfo(getApplicationContext(), newCityInfo);
        setResult(RESULT_OK);
        finish();
    }

    // 将搜索的历史纪录保存到SharePreferences中
    public void saveSearchCityHistory(String cityName) {
        SharedPreferences preference = App.getApp_2().getSharedPreferences(
                PREF_NAME_SEARCH_CITY_HISTORY, MODE_PRIVATE);
        Editor editor = preference.edit();
        editor.putString(KEY_SEARCH_CITY, cityName == null ? "" : cityName);
        editor.commit();
    }

    /**
     * Returns "" when nothing is saved, which initHistory treats as no history.
     */
    public String getSearchCityHistory() {
        SharedPreferences preference = App.getApp_2().getSharedPreferences(
                PREF_NAME_SEARCH_CITY_HISTORY, MODE_PRIVATE);
        String searchHistory = preference.getString(KEY_SEARCH_CITY, "");
        return searchHistory;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
