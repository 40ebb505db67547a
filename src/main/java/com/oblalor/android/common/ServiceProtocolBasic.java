package com.oblalor.android.common;

import com.oblalor.android.jujiabibei.SLServiceProtocolBasic;

/**
 * The older name of SLServiceProtocolBasic, which holds the code (URLs and request builders).
 */
public class ServiceProtocolBasic extends SLServiceProtocolBasic {
}
