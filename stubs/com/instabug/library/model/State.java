// Stands in for the host SDK's state of the app and device at a moment: its items, its logs,
// the install's uuid, the app version and token. It goes to JSON and back, and is serializable.
package com.instabug.library.model;

import android.content.Context;
import android.os.Build;

import androidx.annotation.Nullable;

import com.instabug.library.settings.SettingsManager;
import com.instabug.library.util.DeviceStateProvider;
import com.instabug.library.util.InstabugSDKLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class State implements Serializable {

    @Nullable private String uuid;
    @Nullable private String appVersion;
    @Nullable private String appToken;
    private final LinkedHashMap<String, String> items = new LinkedHashMap<>();
    private final LinkedHashMap<String, String> logs = new LinkedHashMap<>();

    /** The state that does not change while the app runs: device, OS, app and install. */
    public static State getNonChangingState(@Nullable Context context) {
        State state = new State();
        SettingsManager settings = SettingsManager.getInstance();
        state.uuid = settings.getUuid();
        if (context != null) state.appVersion = DeviceStateProvider.getAppVersion(context);
        state.items.put("device", Build.MANUFACTURER + " " + Build.MODEL);
        state.items.put("os", "OS Level " + Build.VERSION.SDK_INT);
        return state;
    }

    /** The current state: the non-changing one and the SDK's recent log. */
    public static State getState(Context context) {
        State state = getNonChangingState(context);
        state.logs.put("sdk_log", new JSONArray(InstabugSDKLogger.getRecentLogs()).toString());
        return state;
    }

    @Nullable public String getUuid() { return uuid; }

    @Nullable public String getAppVersion() { return appVersion; }

    public void setAppVersion(@Nullable String appVersion) { this.appVersion = appVersion; }

    @Nullable public String getAppToken() { return appToken; }

    /** This state holds no user data, so user identification changes nothing. */
    public List<StateItem<?>> getStateItems(boolean userIdentificationEnabled) {
        List<StateItem<?>> list = new ArrayList<>();
        list.add(new StateItem<>("app_version", appVersion));
        for (Map.Entry<String, String> item : items.entrySet()) list.add(new StateItem<>(item.getKey(), item.getValue()));
        return list;
    }

    public List<StateItem<?>> getLogsItems() {
        List<StateItem<?>> list = new ArrayList<>();
        for (Map.Entry<String, String> log : logs.entrySet()) list.add(new StateItem<>(log.getKey(), log.getValue()));
        return list;
    }

    public String toJson() throws JSONException {
        return new JSONObject().put("uuid", uuid).put("app_version", appVersion).put("app_token", appToken)
                .put("items", new JSONObject(items)).put("logs", new JSONObject(logs)).toString();
    }

    public void fromJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        uuid = object.optString("uuid", null);
        appVersion = object.optString("app_version", null);
        appToken = object.optString("app_token", null);
        read(object.optJSONObject("items"), items);
        read(object.optJSONObject("logs"), logs);
    }

    private static void read(@Nullable JSONObject object, Map<String, String> into) throws JSONException {
        into.clear();
        if (object == null) return;
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            into.put(key, object.getString(key));
        }
    }

    public static class StateItem<V> implements Serializable {
        @Nullable private final String key;
        @Nullable private final V value;

        public StateItem(@Nullable String key, @Nullable V value) {
            this.key = key;
            this.value = value;
        }

        @Nullable public String getKey() { return key; }

        @Nullable public V getValue() { return value; }
    }
}
