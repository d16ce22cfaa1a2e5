/*
 * Empty interface; callers cast to NDKCrashConfigurationsImpl to reach its methods.
 */
package com.instabug.ndkcrash.configurations;

public interface NDKCrashConfigurations {}
