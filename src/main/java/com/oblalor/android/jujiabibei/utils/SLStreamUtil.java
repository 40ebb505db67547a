package com.oblalor.android.jujiabibei.utils;

import com.oblalor.android.lib.util.StreamUtil;

/**
 * The program's name for lib.util.StreamUtil, which holds the code.
 */
public class SLStreamUtil extends StreamUtil {
}
