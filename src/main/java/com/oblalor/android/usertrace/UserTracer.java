/*
 * Records user-behaviour events as comma-separated text lines, stores them in a local database
 * through UserTraceDatabaseHelper, and reports them in batches once a table holds enough rows. The
 * add methods are gated by which client variant is running and only queue a line for the one
 * background AddLogThread, which calls syncAddLog in FIFO order. syncAddLog saves the entity with
 * this object as listener; onAddComplete and onReportComplete then compare the stored count with
 * getMaxRecordCount to trigger a report. Lines for "userTraces" also raise a persistent counter in
 * the "general" preferences, which switches on a market flag at fixed totals.
 */
package com.oblalor.android.usertrace;

import android.content.Context;
import android.content.SharedPreferences;

import com.oblalor.android.GJApplication;
import com.oblalor.android.data.GJDataHelper;
import com.oblalor.android.data.db.Cityinfor;
import com.oblalor.android.lib.util.TimeUtil;

import java.util.ArrayList;

/**
 *
 * @className UserTracer.java
 * @description 用户行为统计
 * @package com.oblalor.android.usertrace
 */
public class UserTracer implements UserTraceListener {
    /**
     * Batch size for "actionUserTraces" lines, and the fallback for any entity whose url is null
     * or matches neither endpoint.
     */
    public static final int ACTION_DEFAULT_RECORD_NUMBER = 5;// 默认缓存行为流最多条数

    /**
     * Batch size for HTTP_URL lines when no positive limit is held in memory or stored in
     * preferences.
     */
    public static final int DEFAULT_RECORD_NUMBER = 30;// 默认缓存的最多条数

    public static final String PREFERENCE_NAME = "UserTracer";// 保存配置信息

    public static final String KEY_MAX_RECORD_NUMBER = "MAX_RECORD_NUMBER";// 最多条数

    /**
     * Both endpoint strings start empty; getMaxRecordCount tells the tables apart only by
     * comparing an entity's url against them.
     */
    public static String HTTP_URL = "";

    public static String ACTION_HTTP_URL= "";

    public static String PARAM_UID = "uid";

    public static String PARAM_CUSTOM_ID = "customerId";

    public static String PARAM_AGENCY_ID = "clientAgent";

    public static String PARAM_VERSION_ID = "versionId";

    public static String PARAM_LOG = "Log";

    public static String ACTION_PARAM_LOG = "log";

    public static String MARK_LOG_SEPARATOR = "|";

    private static UserTracer instance = null;

    private final Context mContext;

    private UserTraceDatabaseHelper databaseHelper;
    
    public static boolean onceUpdate = false;

    private AddLogThread mAddLogThread;

    /**
     * Zero means unset, and getMaxRecordCount then falls back to the stored preference.
     */
    private int maxCount = 0;

    /**
     * The worker thread starts here, so the first getInstance call begins a consumer loop that
     * never exits.
     */
    private UserTracer(Context context) {
        mContext = context;
        databaseHelper = new UserTraceDatabaseHelper(mContext);
        mAddLogThread = new AddLogThread();
        mAddLogThread.start();
    }

    /**
     * 单例模式
     * @param context
     * @return
     */
    public synchronized static UserTracer getInstance(Context context) {
        if (instance == null) {
            instance = new UserTracer(context);
        }

        return instance;
    }

    /**
     * 添加行为流数据
     * @param mark 行为标志吗integer
     */
    public void add(int mark) {
        if (GJApplication.isGanjiClient) {
            String userTrace = String.valueOf(mark) + ","
                    + TimeUtil.getTimeStamp();

            mAddLogThread.addLog(userTrace, "userTraces",
                    HTTP_URL);
        }
    }

    /**
     * 添加行为流数据（可携带参数）
     * @param mark 行为标志吗integer
     * @param param 附加参数
     */
    public void add(int mark, String param) {
        if (GJApplication.isGanjiClient) {
            // The param is appended after a third comma as is; a null param is written as the text
            // "null" by string concatenation.
            String userTrace = String.valueOf(mark) + ","
                    + TimeUtil.getTimeStamp() + "," + param;

            mAddLogThread.addLog(userTrace, "userTraces",
                    HTTP_URL);
        }
    }

    /**
     * 新接口，增加地址传递 添加行为流数据（可携带参数）
     * @param action
     * @param cityId
     * @param twoLevelId
     * @param threeLevelId
     * @param postId
     * @param originId
     * @param originTitle
     */
    public void add(String action, int cityId,
                    int twoLevelId, int threeLevelId, String postId, String originId,
                    String originTitle) {
        if (GJApplication.isGanjiClient) {
            Cityinfor cityInfo = GJDataHelper.getCurrentCityInfo(GJApplication.getContext());

            // 省id * 100 + 城市id
            int currentCityValue = cityInfo.provinceScriptIndex * 100 + cityInfo.scriptIndex;

            String cityId_value = "";
            //如果为-1则什么都不传
            if(cityId > -1) {
                cityId_value = String.valueOf(cityId);
            }

            //如果为-1则什么都不传
            String twoLevelId_value = "";
            if(twoLevelId > -1) {
                twoLevelId_value = String.valueOf(twoLevelId);
            }

            //如果为-1则什么都不传
            String threeLevelId_value = "";
            if(threeLevelId > -1) {
                threeLevelId_value = String.valueOf(threeLevelId);
            }

            // Null strings become empty here; string concatenation would otherwise write the word
            // "null" into the line.
            if(postId == null) {
                postId = "";
            }

            if(originId == null) {
                originId = "";
            }

            if(originTitle == null) {
                originTitle = "";
            }

            String userTrace = String.valueOf(action) + ","
                    + TimeUtil.getTimeStamp() + "," + currentCityValue + ","
                    + cityId_value + "," + twoLevelId_value + "," + threeLevelId_value
                    + "," + postId + "," + originId + "," + originTitle;

            // These lines use their own table and endpoint, which gives them the
            // ACTION_DEFAULT_RECORD_NUMBER batch size.
            mAddLogThread.addLog(userTrace, "actionUserTraces",
                    ACTION_HTTP_URL);
        }
    }

    /**
     * 添加行为流数据
     * @param mark 行为标志吗integer
     */
    public void addLazyHouseClient(int mark) {
        // Same line format as add(int), but gated on the lazy-house client flag; it still goes to
        // "userTraces" and HTTP_URL.
        if (GJApplication.isLazyHouseClient) {
            String userTrace = String.valueOf(mark) + ","
                    + TimeUtil.getTimeStamp();

            mAddLogThread.addLog(userTrace, "userTraces",
                    HTTP_URL);
        }
    }

    /**
     * 添加行为流数据（可携带参数）
     * @param mark 行为标志吗integer
     * @param param 附加参数
     */
    public void addLazyHouseClient(int mark, String param) {
        if (GJApplication.isLazyHouseClient) {
            String userTrace = String.valueOf(mark) + ","
                    + TimeUtil.getTimeStamp() + "," + param;

            mAddLogThread.addLog(userTrace, "userTraces",
                    HTTP_URL);
        }
    }

    /**
     * 添加行为流数据
     * @param mark 行为标志吗integer
     */
    public void addHouseBrokerClient(int mark) {
        if (GJApplication.isHouseBrokerClient) {
            String userTrace = String.valueOf(mark) + ","
                    + TimeUtil.getTimeStamp();

            mAddLogThread.addLog(userTrace, "userTraces",
                    HTTP_URL);
        }
    }

    /**
     * 添加行为流数据（可携带参数）
     * @param mark 行为标志吗integer
     * @param param 附加参数
     */
    public void addHouseBrokerClient(int mark, String param) {
        if (GJApplication.isHouseBrokerClient) {
            String userTrace = String.valueOf(mark) + ","
                    + TimeUtil.getTimeStamp() + "," + param;

            mAddLogThread.addLog(userTrace, "userTraces",
                    HTTP_URL);
        }
    }

    /**
     * 同步添加行为流信息到数据库
     * @param userTrace
     * @param table
     * @param url
     */
    public void syncAddLog(String userTrace, String table, String url) {

        // Runs on the worker thread for each queued line; only "userTraces" lines count toward the
        // "actionTims" total.
        if (table.equals("userTraces")) {
            //只要添加了一条就+1
            addUserTraceCount(getUserTraceCount(mContext) + 1);
        }

        UserTraceEntity entity = new UserTraceEntity();
        entity.userTrace = userTrace;
        entity.addTime = System.currentTimeMillis();
        entity.table = table;
        entity.url = url;

        // Passing this as the listener makes onAddComplete the next step after the insert.
        databaseHelper.add(entity, this);
    }

    @Override
    public void onAddComplete(UserTraceEntity entity) {
        if (entity != null) {
            // Each insert recounts the table and reports once the limit is reached; with a limit
            // of 30, the 30th stored line triggers a report.
            int count = databaseHelper.getTotalCount(entity, 0);
            if (count >= getMaxRecordCount(entity)) {// 达到最大限制则发送出去、
                databaseHelper.report(entity, this);
            }
        }
    }

    @Override
    public void onReportComplete(UserTraceEntity entity) {
        if (entity != null) {
            // detele runs first and the count is checked again, so while the count is still at or
            // above the limit another report follows, repeating until it drops below.
            databaseHelper.detele(entity);

            int count = databaseHelper.getTotalCount(entity, 0);
            if (count >= getMaxRecordCount(entity)) {// 达到最大限制则发送出去、
                databaseHelper.report(entity, this);
            }
        }
    }

    public void setMaxRecordCount(int count) {
        // Zero or negative limits are ignored. Saving the limit lets a later process, whose
        // maxCount starts at 0, read the same value.
        if (count > 0) {
            maxCount = count;

            SharedPreferences mPreferences = mContext.getSharedPreferences(
                    PREFERENCE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putInt(KEY_MAX_RECORD_NUMBER, count);
            editor.commit();
        }
    }

    public int getMaxRecordCount(UserTraceEntity entity) {
        int default_record_number = ACTION_DEFAULT_RECORD_NUMBER;
        if (entity != null) {
            if(entity.url == null) {
                return default_record_number;
            }

            // HTTP_URL is tested first, so when both endpoint strings are equal, as when both are
            // still empty, the HTTP_URL limit applies.
            if(entity.url.equals(HTTP_URL)) {
                if (maxCount <= 0) {
                    SharedPreferences mPreferences = mContext
                            .getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
                    default_record_number = mPreferences.getInt(
                            KEY_MAX_RECORD_NUMBER, DEFAULT_RECORD_NUMBER);// 设置当前的默认数
                    return default_record_number;
                } else {
                    return maxCount;
                }
            } else if (entity.url.equals(ACTION_HTTP_URL)) {
                default_record_number = ACTION_DEFAULT_RECORD_NUMBER;
                return default_record_number;
            } else {
                return default_record_number;
            }
        }

        return default_record_number;
    }

    private class AddLogThread extends Thread {
        private ArrayList<LogItem> mLogItems;

        public AddLogThread() {
            mLogItems = new ArrayList<LogItem>();
        }

        /**
         * Can be called from any thread; it locks the thread object, appends to the queue, and
         * notify wakes the waiting run loop.
         */
        public synchronized void addLog(String userTrace, String tableName,
                                        String url) {
            LogItem item = new LogItem();
            item.userTrace = userTrace;
            item.tableName = tableName;
            item.url = url;
            mLogItems.add(item);
            this.notify();
        }

        @Override
        public void run() {
            LogItem item = null;

            while (true) {
                synchronized (this) {
                    // Waiting in a loop checks the queue again after each wake-up, and an
                    // interrupt is ignored so the thread keeps waiting.
                    while (mLogItems.isEmpty()) {
                        try {
                            this.wait();
                        } catch (InterruptedException e) {
                        }
                    }

                    // Taking index 0 keeps lines in the order they were added.
                    item = mLogItems.remove(0);
                }

                // Called outside the lock, so producers can keep queuing while the database work
                // runs.
                syncAddLog(item.userTrace, item.tableName, item.url);
            }
        }
    }

    private class LogItem {
        String userTrace;

        String tableName;
        
        String url;
    }
    
    
    private int getUserTraceCount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("general",
                Context.MODE_PRIVATE);
        // Stored count of "userTraces" lines, 0 when never saved.
        return prefs.getInt("actionTims", 0);
    }

    private void addUserTraceCount(int count) {
        saveUserTraceCount(mContext, count);
        
        // Only the exact totals 200, 600 and 1000 set the flag, and nothing here clears it; the
        // new total is saved first, so it persists in every case.
        switch (count) {
        case 200:
        case 600:
        case 1000:
            SharedPreferences sharedPreferences = mContext.getSharedPreferences("general",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("isShowMarket", true);// 存储为可以显示，就一直为true
            editor.commit();
            break;
        default:
            break;
        }
    }

    private void saveUserTraceCount(Context context, int count) {
        SharedPreferences prefs = context.getSharedPreferences("general",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("actionTims", count);
        editor.commit();
    }
}
