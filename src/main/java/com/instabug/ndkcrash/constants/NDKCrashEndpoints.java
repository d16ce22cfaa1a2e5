/*
 * Endpoint URLs built on the SDK base URL; STATE_LOGS carries a :crash_token path placeholder.
 * SOURCE retention keeps the annotation out of class files.
 */
package com.instabug.ndkcrash.constants;

import com.instabug.library.networkv2.request.Constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface NDKCrashEndpoints {

    String NDK_CRASHES = Constants.BASE_URL + "/crashes/ndk";

    String STATE_LOGS = Constants.BASE_URL + "/crashes/:crash_token/state_logs";
}
