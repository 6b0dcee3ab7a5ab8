/*
 * Carries one activity of a revision's workflow model, by id, name and type, as
 * FlowRemoteService.listAllActivityByFlowRevisionId and FlowResolveRemoteService.listAllActivity
 * return them.
 */
package com.melnelor.api.flow.dto;

import com.melnelor.common.util.data.DistSerializable;

/**
 * An activity of a flow revision's model.
 */
public class WfActivityDTO implements DistSerializable {
    private static final long serialVersionUID = 1L;

    private String id;

    private String name;

    /**
     * Kept as free text, so any node type the model holds can be carried.
     */
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
