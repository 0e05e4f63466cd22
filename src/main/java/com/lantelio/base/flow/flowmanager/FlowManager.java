package com.lantelio.base.flow.flowmanager;

import com.lantelio.base.flow.InvalidFlowException;
import com.lantelio.base.flow.graph.FlowModuleNode;
import com.lantelio.base.flow.module.FlowModule;
import com.lantelio.vikycapi.FlowConstants;

import java.util.Map;

/**
 * Runs the flows of a client configuration: the pre-flow, the bridging module that picks a flow,
 * then the picked flow.
 */
public interface FlowManager {

    void start();

    void onFlowResult(FlowModule.FlowModuleResult result) throws InvalidFlowException;

    void onFlowModuleBack() throws InvalidFlowException;

    void loadBridgingModule();

    FlowModuleNode getCurModule();

    /**
     * What the flow manager asks of its host.
     */
    interface FlowManagerCallback {

        /**
         * params are the node's configured params; nodes built by LocalClientConfig pass an empty
         * map when none were given.
         */
        void onStartModule(FlowConstants.ModuleCode moduleCode, Map<String, String> params);

        Integer getSelectedFlowId();

        void onFlowSuccessfullyCompleted();

        void onPoppedFromFront(FlowConstants.ModuleCode moduleCode);

        FlowConstants.ModuleCode getBridgeModuleCode();
    }
}
