// Stands in for the host SDK's diagnostics: holds the NDK incident type getter and the reporter.
package com.instabug.commons.diagnostics.di;

import androidx.annotation.Nullable;

import com.instabug.commons.diagnostics.event.CalibrationDiagnosticEvent;

import com.instabug.library.util.InstabugSDKLogger;

import kotlin.jvm.functions.Function0;

public final class DiagnosticsLocator {

    @Nullable
    private static volatile Function0<? extends CalibrationDiagnosticEvent.IncidentType> ndkIncidentTypeGetter;
    private static final Reporter reporter = new Reporter();

    public static void setNdkIncidentTypeGetter(Function0<? extends CalibrationDiagnosticEvent.IncidentType> getter) {
        ndkIncidentTypeGetter = getter;
    }

    @Nullable
    public static Function0<? extends CalibrationDiagnosticEvent.IncidentType> getNdkIncidentTypeGetter() {
        return ndkIncidentTypeGetter;
    }

    public static Reporter getReporter() {
        return reporter;
    }

    /** Logs the events whose incident type reports now. */
    public static final class Reporter {
        public void report(CalibrationDiagnosticEvent event) {
            if (event.getIncidentType().getReportingPredicate().invoke()) {
                InstabugSDKLogger.d("IBG-Diagnostics", event.getIncidentType().getDiagnosticsName() + ": " + event.getAction());
            }
        }
    }
}
