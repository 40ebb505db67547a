/*
 * Supplies the category cache's directory and file name to SLDataCore.
 */
package com.oblalor.android.cache;

import com.oblalor.android.data.constant.DevConfig;

public class SLDevConfig extends DevConfig {
    public static final String DIR_SL_CATEGORIES_NAME = "sl_categories";
}
