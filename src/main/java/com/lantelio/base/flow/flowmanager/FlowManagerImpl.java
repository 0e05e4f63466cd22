/*
 * Drives a user through module graphs. An optional pre-flow graph runs first, then a bridging
 * module whose success picks a flow by id through the callback, then that flow's graph until it
 * ends. curFlowGraph is the only navigation state: null means the bridging module is showing, a
 * graph with id PRE_FLOW_ID is the pre-flow, and any other graph is the selected flow. Every
 * public method is synchronized, so these transitions never interleave, and each one tells
 * FlowManagerCallback which module to show.
 */
package com.lantelio.base.flow.flowmanager;

import android.util.Log;

import com.lantelio.base.flow.InvalidFlowException;
import com.lantelio.base.flow.LocalClientConfig;
import com.lantelio.base.flow.graph.FlowGraph;
import com.lantelio.base.flow.graph.FlowModuleNode;
import com.lantelio.base.flow.module.FlowModule;
import com.lantelio.base.util.Util;

import java.util.HashMap;

/**
 * Implementation of the FlowManager interface.
 */
public class FlowManagerImpl implements FlowManager {
  
  private final String TAG = Util.getLogTag(this);
  private LocalClientConfig localClientConfig;
  private FlowGraph curFlowGraph;
  private FlowManagerCallback flowManagerCallback;
  /**
   * Flow id that marks the pre-flow graph. Finishing it loads the bridging module instead of
   * completing a flow, and backing past its first node pops it from the front.
   */
  private static final int PRE_FLOW_ID = -1;

  public FlowManagerImpl(LocalClientConfig localClientConfig, FlowManagerCallback flowManagerCallback) {
    this.localClientConfig = localClientConfig;
    this.flowManagerCallback = flowManagerCallback;
  }

  @Override
  public synchronized void start() {
    curFlowGraph = null;
    boolean preFlowStarted = startPreFlow();
    //if preflow does not exist, load the bridging module
    if (!preFlowStarted) {
      loadBridgingModule();
    }
  }

  private boolean startPreFlow() {
    curFlowGraph = localClientConfig.getPreFlow();
    // A pre-flow without a current node counts as absent. curFlowGraph still points at it until
    // loadBridgingModule() clears it.
    if(curFlowGraph == null || curFlowGraph.getCurNode() == null) {
      return false;
    }

    flowManagerCallback.onStartModule(curFlowGraph.getCurNode().getModuleCode(), curFlowGraph.getCurNode().getParams());
    return true;
  }

  @Override
  public synchronized void onFlowResult(FlowModule.FlowModuleResult result) throws InvalidFlowException {
    if (result.getStatus() == FlowModule.FlowModuleResult.Status.SUCCESS) {
      if (curFlowGraph == null) { //bridging module started
        // The bridging module reports its choice through the callback rather than in the result.
        // For example, a selected id of 3 with no entry in getIdFlowMap() fails below with "Flow
        // graph with id 3 does not exist."
        Integer flowId = flowManagerCallback.getSelectedFlowId();
        if (flowId == null) {
          String errString = "Selected flow id is null on bridging module's result.";
          Log.e(TAG, "onFlowResult: "+ errString);
          throw new InvalidFlowException(errString);
        }
        curFlowGraph = localClientConfig.getIdFlowMap().get(flowId);
        if(curFlowGraph == null) {
          String errString = "Flow graph with id " + flowId + " does not exist.";
          Log.e(TAG, "onFlowResult: "+ errString);
          throw new InvalidFlowException(errString);
        }
        // reset() comes before getCurNode(), so the module started is the one the graph object
        // holds after resetting, not one left from an earlier visit to the same object.
        curFlowGraph.reset();
        flowManagerCallback.onStartModule(curFlowGraph.getCurNode().getModuleCode(), curFlowGraph.getCurNode().getParams());
      } else if (curFlowGraph.hasNext()) {
        FlowModuleNode nextNode = curFlowGraph.nodeSuccess();
        flowManagerCallback.onStartModule(nextNode.getModuleCode(), nextNode.getParams());
      } else if (curFlowGraph.getFlowId() == PRE_FLOW_ID) {
          loadBridgingModule();
      } else {
          //flow at end successfully
          flowManagerCallback.onFlowSuccessfullyCompleted();
      }
    } else {
      // A failure result goes through the graph's failure edge; the bridging module has no graph
      // and so no failure edge.
      if (curFlowGraph == null) {
        String errString = "Bridging module's result is a failure.";
        Log.e(TAG, "onFlowResult: "+ errString);
        throw new InvalidFlowException(errString);
      }
      // The failure path does not consult hasNext(); the node returned by nodeFailed() is started
      // directly.
      FlowModuleNode nextNode = curFlowGraph.nodeFailed();
      flowManagerCallback.onStartModule(nextNode.getModuleCode(), nextNode.getParams());
    }
  }

  @Override
  public synchronized void onFlowModuleBack() throws InvalidFlowException {
    // Back from the bridging module: with no usable pre-flow the bridging module itself is popped.
    // Otherwise the pre-flow becomes current again at the node goToLastNode() selects, and that
    // node is restarted.
    if (curFlowGraph == null) {
      if(localClientConfig.getPreFlow() == null || localClientConfig.getPreFlow().getCurNode() == null) {
        flowManagerCallback.onPoppedFromFront(flowManagerCallback.getBridgeModuleCode());
        return;
      }

      curFlowGraph = localClientConfig.getPreFlow();
      curFlowGraph.goToLastNode();
      flowManagerCallback.onStartModule(curFlowGraph.getCurNode().getModuleCode(), curFlowGraph.getCurNode().getParams());
      return;
    }
    if (curFlowGraph.hasPrevious()) {
      FlowModuleNode nextNode = curFlowGraph.nodeBack();
      // A graph that reports a previous node but returns none is treated as malformed and raised
      // as InvalidFlowException.
      if(nextNode == null) {
        String errString = "No back node found for the cur node of flow " +
                curFlowGraph.getFlowId() + ".";
        Log.e(TAG, "onFlowModuleBack: "+errString);
        throw new InvalidFlowException(errString);
      }
      flowManagerCallback.onStartModule(nextNode.getModuleCode(), nextNode.getParams());
    } else if (curFlowGraph.getFlowId() == PRE_FLOW_ID) {
      // Backing out of the pre-flow's first node leaves the flow manager, and the callback is told
      // which module was popped.
      flowManagerCallback.onPoppedFromFront(curFlowGraph.getCurNode().getModuleCode());
    } else {
      // Back from a selected flow's first node returns to the bridging module. Its next success
      // reads the selected flow id again.
      loadBridgingModule();
    }
  }

  @Override
  public synchronized void loadBridgingModule() {
    // A null graph is what marks the bridging module as current for onFlowResult, onFlowModuleBack
    // and getCurModule.
    curFlowGraph = null;
    // The bridging module is always started with a new, empty parameter map.
    flowManagerCallback.onStartModule(flowManagerCallback.getBridgeModuleCode(), new HashMap<>());
  }

  @Override
  public synchronized FlowModuleNode getCurModule() {
    // Returns null while the bridging module is current, because it has no graph node.
    if (curFlowGraph != null) {
      return curFlowGraph.getCurNode();
    } else {
      return null;
    }
  }

}
