// Stands in for the host SDK's feature states.
package com.instabug.library;

public final class Feature {
    public enum State { ENABLED, DISABLED }
}
