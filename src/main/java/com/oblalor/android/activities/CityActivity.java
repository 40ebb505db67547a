/*
 * Shows a city picker screen. The city list is parsed once from the bundled "city.properties"
 * asset into a static response and shown in an alphabet-indexed list with pinned section headers.
 * A header row shows the located city, a progress state or a failure. A pick either returns the
 * city id and name to the caller (pub mode), or looks up the full city info, saves it as the
 * current city and finishes. A Handler runs location starts and collects the category and
 * geography loading results; loading ends only after both report success, and then the new city is
 * saved.
 */
package com.oblalor.android.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblalor.android.DataCore;
import com.oblalor.android.adapter.SLCityAdapter;
import com.oblalor.android.common.GJActivity;
import com.oblalor.android.data.GJDataHelper;
import com.oblalor.android.data.datamode.CityEntity;
import com.oblalor.android.data.datamode.CityResponse;
import com.oblalor.android.data.datamodel.GJCategroyVersion;
import com.oblalor.android.data.db.Cityinfor;
import com.oblalor.android.data.db.DBManagerBasic;
import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.lib.location.GJLocationInfo;
import com.oblalor.android.lib.location.LocManager;
import com.oblalor.android.lib.location.RequestLocationHandler;
import com.oblalor.android.lib.net.OnSaveHandler;
import com.oblalor.android.lib.net.OnSaveListener;
import com.oblalor.android.lib.net.RequestEntry;
import com.oblalor.android.lib.ui.AlphabetIndexLayout;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.lib.util.DeviceUtil;
import com.oblalor.android.lib.util.FileUtil;
import com.oblalor.android.lib.util.StreamUtil;
import com.oblalor.android.lib.util.Utils;
import com.oblalor.android.pinned.MySectionIndexer;
import com.oblalor.android.pinned.PinnedHeaderListView;
import com.oblalor.android.serviceclient.GJParser4Json;
import com.oblalor.android.utils.GJNavigation;
import com.oblalor.android.utils.GUtil;
import com.oblalor.android.widget.SLActionBar;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Vector;

public class CityActivity extends GJActivity implements View.OnClickListener {

  public static final String TAG = "CityActivity";
  /**
   * Intent extra for the search screen; its value is a DataCore key under which the shared
   * CityResponse is stored, not the response itself.
   */
  public static final String KEY_CITY_RESPONSE = "city_response";
  public static final String EXTRA_FROM_LAUNCH = "extra_from_launch";
  /**
   * Request code for SearchCityActivity; an OK result from it also closes this screen in
   * onActivityResult.
   */
  public static final int REQUEST_EXIT = 1;
  /**
   * 启动定位
   */
  private static final int MESSAGE_START_LOCATION = 1;
  /**
   * Handler "what" codes; for the two loading codes, arg1 carries MESSAGE_ARG_SUCCESS or
   * MESSAGE_ARG_NOT_DATA.
   */
  private static final int MESSAGE_GET_CATEGORIES = 6;
  private static final int MESSAGE_GET_CITY_INFO = 7;
  private static final int MESSAGE_ARG_SUCCESS = 8;
  private static final int MESSAGE_ARG_NOT_DATA = 9;

  /**
   * Taken from the "extra_from_uiitem_pub" intent extra; in this mode picks are returned as id and
   * name extras instead of being saved, and the search box is hidden.
   */
  private boolean mIsPub = false;

  /**
   * Static, so later instances in the same process reuse the parsed asset; it is built only while
   * null.
   */
  private static CityResponse cityResponse;

  private PinnedHeaderListView mPinnedHeaderListView;
  private AlphabetIndexLayout alphabetIndexLayout;

  private SLCityAdapter allSLCityAdapter;
  private LinearLayout headerLayout;

  private LinearLayout locationingLayout;

  private LinearLayout locationFailLayout;
  private LinearLayout locationSuccessLayout;

  private TextView locationCityTextView;

  private LinearLayout inputLayout;
  SLActionBar mSlActionBar;
  Dialog mMsgDialog;

  Cityinfor mCurrentCity = null; //记录使用前已经设定的cityinfo

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    mIsPub = getIntent().getBooleanExtra("extra_from_uiitem_pub", false);
    super.onCreate(savedInstanceState);
    // When the base activity reports an unexpected stop, all setup below is skipped, so none of
    // the view fields are assigned.
    if (mApplicationStopedUnexpectedly) {
      return;
    }

    setContentView(R.layout.sl_city);

    mSlActionBar = (SLActionBar) findViewById(R.id.sl_actionbar);
    mSlActionBar.setTitle("选择城市");

    // cityResponse is assigned before the asset is read, so later instances skip this block even
    // if the load threw; on IOException finish() is requested but the rest of onCreate still runs.
    if (cityResponse == null) {
      cityResponse = new CityResponse();
      Properties mProperties = new Properties();
      InputStream cityStream = null;
      try {
        cityStream = getAssets().open("city.properties");
        mProperties.load(cityStream);
        cityResponse.parse(mProperties);
      } catch (IOException e) {
        finish();
        GUtil.showToast("加载城市列表出错。");
      } finally {
        if (cityStream != null) {
          try {
            cityStream.close();
          } catch (IOException e) {
          }
        }
      }
    }
    mCurrentCity = DataCore.getCurrentCityInfo(this);
    // The cancel icon is shown only when a current city with a real name already exists, and this
    // activity handles its click.
    if (hasSetCity()) {
      mSlActionBar.setBackImage(R.drawable.ic_cancel_first_normal, this);
    }

    LinearLayout searchBox = (LinearLayout) this.findViewById(R.id.searchBox);
    // Pub mode hides the search box and uses a shorter title.
    if (mIsPub) {
      searchBox.setVisibility(View.GONE);
      mSlActionBar.setTitle("城市");
    }

    inputLayout = (LinearLayout) findViewById(R.id.activity_city_search_input);
    inputLayout.setOnClickListener(this);

    alphabetIndexLayout = (AlphabetIndexLayout) findViewById(R.id.activity_city_gjalphabetindexlistview);
    // 初始化
    LinearLayout pinnedListeContainer = (LinearLayout) LayoutInflater
        .from(CityActivity.this).inflate(
            R.layout.item_pinned_header_list_view, null);
    mPinnedHeaderListView = (PinnedHeaderListView) pinnedListeContainer
        .findViewById(R.id.pinned_header_list_view);
    // The pinned list is inflated separately and handed to the index layout, which hosts it
    // alongside the letter index.
    alphabetIndexLayout.initView(this, pinnedListeContainer,
        mPinnedHeaderListView);

    headerLayout = (LinearLayout) this.getLayoutInflater().inflate(
        R.layout.sl_city_header, null);

    locationingLayout = (LinearLayout) headerLayout
        .findViewById(R.id.activity_city_gps_loading);

    locationFailLayout = (LinearLayout) headerLayout
        .findViewById(R.id.activity_city_gps_fail);
    locationFailLayout.setOnClickListener(this);

    locationSuccessLayout = (LinearLayout) headerLayout
        .findViewById(R.id.activity_city_gps_linearlayout);
    locationSuccessLayout.setOnClickListener(this);

    locationCityTextView = (TextView) headerLayout
        .findViewById(R.id.activity_city_gps_textview);

    // The header row holds three mutually exclusive states: locating, failed (tap to retry) and
    // located (tap to pick that city).
    alphabetIndexLayout.addHeaderView(headerLayout);

    alphabetIndexLayout.setPinnedEntitis(cityResponse.mPinnedEntities);
    // One indexer is shared by the index layout and the adapter so their section positions agree.
    MySectionIndexer mAntent = new MySectionIndexer(
        cityResponse.mPinnedEntities);
    alphabetIndexLayout.setMySectionIndexer(mAntent);

    allSLCityAdapter = new SLCityAdapter(this);
    allSLCityAdapter.setMySectionIndexer(mAntent);
    alphabetIndexLayout.setAdapter(allSLCityAdapter);
    allSLCityAdapter.setContents(cityResponse.cityEntities);
    alphabetIndexLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view,
          int position, long id) {
        // The header view takes list position 0, so positions shift by one: tapping the first city
        // (position 1) reads contents index 0, and tapping the header gives -1, which getCityData
        // ignores.
        getCityData(allSLCityAdapter, position - 1);
      }
    });

    View titleView = getLayoutInflater().inflate(R.layout.sl_city_title,
        mPinnedHeaderListView, false);
    TextView letterTextView = (TextView) titleView
        .findViewById(R.id.activity_city_title_letter);
    mPinnedHeaderListView.setPinnedHeaderView(titleView, letterTextView);

    mPinnedHeaderListView.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem,
          int visibleItemCount, int totalItemCount) {
        // Called on every scroll so the pinned header shows the section letter of the first
        // visible item.
        mPinnedHeaderListView
            .configureHeaderView(firstVisibleItem);
      }

    });

    // 定位城市
    Cityinfor nearCityInfor = GJDataHelper.getNearCityInfor();
    // A cached nearby city with a name is shown at once; otherwise locating starts through the
    // handler queue.
    if (nearCityInfor != null && nearCityInfor.cityName != null) {
      showLocationCity(nearCityInfor.cityName);
    } else {
      handler.sendEmptyMessage(MESSAGE_START_LOCATION);
    }
  }

  private boolean hasSetCity() {
    // The literal text "null" counts as no city, as does a null object or a null name.
    return mCurrentCity != null && mCurrentCity.cityName != null && !"null".equals(mCurrentCity.cityName);
  }

  /**
   * Set only after a settings screen was opened from a location dialog; onResume clears it and
   * restarts locating once on return.
   */
  private boolean isOpenSet = false;

  @Override
  protected void onResume() {
    super.onResume();

    if (isOpenSet) {
      isOpenSet = false;
      handler.sendEmptyMessage(MESSAGE_START_LOCATION);
    }

  }

  @Override
  public void onBackPressed() {
    // Back is refused with a toast until a current city exists, so the user cannot leave without
    // one.
    if (!hasSetCity()) {
      GUtil.showToast("您需要选择一个城市!");
    } else {
      super.onBackPressed();
    }
  }

  /**
   * Maps a list position to a CityEntity and acts on it. A position past the end is clamped to the
   * last item, e.g. 5 items and position 7 reads index 4. Negative positions, null or empty
   * contents, non-CityEntity items and entities with a null or empty id do nothing.
   */
  public void getCityData(SLCityAdapter mAdapter, int position) {
    if (position >= 0) {
      Vector<?> mVector = mAdapter.getContents();
      if (mVector != null) {
        if (mVector.size() > 0) {
          int positionCity = position;
          if (position > mVector.size() - 1) {
            positionCity = mVector.size() - 1;
          }
          Object object = mVector.elementAt(positionCity);
          if (object != null && object instanceof CityEntity) {
            CityEntity cityEntity = (CityEntity) object;
            DLog.d(TAG, "cityEntity:" + cityEntity);
            if (cityEntity.cityId != null && cityEntity.cityId.length() > 0) {
              // Pub mode hands back id and name only and leaves the stored current city untouched.
              if (mIsPub) {
                Intent intent = new Intent();
                intent.putExtra("extra_picked_cityid", cityEntity.cityId);
                intent.putExtra("extra_picked_cityname", cityEntity.cityName);
                setResult(RESULT_OK, intent);
                finish();
              } else {

                // If no city info is found for the id, the screen still finishes, but without
                // setting a result.
                Cityinfor cityinfor = DBManagerBasic.getCityInfoByCityId(
                    getContentResolver(), cityEntity.cityId);
                DLog.d(TAG, "cityinfo:" + cityinfor);
                if (cityinfor != null) {

                  // 添加数据到datacore,作为点选城市的处理
                  String key = DataCore.creatKey();
                  DataCore.put(key, cityinfor);

                  // 处理最后选择的城市。
                  DataCore.saveCurrentCityInfo(
                      getApplicationContext(), cityinfor);

                  Intent intent = new Intent();
                  intent.putExtra("city", cityinfor);
                  setResult(RESULT_OK, intent);
                }
                finish();
              }

            }
          }
        }
      }
    }
  }

  /**
   * Callbacks from LocManager. Every failure path switches the header to the failed state; an
   * unavailable provider and a parse error needing internet also offer to open the relevant
   * settings screen.
   */
  private RequestLocationHandler locationListener = new RequestLocationHandler() {

    public void onProviderUnavailable2() {
      showLocationFail();

      showMessageDialog("定位失败", "此功能需要进行定位，是否启动定位？", "开启定位",
          new View.OnClickListener() {

            @Override
            public void onClick(View v) {
              try {
                startActivity(new Intent(
                    "android.settings.LOCATION_SOURCE_SETTINGS"));
                // The flag is set only when the settings activity actually started, so onResume
                // restarts locating only in that case.
                isOpenSet = true;
              } catch (ActivityNotFoundException e) {
                toast("抱歉，您的设备不支持定位");
              }
            }
          });
    };

    public void onParseError2(final boolean needInternet) {
      showLocationFail();
      // Only a parse error that needs internet shows a dialog; other parse errors just show the
      // failed state.
      if (needInternet) {
        showMessageDialog("定位失败", "需要网络才能解析地址，是否启用网络？",
            "设置", new View.OnClickListener() {

              @Override
              public void onClick(View v) {
                try {
                  startActivity(new Intent(
                      "android.settings.SETTINGS"));
                  isOpenSet = true;
                } catch (ActivityNotFoundException e) {
                  toast("抱歉，您的设备不支持定位");
                }
              }
            });
      }
    }

    public void onTimeout2() {
      showLocationFail();
    }

    public void onLocationObtained2(GJLocationInfo location) {
      // The located city id is turned into a string by concatenation for the database lookup; a
      // match with a non-null id is cached as the near city, which the located-city row click
      // later reads.
      Cityinfor cityInfoByCityId = DBManagerBasic.getCityInfoByCityId(
          getContentResolver(), "" + location.getCityID());
      DLog.d(TAG, "onLocationObtained2:" + location);
      if (cityInfoByCityId != null && cityInfoByCityId.id != null) {
        DataCore.setNearCityInfor(cityInfoByCityId);
        showLocationCity(cityInfoByCityId.cityName);
      } else {
        showLocationFail();
      }

    }
  };

  /**
   * The locating state is shown before the request, so any later callback replaces it with the
   * final state.
   */
  private void startLocation() {
    locationingLayout.setVisibility(View.VISIBLE);
    locationFailLayout.setVisibility(View.GONE);
    locationSuccessLayout.setVisibility(View.GONE);

    LocManager.getInstance().requestLocation(locationListener);
  }

  private void showMessageDialog(String title, String message,
      String sureText, final View.OnClickListener clickListener) {
    // Nothing is shown while the activity is finishing.
    if (isFinishing()) {
      return;
    }

    // The dialog is built once and reused; each call rewrites the title, text, button label and
    // both listeners, so the latest caller's action is the one that runs.
    if (mMsgDialog == null) {
      mMsgDialog = GJNavigation.getCustomDialog(
          this, R.layout.sl_two_btn_dialog, false);
    }

    TextView dlg_title = (TextView) mMsgDialog
        .findViewById(R.id.txt_dialog_title);
    dlg_title.setText(title);

    ((TextView) mMsgDialog.findViewById(R.id.txt_content))
        .setText(message);

    Button cancelButton = (Button) mMsgDialog
        .findViewById(R.id.btn_datetime_cancel);
    cancelButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        mMsgDialog.dismiss();
      }
    });
    Button okButton = (Button) mMsgDialog
        .findViewById(R.id.btn_datetime_sure);
    okButton.setText(sureText);
    okButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        // Dismissed before the callback runs, so the callback can reopen the same dialog, as the
        // retry path may do.
        mMsgDialog.dismiss();
        if (clickListener != null) {
          clickListener.onClick(arg0);
        }
      }
    });
    mMsgDialog.show();
  }

  // 定位失败
  public void showLocationFail() {
    DLog.d(TAG, "showLocationFail");
    locationingLayout.setVisibility(View.GONE);
    locationSuccessLayout.setVisibility(View.GONE);
    locationFailLayout.setVisibility(View.VISIBLE);
  }

  // 定位成功
  public void showLocationCity(String cityName) {
    DLog.d(TAG, "showLocationCity");
    locationingLayout.setVisibility(View.GONE);
    locationFailLayout.setVisibility(View.GONE);
    locationSuccessLayout.setVisibility(View.VISIBLE);
    locationCityTextView.setText(cityName);
  }

  @Override
  public void onClick(View v) {
    // Cancel from the action bar returns RESULT_CANCELED, but only when a current city is already
    // set.
    if (v.getId() == R.id.btn_title_left) {
      // 取消
      if (hasSetCity()) {
        setResult(RESULT_CANCELED);
        finish();
      } else {
        GUtil.showToast("您需要选择一个城市!");
      }
    } else if (v == inputLayout) {
      Intent intent = new Intent(this, SearchCityActivity.class);
      // The search screen gets the response through a DataCore key under KEY_CITY_RESPONSE; if the
      // response is null, no extra is added.
      if (cityResponse != null) {
        String key = DataCore.creatKey();
        DataCore.put(key, cityResponse);
        intent.putExtra(KEY_CITY_RESPONSE, key);
      }
      startActivityForResult(intent, REQUEST_EXIT);
    } else if (v == locationFailLayout) {
      startLocation();
    } else if (v == locationSuccessLayout) {
      // Reads the near city cached by onLocationObtained2; when it is null the tap does nothing.
      Cityinfor nearCityInfor = DataCore.getNearCityInfor();
      if (nearCityInfor != null) {
        if (mIsPub) {
          Intent intent = new Intent();
          intent.putExtra("extra_picked_cityid", nearCityInfor.cityId);
          intent.putExtra("extra_picked_cityname", nearCityInfor.cityName);
          setResult(RESULT_OK, intent);
          finish();
        } else {

          String keyGps = DataCore.creatKey();
          DataCore.put(keyGps,
              nearCityInfor);
          DataCore.saveCurrentCityInfo(getApplicationContext(),
              nearCityInfor);

          // Unlike a list pick, this result carries no "city" extra; the choice is only saved
          // through DataCore.
          setResult(RESULT_OK);
          finish();

        }
      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only an OK result from the search screen closes this one; a cancel leaves the list open.
    if (requestCode == REQUEST_EXIT && resultCode == RESULT_OK) {
      finish();
    }
  }

  /**
   * Both flags must be true before loadComplete runs. They are only ever set true here, so on a
   * retry a half that already succeeded stays counted.
   */
  private boolean isGetCategoriesSuccess = false;
  private boolean isGetCityInforSuccess = false;

  /**
   * The city being loaded. It is set in loadCityData and read by the request callbacks, the retry
   * handlers and loadComplete.
   */
  private Cityinfor newCityInfo;

  /**
   * Takes a DataCore key holding the target Cityinfor; a null or unknown key returns without
   * showing progress.
   */
  private void loadCityData(String categroiesKey) {
    if (categroiesKey == null
        || !DataCore.isContainsKey(categroiesKey)) {
      return;
    }
    showProgressDialog("内容获取中...");

    newCityInfo = (Cityinfor) DataCore.get(categroiesKey, true);

    Cityinfor oldCity = DataCore.getCurrentCityInfo(getApplicationContext());
    // Same city: the district and street selections are carried over and cached data is tried
    // first. This comparison expects both infos and the new id to be non-null.
    if (newCityInfo.id.equals(oldCity.id)) {// 同城
      newCityInfo.currentDistrictIndex = oldCity.currentDistrictIndex;
      newCityInfo.currentStreetIndex = oldCity.currentStreetIndex;
      getCategoriesAndCityInfo();
    } else {// 不同城市
      DeviceUtil.getUUID();
      // For the one city id matched here, when the old city id is empty, non-empty cached category
      // versions count as success at once; otherwise categories are fetched.
      if (newCityInfo != null
          && newCityInfo.cityId != null
          && newCityInfo.cityId.equalsIgnoreCase("12")
          && oldCity != null
          && oldCity.cityId != null
          && oldCity.cityId.equalsIgnoreCase("")) {
        Vector<GJCategroyVersion> lastVersions = DataCore
            .getLastCategoriesVersion();
        if (lastVersions != null && lastVersions.size() > 0) {
          Message msg = handler
              .obtainMessage(MESSAGE_GET_CATEGORIES,
                  MESSAGE_ARG_SUCCESS, 0);
          msg.obj = lastVersions;
          handler.sendMessage(msg);
        } else {
          requestCategories();
        }
      } else {
        requestCategories();
      }

      // In the different-city branch the city info is always fetched from the network.
      requestCityInfo();
    }

  }

  /**
   * Non-empty cached category versions are reported as success right away. A network refresh then
   * merges newer versions into that same vector; with no cache, categories are fetched instead.
   * City info comes from the cache file when it can be read, else from the network.
   */
  private void getCategoriesAndCityInfo() {
    final Vector<GJCategroyVersion> vector = DataCore
        .getLastCategoriesVersion();
    if (vector != null && vector.size() > 0) {
      Message msg = handler.obtainMessage(MESSAGE_GET_CATEGORIES,
          MESSAGE_ARG_SUCCESS, 0);
      msg.obj = vector;
      handler.sendMessage(msg);
      DataCore.getLastCategoriesFromNetwork(this,

          new OnSaveHandler() {

            @Override
            public void onComplete(boolean result,

                RequestEntry requestEntry) {

              if (result) {
                String ars = StreamUtil
                    .getStringFromInputStream((InputStream) requestEntry.userData);
                Vector<GJCategroyVersion> vectorLast = GJParser4Json
                    .parseCategory(ars);
                if (vectorLast != null
                    && vectorLast.size() > 0) {
                  // Each new version replaces the old entry with the same category id at the same
                  // index; new ids with no match are dropped. E.g. old [A1, B1] and new [B2, C1]
                  // give [A1, B2].
                  for (int i_last = 0; i_last < vectorLast
                      .size(); i_last++) {
                    GJCategroyVersion categroyNew = vectorLast
                        .get(i_last);
                    for (int i_old = 0; i_old < vector
                        .size(); i_old++) {
                      GJCategroyVersion category_old = vector
                          .get(i_old);
                      if (categroyNew != null
                          && category_old != null
                          && categroyNew
                              .getCatagroyId() == category_old
                              .getCatagroyId()) {
                        vector.remove(i_old);
                        vector.insertElementAt(
                            categroyNew,
                            i_old);
                        break;
                      }
                    }
                  }
                  // The merged vector is the object already sent as msg.obj above, so it changes
                  // in place; it is also written to "acategories_data" in the app's "acategories"
                  // directory and stored under "last_category_versions".
                  String filesPath = getDir(
                      "acategories", 0)
                      .getAbsolutePath()
                      + File.separator
                      + "acategories_data";
                  Utils.serializeObject(vector,
                      filesPath);
                  DataCore.put(
                      "last_category_versions",
                      vector);
                }
              }
            }
          }, newCityInfo, true);
    } else {
      requestCategories();
    }

    // 获取city info
    if (DataCore.readCityInfoFromFile(getApplicationContext(),
        newCityInfo)) {
      // A readable cached city file counts as success at once, and a version update for that city
      // is started as well.
      DataCore.startUpdateCityVersion(getApplicationContext(),
          newCityInfo);
      Message msg = handler.obtainMessage(MESSAGE_GET_CITY_INFO,
          MESSAGE_ARG_SUCCESS, 0);
      msg.obj = newCityInfo;
      handler.sendMessage(msg);
    } else {
      requestCityInfo();
    }
  }

  /**
   * Success needs both a successful save and non-empty versions in DataCore afterwards; any other
   * outcome sends MESSAGE_ARG_NOT_DATA.
   */
  private void requestCategories() {
    OnSaveListener onSaveListener = new OnSaveListener() {

      @Override
      public void onSaveCompleted(boolean successful,

          RequestEntry requestEntry) {
        Vector<GJCategroyVersion> vector = null;
        if (successful) {
          vector = DataCore.getLastCategoriesVersion();
        }
        if (vector != null && vector.size() > 0) {
          Message msg = handler.obtainMessage(
              MESSAGE_GET_CATEGORIES,
              MESSAGE_ARG_SUCCESS, 0);
          msg.obj = vector;
          handler.sendMessage(msg);
        } else {
          Message msg = handler.obtainMessage(
              MESSAGE_GET_CATEGORIES,
              MESSAGE_ARG_NOT_DATA, 0);
          handler.sendMessage(msg);
        }
      }
    };
    DataCore.getLastCategoriesFromNetwork(
        getApplicationContext(), onSaveListener, newCityInfo,
        false);
  }

  /**
   * Success needs both a successful download and a successful read of the city file into
   * newCityInfo; otherwise MESSAGE_ARG_NOT_DATA is sent.
   */
  private void requestCityInfo() {
    OnSaveListener loadGeographyOnSaveListener = new OnSaveListener() {

      @Override
      public void onSaveCompleted(boolean successful,
          RequestEntry requestEntry) {
        if (successful) {
          if (DataCore.readCityInfoFromFile(
              getApplicationContext(), newCityInfo)) {
            Message msg = handler.obtainMessage(
                MESSAGE_GET_CITY_INFO,
                MESSAGE_ARG_SUCCESS, 0);
            msg.obj = newCityInfo;
            handler.sendMessage(msg);
          } else {
            Message msg = handler.obtainMessage(
                MESSAGE_GET_CITY_INFO,
                MESSAGE_ARG_NOT_DATA, 0);
            handler.sendMessage(msg);
          }
        } else {
          Message msg = handler.obtainMessage(
              MESSAGE_GET_CITY_INFO, MESSAGE_ARG_NOT_DATA,
              0);
          handler.sendMessage(msg);
        }
      }
    };

    DataCore.getLastGeographyFromNetwork(getApplicationContext(),
        newCityInfo, false,

        loadGeographyOnSaveListener);
  }

  /**
   * When the city changed, the "filterVersion" directory is removed and any exception from that is
   * ignored; the new city is then saved as current and the screen finishes.
   */
  private void loadComplete() {
    Cityinfor oldCity = DataCore.getCurrentCityInfo(getApplicationContext());
    if (!newCityInfo.id.equals(oldCity.id)) {
      try {
        String filesPath = getDir("filterVersion", 0)
                .getAbsolutePath();
        FileUtil.remmoveFile(filesPath);
      }catch (Exception ex){

      }
    }

    DataCore.saveCurrentCityInfo(getApplicationContext(), newCityInfo);
    finish();
  }

  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if (isFinishing()) {
        // Activity已经结束，对后续消息不作处理
        DLog.d(TAG, "Activity is finish.");
        return;
      }
      switch (msg.what) {
        case MESSAGE_START_LOCATION:
          startLocation();
          break;
        case MESSAGE_GET_CATEGORIES:
          // Whichever of the two results arrives second triggers loadComplete.
          if (msg.arg1 == MESSAGE_ARG_SUCCESS) {
            isGetCategoriesSuccess = true;
            if (isGetCategoriesSuccess && isGetCityInforSuccess) {
              loadComplete();
            }
          } else if (msg.arg1 == MESSAGE_ARG_NOT_DATA) {
            // On failure the progress dialog closes and a retry is offered; retry stores
            // newCityInfo under a fresh DataCore key and runs loadCityData again.
            dismissProgressDialog();
            showMessageDialog("提示", "加载城市信息失败，请重试！", "重试",
                new View.OnClickListener() {

                  @Override
                  public void onClick(View v) {
                    if (newCityInfo != null) {
                      String categroiesKey = DataCore
                          .creatKey();
                      DataCore.put(categroiesKey,
                          newCityInfo);
                      loadCityData(categroiesKey);
                    }
                  }
                });
          }
          break;
        case MESSAGE_GET_CITY_INFO:
          if (msg.arg1 == MESSAGE_ARG_SUCCESS) {
            // Same pairing rule as for categories: loadComplete runs only once both flags are
            // true.
            isGetCityInforSuccess = true;
            if (isGetCategoriesSuccess && isGetCityInforSuccess) {
              loadComplete();
            }
          } else if (msg.arg1 == MESSAGE_ARG_NOT_DATA) {
            // The failure path is the same as for categories: progress closes and the same retry
            // dialog is shown.
            dismissProgressDialog();
            showMessageDialog("提示", "加载城市信息失败，请重试！", "重试",
                new View.OnClickListener() {

                  @Override
                  public void onClick(View v) {
                    if (newCityInfo != null) {
                      String categroiesKey = DataCore
                          .creatKey();
                      DataCore.put(categroiesKey,
                          newCityInfo);
                      loadCityData(categroiesKey);
                    }
                  }
                });
          }
          break;
      }
    }
  };

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }
}
