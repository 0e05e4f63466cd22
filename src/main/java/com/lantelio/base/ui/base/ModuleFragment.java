package com.lantelio.base.ui.base;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * The screen of a flow module. Its in-params, set by the module factory, are kept in the
 * fragment's arguments.
 */
public abstract class ModuleFragment extends BaseFragment {

    private static final String IN_PARAMS = "in_params";

    @SuppressWarnings("unchecked")
    public Map<String, String> getInParams() {
        Bundle arguments = getArguments();
        // Without arguments, as when the factory never set params, an empty map.
        return arguments != null ? (Map<String, String>) arguments.getSerializable(IN_PARAMS) : new HashMap<>();
    }

    void setInParams(Map<String, String> inParams) {
        Bundle arguments = new Bundle();
        // Copied into a HashMap so the value is Serializable and later changes to the caller's map
        // do not reach the fragment.
        arguments.putSerializable(IN_PARAMS, new HashMap<>(inParams));
        setArguments(arguments);
    }

    public abstract void restart();
}
