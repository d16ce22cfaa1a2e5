/*
 * Empty final class with no members.
 */
package com.instabug.ndkcrash.models;

public final class NDKCrashModelsUtils {
}
