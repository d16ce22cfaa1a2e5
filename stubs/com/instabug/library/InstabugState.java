// Stands in for the host SDK's states; BUILDING is the one between start and ENABLED.
package com.instabug.library;

public enum InstabugState { BUILDING, ENABLED, DISABLED }
