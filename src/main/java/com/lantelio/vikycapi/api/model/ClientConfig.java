package com.lantelio.vikycapi.api.model;

import com.google.gson.annotations.SerializedName;
import com.lantelio.vikycapi.FlowConstants;

import java.util.List;
import java.util.Map;

/**
 * The client's flow configuration, sent by initiateSDK as sdk_config_json: an optional pre-flow,
 * the flows by id and the product tree whose leaves name a flow id.
 */
public class ClientConfig {

    /**
     * Gson matches fields without SerializedName to the JSON key of the same name, so renaming
     * this field changes the key it reads.
     */
    private String version;

    /**
     * Gson leaves this null when "pre_flow" is absent from the JSON.
     */
    @SerializedName("pre_flow")
    private Flow preFlow;

    private List<Flow> flows;

    @SerializedName("flow_hierarchy")
    private List<FlowHierarchy> flowHierarchy;

    public String getVersion() {
        return version;
    }

    public Flow getPreFlow() {
        return preFlow;
    }

    public List<Flow> getFlows() {
        return flows;
    }

    public List<FlowHierarchy> getFlowHierarchy() {
        return flowHierarchy;
    }

    /**
     * A flow starts at its first node; the pre-flow's id is not read.
     */
    public static class Flow {

        /**
         * A leaf's FlowHierarchy.fid is matched against this. Gson leaves 0 here when the key is
         * absent.
         */
        private int id;

        @SerializedName("option_code")
        private String optionCode;

        @SerializedName("sub_option_code")
        private String subOptionCode;

        /**
         * Success, failure and back address nodes by their index in this list, so reordering the
         * list changes every edge.
         */
        private List<Node> nodes;

        public int getId() {
            return id;
        }

        public String getOptionCode() {
            return optionCode;
        }

        public String getSubOptionCode() {
            return subOptionCode;
        }

        public List<Node> getNodes() {
            return nodes;
        }
    }

    /**
     * A module with its params; success, failure and back give the index of the next node in the
     * same flow, or are absent where the flow has no such edge.
     */
    public static class Node {

        /**
         * Gson maps the JSON string to the constant of the same name. A value with no matching
         * constant gives null.
         */
        private FlowConstants.ModuleCode module;

        private Map<String, String> params;

        /**
         * Boxed so that a missing edge stays null instead of reading as 0, which is a real index:
         * the first node.
         */
        private Integer success;

        private Integer failure;

        private Integer back;

        public FlowConstants.ModuleCode getModule() {
            return module;
        }

        public Map<String, String> getParams() {
            return params;
        }

        public Integer getSuccess() {
            return success;
        }

        public Integer getFailure() {
            return failure;
        }

        public Integer getBack() {
            return back;
        }
    }
}
