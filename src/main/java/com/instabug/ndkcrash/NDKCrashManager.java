/*
 * Empty interface; NDKCrashPlugin casts its instance to NDKCrashManagerImpl.
 */
package com.instabug.ndkcrash;

public interface NDKCrashManager {
}
