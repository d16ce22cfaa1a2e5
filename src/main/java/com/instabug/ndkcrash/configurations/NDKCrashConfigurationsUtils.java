/*
 * Empty final class with no members.
 */
package com.instabug.ndkcrash.configurations;

public final class NDKCrashConfigurationsUtils {
}
