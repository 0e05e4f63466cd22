package com.lantelio.base.ui.base;

import com.lantelio.vikycapi.FlowConstants;

import java.util.Map;

/**
 * Makes the fragments of the modules it serves; T names its own screens. Returns null for a module
 * it does not serve.
 */
public abstract class ModuleFactory<T> {

    public abstract ModuleFragment getModuleFragment(FlowConstants.ModuleCode moduleCode);

    public abstract ModuleFragment getModuleFragment(T type);

    public ModuleFragment getModuleFragment(FlowConstants.ModuleCode moduleCode, Map<String, String> params) {
        ModuleFragment fragment = getModuleFragment(moduleCode);
        // Params are attached only when this factory serves the module; otherwise null is passed
        // back.
        if (fragment != null) {
            fragment.setInParams(params);
        }
        return fragment;
    }
}
