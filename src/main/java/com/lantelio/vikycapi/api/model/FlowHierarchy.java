package com.lantelio.vikycapi.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A node of the product tree; a leaf carries the id of the flow it starts, any other node its
 * children.
 */
public class FlowHierarchy {

    private String code;

    private String name;

    private String description;

    /**
     * Boxed because null marks an inner node, which has children instead of a flow id.
     */
    private Integer fid;

    /**
     * This uses the same JSON key as the root list in ClientConfig, so the tree can nest to any
     * depth.
     */
    @SerializedName("flow_hierarchy")
    private List<FlowHierarchy> flowHierarchy;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Integer getFid() {
        return fid;
    }

    public List<FlowHierarchy> getFlowHierarchy() {
        return flowHierarchy;
    }
}
