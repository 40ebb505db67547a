/*
 * Reads and updates city, district and street rows in a bundled address database. saveDB should
 * run first: when the stored version differs from DB_VERSION, it copies the database file from the
 * app assets into a private directory. It then reopens the shared handle that
 * SLDatabaseHelper.getDatabase gives every method here. The list queries return rows in
 * display_order, filtered by a parent id unless that id is -1. When a query fails, they return an
 * empty or partial list instead of throwing.
 */
package com.oblalor.android.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.oblalor.android.data.db.Cityinfor;
import com.oblalor.android.data.db.DistrictInfor;
import com.oblalor.android.data.db.StreetInfor;
import com.oblalor.android.lib.util.DLog;
import com.oblalor.android.lib.util.StreamUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SLDBManagerBasic {

    private final static int DB_VERSION = 10;// 城市与地址数据库的版本号，要升级数据库，就需要改变版本号大小，这样安装程序的时候会把数据库文件拷贝到系统中
    public static final String TABLE_DISTRICT = "district";
    public static final String TABLE_STREET = "street";
    public static final String TABLE_CITY = "city";
    public static final String TABLE_PROVINCE = "province";
    public static final String TABLE_HOT_CITY = "hot_city";

    public static void saveDB(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("sl_dbInfor", Context.MODE_PRIVATE);
        // The stored version defaults to -1, so the first call on a device always copies the file.
        // A copy that throws leaves the stored number unchanged, so the next call tries again.
        int version = sharedPreferences.getInt("SLDBVersion", -1);

        if (version != DB_VERSION) {
            try {
                StreamUtil.saveStreamToFile(
                        context.getAssets().open(SLDatabaseHelper.DB_NAME),
                        context.getDir(SLDatabaseHelper.DB_DIR_NAME, Context.MODE_PRIVATE).getAbsolutePath()
                                + File.separator + SLDatabaseHelper.DB_NAME);
                version = DB_VERSION;
                sharedPreferences.edit().putInt("SLDBVersion", version).commit();
            } catch (Exception e) {
            }
        }
        // Reopening here closes any handle opened before the copy, so later queries read the new
        // file.
        final SLDatabaseHelper openHelper = new SLDatabaseHelper();
        openHelper.openOrCreateDatabase();
    }

    public static List<DistrictInfor> getDistrictsByCityId(final int cityId) {
        final List<DistrictInfor> list = new ArrayList<DistrictInfor>();
        try {
            final String[] objColumns = {"district_id", "district_name", "short_name", "location", "city_id",
                    "script_index", "display_order"};
            String selection = null;
            // A value of -1 means no filter: selection stays null, and every district is returned,
            // still in display_order.
            if (cityId != -1) {
                selection = "city_id='" + cityId + "'";
            }
            final Cursor cursor = SLDatabaseHelper.getDatabase()
                    .query(TABLE_DISTRICT, objColumns, selection, null, null, null, " display_order ASC");
            DistrictInfor item;
            // The cursor starts before the first row, so the first pass only steps onto row one.
            // With zero rows, that step lands after the last row and the loop ends with an empty
            // list. Only columns 0, 1 and 5 (district_id, district_name, script_index) are read.
            while (!cursor.isAfterLast()) {
                if (cursor.isBeforeFirst()) {
                    cursor.moveToNext();
                    continue;
                }
                item = new DistrictInfor();
                item.districtId = String.valueOf(cursor.getInt(0));
                item.districtName = cursor.getString(1);
                item.scriptIndex = cursor.getInt(5);
                list.add(item);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (final Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * 获取街道/商圈
     * 
     * @param districtId
     *            是哪个区的id
     */
    public static List<StreetInfor> getStreetsByDistricttId(final int districtId) {
        final List<StreetInfor> list = new ArrayList<StreetInfor>();
        try {
            // street_id street_name location district_id script_index
            // display_order
            final String[] objColumns = {"street_id", "street_name", "location", "district_id", "script_index",
                    "display_order"};
            String selection = null;
            if (districtId != -1) {
                selection = "district_id='" + districtId + "'";
            }

            final Cursor cursor = SLDatabaseHelper.getDatabase()
                    .query(TABLE_STREET, objColumns, selection, null, null, null, " display_order ASC");
            DLog.d("", "selection:" + selection + " count:" + cursor.getCount());
            StreetInfor item;
            // This is the same walk as for districts. Here columns 0, 1 and 4 map to street_id,
            // street_name and script_index, and the numeric id is stored as a string.
            while (!cursor.isAfterLast()) {
                if (cursor.isBeforeFirst()) {
                    cursor.moveToNext();
                    continue;
                }
                item = new StreetInfor();
                item.streetId = String.valueOf(cursor.getInt(0));
                item.streetName = cursor.getString(1);
                item.scriptIndex = cursor.getInt(4);
                list.add(item);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static void updateCityInfor(final ContentResolver resolver, final Cityinfor cityinfor) {
        try {
            String selection = null;
            String[] selectionArgs = null;
            // A null city, or a missing or empty id, returns without writing, because the update
            // is keyed on "id = ?".
            if (cityinfor != null && cityinfor.id != null && cityinfor.id.length() > 0) {
                selection = "id = ?";
                selectionArgs = new String[] {cityinfor.id};
            } else {
                return;
            }
            final ContentValues values = new ContentValues();
            values.put("id", cityinfor.id);
            values.put("name", cityinfor.cityName);
            values.put("script_index", cityinfor.scriptIndex);
            values.put("display_order", cityinfor.displayOrder);
            values.put("version", cityinfor.verison);
            // Updates the city row whose id matches, replacing name, script_index, display_order
            // and version. If no row matches, nothing is written and no error is raised.
            SLDatabaseHelper.getDatabase().update(TABLE_CITY, values, selection, selectionArgs);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
    
}
