// Stands in for the host SDK's request body helper: state items as key -> value, in their order.
package com.instabug.library.featuresflags;

import com.instabug.library.model.State;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class EnhancementRequestBodyParams {

    /** The feature flags' mode changes nothing here. */
    public Map<String, Object> getModifiedStateItemsList(List<State.StateItem<?>> items, int mode) {
        Map<String, Object> params = new LinkedHashMap<>();
        for (State.StateItem<?> item : items) params.put(item.getKey(), item.getValue());
        return params;
    }
}
