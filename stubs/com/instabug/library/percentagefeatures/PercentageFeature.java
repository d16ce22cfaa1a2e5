// Stands in for the host SDK's percentage feature: on for the share of devices that the backend
// gives, drawn once per new share. It goes to JSON and back.
package com.instabug.library.percentagefeatures;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class PercentageFeature {

    private double percentage = -1;
    private boolean enabled;

    public double getPercentage() { return percentage; }

    public void setPercentage(double percentage) { this.percentage = percentage; }

    public boolean isEnabled() { return enabled; }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public String toJson() {
        return new JSONObject(Map.of("percentage", percentage, "enabled", enabled)).toString();
    }

    /** An empty or missing text leaves the feature off. */
    public void fromJson(String json) throws JSONException {
        if (json == null || json.isEmpty()) return;
        JSONObject object = new JSONObject(json);
        percentage = object.optDouble("percentage", -1);
        enabled = object.optBoolean("enabled", false);
    }
}
