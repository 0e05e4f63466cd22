/*
 * Combines several ModuleFactory objects into one lookup for module fragments: the nested Builder
 * collects them, and each lookup then passes a module code with its params to them; with no
 * factories added, every lookup yields null.
 */
package com.lantelio.videoidkyc.ui.base;

import com.lantelio.base.ui.base.ModuleFactory;
import com.lantelio.base.ui.base.ModuleFragment;
import com.lantelio.vikycapi.FlowConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Asks the registered factories in the order they were added; the first fragment given wins.
 */
public class BaseModuleFactory {

    private final List<ModuleFactory> moduleFactories;

    private BaseModuleFactory(List<ModuleFactory> moduleFactories) {
        this.moduleFactories = moduleFactories;
    }

    /**
     * Null when no factory serves the module.
     */
    @SuppressWarnings("unchecked")
    public ModuleFragment getModuleFragment(FlowConstants.ModuleCode moduleCode, Map<String, String> params) {
        for (ModuleFactory moduleFactory : moduleFactories) {
            ModuleFragment fragment = moduleFactory.getModuleFragment(moduleCode, params);
            if (fragment != null) {
                return fragment;
            }
        }
        return null;
    }

    public static class Builder {

        private final List<ModuleFactory> moduleFactories = new ArrayList<>();

        /**
         * Duplicates are kept, so the same factory added twice is asked twice.
         */
        public Builder addModuleFactory(ModuleFactory moduleFactory) {
            moduleFactories.add(moduleFactory);
            return this;
        }

        public BaseModuleFactory build() {
            // The factory keeps this same list, not a copy, so a factory added to the builder
            // after build() is asked too.
            return new BaseModuleFactory(moduleFactories);
        }
    }
}
