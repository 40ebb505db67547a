/*
 * Holds the contract for the call log data: authority, database name and version, URI match codes,
 * MIME types, column names and the CREATE TABLE statement. SimpleLifeProvider builds its
 * UriMatcher, its returned URIs and all of its SQL table references from these constants. Renaming
 * the table or a column here therefore changes both the schema text and the provider's queries
 * together.
 */
package com.oblalor.android.jujiabibei.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class SimpleLifeTable {

    /**
     * Must equal the authority the provider is registered under; CONTENT_URI and the provider's
     * UriMatcher are both built from it.
     */
    public static final String AUTHORITY = "com.oblalor.android.sl";

    /**
     * Schema version number and database file name; the provider itself reads neither.
     */
    public static final int VERSION = 5;

    public static final String DB_NAME = "sl_dialer.db";

    /**
     * Implementing BaseColumns supplies _ID. CREATE_TABLE makes it the autoincrement primary key,
     * and the provider filters single-row URIs on it.
     */
    public static class DialLogTbl implements BaseColumns {

        /**
         * Match codes returned by the provider's UriMatcher: ITEM for the whole table, ITEM_ID for
         * one row.
         */
        public static final int ITEM = 1;

        public static final int ITEM_ID = 2;

        /**
         * Returned by getType, the dir type for the table URI and the item type for a row URI.
         */
        public static final String DIR_TYPE = "vnd.android.cursor.dir/calllog";

        public static final String ITEM_TYPE = "vnd.android.cursor.item/calllog";

        public static final String TBNAME = "calllog";

        public static final Uri CONTENT_URI = Uri.parse("content://"
                + AUTHORITY + "/" + TBNAME);

        public static final String USERNAME = "username";

        public static final String USERID = "userid";

        public static final String CALLER = "caller";

        public static final String RECEIVER = "receiver";

        public static final String LABEL = "label";

        public static final String PRICE_LABEL = "price_label";

        public static final String EVALUATION = "evaluation";
        
        public static final String MOBILE = "mobile";

        public static final String CREATE_AT = "create_at";

        public static final String REQUIRED_AT = "required_at";

        public static final String DIAL_COUNT = "dial_count";

        public static final String HAS_EVAL = "has_eval";

        public static final String CATEGORY_NAME = "category_name";

        public static final String CATEGORY_ID = "category_id";

        public static final String SUB_CATEGORY_NAME = "sub_category_name";

        public static final String SUB_CATEGORY_ID = "sub_category_id";

        public static final String COMMENT_TYPE = "comment_type";
        
        public static final String LIST_TYPE="list_type";
        
        public static final String PUID="puid";
        
        public static final String EMPLOYEE_ID="employee_id";
        
        public static final String EMPLOYEE_USER_ID="employee_user_id";
        
        public static final String VERTICAL="vertical";
        
        public static final String CITY_ID="city_id";

        /**
         * Receiver is the only column declared not null, so an insert without it fails. The
         * statement ends with an extra data text column that has no name constant here.
         */
        public static final String CREATE_TABLE = "create table " + TBNAME
                + " (" + _ID + " integer primary key autoincrement, "
                + USERNAME + " text  ," + USERID + " text  ," + CALLER
                + " text  ," + RECEIVER + " text not null ," + LABEL
                + " text  ," + PRICE_LABEL + " text," + EVALUATION
                + " integer, " + MOBILE + " text ," + CREATE_AT + " integer ,"
                + REQUIRED_AT + " integer ," + DIAL_COUNT + " integer ,"
                + HAS_EVAL + " integer ," + CATEGORY_NAME + " text ,"
                + CATEGORY_ID + " text ," + SUB_CATEGORY_NAME + " text ,"
                + SUB_CATEGORY_ID + " text ," + PUID + " text ,"
                + EMPLOYEE_ID + " text ," + "data text );";
    }

}
