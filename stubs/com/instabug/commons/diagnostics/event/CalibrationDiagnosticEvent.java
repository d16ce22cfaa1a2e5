// Stands in for the host SDK's diagnostics event: an action of an incident type.
package com.instabug.commons.diagnostics.event;

import androidx.annotation.NonNull;

import kotlin.jvm.functions.Function0;

public final class CalibrationDiagnosticEvent {

    public interface IncidentType {
        @NonNull
        String getDiagnosticsName();

        /** Whether events of this type are reported now. */
        @NonNull
        Function0<Boolean> getReportingPredicate();
    }

    private final IncidentType incidentType;
    private final String action;

    public CalibrationDiagnosticEvent(IncidentType incidentType, String action) {
        this.incidentType = incidentType;
        this.action = action;
    }

    public IncidentType getIncidentType() {
        return incidentType;
    }

    public String getAction() {
        return action;
    }
}
