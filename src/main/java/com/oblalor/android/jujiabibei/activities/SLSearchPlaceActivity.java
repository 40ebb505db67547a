package com.oblalor.android.jujiabibei.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.oblalor.android.data.GJDataHelper;
import com.oblalor.android.data.db.Cityinfor;
import com.oblalor.android.jujiabibei.R;
import com.oblalor.android.jujiabibei.adapter.SLSearchPlaceAdapter;
import com.oblalor.android.jujiabibei.datamodel.SLDistrict;
import com.oblalor.android.jujiabibei.datamodel.SLStreet;
import com.oblalor.android.jujiabibei.db.SLDBManagerBasic;
import com.oblalor.android.jujiabibei.model.SLPlace;
import com.oblalor.android.jujiabibei.utils.SLApolloUtils;
import com.oblalor.android.jujiabibei.widget.SLActionBar;

import java.util.Vector;

/**
 * Address choice for the publish forms, started for result with the extra "keyword" (the field's
 * current text). It lists the districts and streets of the current city from the city database
 * whose name or district matches the keyword, and the typed text itself as the first row. The
 * chosen place is returned with RESULT_OK as the Serializable "place"; these places carry no
 * coordinates, so the form keeps its located position.
 */
public class SLSearchPlaceActivity extends SLActivity {

    public static final String TAG = "SLSearchPlaceActivity";

    private EditText mSearchBox;
    private TextView mNoData;
    private SLSearchPlaceAdapter mAdapter;
    private String mCityName;
    // districts and streets of the current city, loaded once
    private final Vector<SLPlace> mPlaces = new Vector<SLPlace>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mApplicationStopedUnexpectedly) {
            return;
        }
        setContentView(R.layout.sl_a_search_place);
        SLActionBar actionBar = (SLActionBar) findViewById(R.id.sl_actionbar);
        actionBar.setTitle("选择地址");
        actionBar.setBackImage(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mNoData = (TextView) findViewById(R.id.nodata_txt);
        mAdapter = new SLSearchPlaceAdapter(this);
        ListView listView = (ListView) findViewById(android.R.id.list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                returnPlace((SLPlace) mAdapter.getItem(position));
            }
        });

        mSearchBox = (EditText) findViewById(R.id.search_edit);
        String keyword = getIntent().getStringExtra("keyword");
        if (keyword != null) {
            mSearchBox.setText(keyword);
            mSearchBox.setSelection(keyword.length());
        }
        mSearchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter();
            }
        });
        // Done on the keyboard takes the typed text as the address.
        mSearchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String text = mSearchBox.getText().toString().trim();
                if (actionId == EditorInfo.IME_ACTION_DONE && text.length() > 0) {
                    returnPlace(new SLPlace(null, text, null, null, mCityName));
                    return true;
                }
                return false;
            }
        });

        final Cityinfor city = GJDataHelper.getCurrentCityInfo(getApplicationContext());
        mCityName = city.cityName == null ? "" : city.cityName;
        filter();
        SLApolloUtils.execute(false, new AsyncTask<Void, Void, Vector<SLPlace>>() {

            @Override
            protected Vector<SLPlace> doInBackground(Void... voids) {
                Vector<SLPlace> places = new Vector<SLPlace>();
                // no current city (or a bad id): only the typed text can be chosen
                int cityId;
                try {
                    cityId = Integer.parseInt(city.cityId);
                } catch (NumberFormatException e) {
                    return places;
                }
                for (SLDistrict district : SLDBManagerBasic.getDistrictsByCityId(cityId)) {
                    places.add(new SLPlace(district.districtId, district.districtName, null, null,
                            mCityName));
                    for (SLStreet street : SLDBManagerBasic.getStreetsByDistricttId(
                            Integer.parseInt(district.districtId))) {
                        places.add(new SLPlace(street.streetId, street.streetName, null, null,
                                mCityName + district.districtName));
                    }
                }
                return places;
            }

            @Override
            protected void onPostExecute(Vector<SLPlace> places) {
                if (!isFinishing()) {
                    mPlaces.addAll(places);
                    filter();
                }
            }
        }, (Void[]) null);
    }

    /**
     * Shows the places whose name or address contains the keyword (all of them for an empty one),
     * after the typed text itself unless a place has exactly that name.
     */
    private void filter() {
        String keyword = mSearchBox.getText().toString().trim();
        Vector<SLPlace> result = new Vector<SLPlace>();
        boolean exact = false;
        for (SLPlace place : mPlaces) {
            if (contains(place.name, keyword) || contains(place.address, keyword)) {
                result.add(place);
                exact |= keyword.equals(place.name);
            }
        }
        if (keyword.length() > 0 && !exact) {
            result.add(0, new SLPlace(null, keyword, null, null, mCityName));
        }
        mAdapter.setContents(result);
        mNoData.setVisibility(result.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private static boolean contains(String text, String keyword) {
        return text != null && text.contains(keyword);
    }

    private void returnPlace(SLPlace place) {
        if (place == null || TextUtils.isEmpty(place.name)) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("place", place);
        setResult(RESULT_OK, data);
        finish();
    }
}
