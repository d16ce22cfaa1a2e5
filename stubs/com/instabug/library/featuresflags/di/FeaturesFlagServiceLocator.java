// Stands in for the host SDK's feature flags: the mode in which they are sent.
package com.instabug.library.featuresflags.di;

public final class FeaturesFlagServiceLocator {

    private static final FeaturesFlagsConfigsProvider provider = new FeaturesFlagsConfigsProvider();

    public static FeaturesFlagsConfigsProvider getFeaturesFlagsConfigsProvider() {
        return provider;
    }

    public static final class FeaturesFlagsConfigsProvider {
        public int getMode() {
            return 1;
        }
    }
}
