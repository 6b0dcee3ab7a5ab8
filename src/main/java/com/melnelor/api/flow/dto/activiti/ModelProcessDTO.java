/*
 * Carries one node of the tree that ActivitiRemoteService.listModelProcessTree returns, each node
 * holding its own children of the same type.
 */
package com.melnelor.api.flow.dto.activiti;

import com.melnelor.common.util.data.DistSerializable;

import java.util.List;

/**
 * A model, or one of the process definitions deployed from it, in the tree of models.
 */
public class ModelProcessDTO implements DistSerializable {
    private static final long serialVersionUID = 1L;

    private String id;

    private String name;

    /**
     * Tells a model node from a process-definition node, since the tree holds both.
     */
    private String type;

    /**
     * Has no initializer, so a node that was never given children holds null, not an empty list;
     * check for null before walking the tree.
     */
    private List<ModelProcessDTO> children;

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

    public List<ModelProcessDTO> getChildren() {
        return children;
    }

    public void setChildren(List<ModelProcessDTO> children) {
        this.children = children;
    }
}
