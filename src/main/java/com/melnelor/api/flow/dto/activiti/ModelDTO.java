/*
 * Carries one workflow model as ActivitiRemoteService.list returns it: id, name, description,
 * creation time and last update time.
 */
package com.melnelor.api.flow.dto.activiti;

import com.melnelor.common.util.data.DistSerializable;

import java.util.Date;

/**
 * A workflow model.
 */
public class ModelDTO implements DistSerializable {
    private static final long serialVersionUID = 1L;

    /**
     * The modelId that ActivitiRemoteService's other methods, such as deploy and deleteModel,
     * take.
     */
    private String id;

    /**
     * Shown name; ActivitiRemoteService.saveModel takes a new one from its name form field.
     */
    private String name;

    private String description;

    private Date createTime;

    private Date lastUpdateTime;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(Date lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}
