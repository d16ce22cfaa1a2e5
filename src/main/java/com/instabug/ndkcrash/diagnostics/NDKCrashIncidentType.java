/*
 * Labels NDK crash events "ndk" in calibration diagnostics and hands out the shared
 * NdkReportingPredicate singleton, a Boolean-returning function, as the reporting predicate.
 */
package com.instabug.ndkcrash.diagnostics;

import androidx.annotation.NonNull;

import com.instabug.commons.diagnostics.event.CalibrationDiagnosticEvent;

import kotlin.jvm.functions.Function0;

public final class NDKCrashIncidentType implements CalibrationDiagnosticEvent.IncidentType {

    public final NdkReportingPredicate reportingPredicate = NdkReportingPredicate.INSTANCE;

    @Override
    @NonNull
    public String getDiagnosticsName() {
        return "ndk";
    }

    @NonNull
    @Override
    public Function0<Boolean> getReportingPredicate() {
        return reportingPredicate;
    }
}
