/*
 * Converts the server's ClientConfig into FlowGraph objects once, in the constructor, and keeps
 * them for lookup. Each flow's nodes are checked in order. A null module gives
 * InvalidFlowException, and a module outside availableModules gives ModuleNotAvailableException.
 * Any success, failure or back edge outside the node list gives InvalidFlowException, and the
 * first failing node stops the whole build.
 */
package com.lantelio.base.flow;

import com.lantelio.base.flow.graph.FlowGraph;
import com.lantelio.base.flow.graph.FlowModuleNode;
import com.lantelio.vikycapi.FlowConstants;
import com.lantelio.vikycapi.api.model.ClientConfig;
import com.lantelio.vikycapi.api.model.FlowHierarchy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The server's client configuration made into flow graphs: the pre-flow (id -1), the flows by id
 * and the product tree. Every module the flows name must be one of the available modules.
 */
public class LocalClientConfig {

    private final List<FlowHierarchy> flowHierarchy;
    private final Map<Integer, FlowGraph> idFlowMap = new HashMap<>();
    private final FlowGraph preFlow;

    public LocalClientConfig(ClientConfig clientConfig, Set<FlowConstants.ModuleCode> availableModules)
            throws InvalidFlowException, ModuleNotAvailableException {
        flowHierarchy = clientConfig.getFlowHierarchy();
        // The pre-flow is checked before the flows, so its errors are reported first.
        preFlow = clientConfig.getPreFlow() != null
                ? toFlowGraph(-1, clientConfig.getPreFlow(), availableModules) : null;
        for (ClientConfig.Flow flow : clientConfig.getFlows()) {
            // A later flow with the same id replaces the earlier one in the map.
            idFlowMap.put(flow.getId(), toFlowGraph(flow.getId(), flow, availableModules));
        }
    }

    private static FlowGraph toFlowGraph(int flowId, ClientConfig.Flow flow,
                                         Set<FlowConstants.ModuleCode> availableModules)
            throws InvalidFlowException, ModuleNotAvailableException {
        List<FlowModuleNode> nodes = new ArrayList<>();
        for (ClientConfig.Node node : flow.getNodes()) {
            if (node.getModule() == null) {
                throw new InvalidFlowException("Flow " + flowId + " names an unknown module.");
            }
            if (!availableModules.contains(node.getModule())) {
                throw new ModuleNotAvailableException("Module " + node.getModule() + " is not available.");
            }
            // Edges are indices into this flow's own node list, and null means no edge; with 3
            // nodes, edges 0 to 2 pass, while 3 or -1 throw.
            for (Integer edge : Arrays.asList(node.getSuccess(), node.getFailure(), node.getBack())) {
                if (edge != null && (edge < 0 || edge >= flow.getNodes().size())) {
                    throw new InvalidFlowException("Flow " + flowId + " has an edge to node " + edge + ", which does not exist.");
                }
            }
            // Missing params become an empty map, so getParams on a node built here never returns
            // null.
            nodes.add(new FlowModuleNode(node.getModule(),
                    node.getParams() != null ? node.getParams() : new HashMap<>(),
                    node.getSuccess(), node.getFailure(), node.getBack()));
        }
        return new FlowGraph(flowId, flow.getOptionCode(), flow.getSubOptionCode(), nodes);
    }

    public List<FlowHierarchy> getFlowHierarchy() {
        return flowHierarchy;
    }

    public Map<Integer, FlowGraph> getIdFlowMap() {
        return idFlowMap;
    }

    /**
     * Null when the configuration has no pre-flow.
     */
    public FlowGraph getPreFlow() {
        return preFlow;
    }
}
