package com.lantelio.base.flow.graph;

import java.util.List;

/**
 * One flow: its nodes, the option codes a product choice records, and a cursor on the current
 * node, which starts at the first node and moves along the edges.
 */
public class FlowGraph {

    private final int flowId;
    private final String optionCode;
    private final String subOptionCode;
    private final List<FlowModuleNode> nodes;
    /**
     * Index into nodes. It starts at 0 and moves only through the edges, goToLastNode and reset.
     */
    private int cur;

    public FlowGraph(int flowId, String optionCode, String subOptionCode, List<FlowModuleNode> nodes) {
        this.flowId = flowId;
        this.optionCode = optionCode;
        this.subOptionCode = subOptionCode;
        this.nodes = nodes;
    }

    /**
     * Null for a flow without nodes.
     */
    public FlowModuleNode getCurNode() {
        return nodes.isEmpty() ? null : nodes.get(cur);
    }

    /**
     * -1 for the pre-flow.
     */
    public int getFlowId() {
        return flowId;
    }

    public String getOptionCode() {
        return optionCode;
    }

    public String getSubOptionCode() {
        return subOptionCode;
    }

    public boolean hasNext() {
        // Needs at least one node: on an empty flow getCurNode is null and this throws. The same
        // holds for the three moves below.
        return getCurNode().success != null;
    }

    /**
     * True anywhere but at the first node, whether or not the current node has a back edge.
     */
    public boolean hasPrevious() {
        return cur != 0;
    }

    public FlowModuleNode nodeSuccess() {
        return moveTo(getCurNode().success);
    }

    public FlowModuleNode nodeFailed() {
        return moveTo(getCurNode().failure);
    }

    /**
     * Null, with the cursor left where it is, when the current node has no back edge.
     */
    public FlowModuleNode nodeBack() {
        return moveTo(getCurNode().back);
    }

    public void goToLastNode() {
        // On an empty flow this sets cur to -1; getCurNode still returns null because it checks
        // for empty first.
        cur = nodes.size() - 1;
    }

    public void reset() {
        cur = 0;
    }

    private FlowModuleNode moveTo(Integer index) {
        if (index == null) {
            return null;
        }
        // The index is not range-checked here; LocalClientConfig checks every edge against the
        // node count.
        cur = index;
        return nodes.get(cur);
    }
}
