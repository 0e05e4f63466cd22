package com.lantelio.base.flow.graph;

import com.lantelio.vikycapi.FlowConstants;

import java.util.Map;

/**
 * A module of a flow with its params; success, failure and back hold the index of the node each
 * edge leads to in the same flow, or null where there is no such edge.
 */
public class FlowModuleNode {

    private final FlowConstants.ModuleCode moduleCode;
    private final Map<String, String> params;
    /**
     * Package-private so FlowGraph reads the edges directly; code outside the package has no
     * access to them.
     */
    final Integer success;
    final Integer failure;
    final Integer back;

    public FlowModuleNode(FlowConstants.ModuleCode moduleCode, Map<String, String> params,
                          Integer success, Integer failure, Integer back) {
        this.moduleCode = moduleCode;
        // Kept as given, not copied, so later changes to the map show through getParams.
        this.params = params;
        this.success = success;
        this.failure = failure;
        this.back = back;
    }

    public FlowConstants.ModuleCode getModuleCode() {
        return moduleCode;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
