package com.oblalor.android.data.db;

import com.oblalor.android.data.datamode.GJCity;

/**
 * A city as stored in the city table and as the current city in the preferences (GJDataHelper).
 * provinceId stays 0 unless set: GJDataHelper reads a saved -1 as "no city saved".
 */
public class Cityinfor {
    public String id; // "<provinceScriptIndex>-..." (column id)
    public String cityId = "12"; // column city_id; until a city is picked, the seed city that SLDataCore.initData saves categories under
    public String cityName;
    public String verison; // data version of the city (column version)
    public int provinceId;
    public int provinceScriptIndex;
    public int scriptIndex;
    public int currentDistrictIndex;
    public int currentStreetIndex;
    public int displayOrder;

    /**
     * Takes over the version of the city data read from the city file.
     */
    public void cloneCityVersion(GJCity city) {
        if (city != null && city.versionId != null) {
            verison = city.versionId;
        }
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("Cityinfor{");
        result.append("id='").append(id).append("'");
        result.append(", cityId='").append(cityId).append("'");
        result.append(", cityName='").append(cityName).append("'");
        result.append(", verison='").append(verison).append("'");
        result.append(", provinceId=").append(provinceId);
        result.append(", scriptIndex=").append(scriptIndex);
        result.append(", currentDistrictIndex=").append(currentDistrictIndex);
        result.append(", currentStreetIndex=").append(currentStreetIndex);
        result.append("}");
        return result.toString();
    }
}
