/*
 * Carries one revision of a flow: its name, description, version number and timestamps, and the
 * ids that tie it to its flow, flow document, workflow model and workflow process, plus the
 * model's content where a service fills it. FlowHelper reads these from the flow-revision elements
 * of an export. It merges imported revisions into stored ones by id, copying every property, the
 * model content included.
 */
package com.melnelor.api.flow.dto;

import com.melnelor.common.util.data.DistSerializable;

import java.util.Date;

/**
 * A revision of a flow, with its model's BPMN XML (modelData) and editor JSON (modelJson) where they are read.
 */
public class FlowRevisionDTO implements DistSerializable {
    private static final long serialVersionUID = 1L;

    private String id;

    private String name;

    private String desc;

    /**
     * Integer, so an unset version stays null rather than reading as 0.
     */
    private Integer version;

    private Date createTime;

    private Date modifyTime;

    private String wfProcessId;

    /**
     * Links back to the FlowDTO whose activeRevisionId may name this revision.
     */
    private String flowId;

    private String flowDocumentId;

    /**
     * Id of the workflow model; ActivitiRemoteService.getFlowRevision makes a model when the
     * revision has none.
     */
    private String modelId;

    private String modelData;

    private String modelJson;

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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getWfProcessId() {
        return wfProcessId;
    }

    public void setWfProcessId(String wfProcessId) {
        this.wfProcessId = wfProcessId;
    }

    public String getFlowId() {
        return flowId;
    }

    public void setFlowId(String flowId) {
        this.flowId = flowId;
    }

    public String getFlowDocumentId() {
        return flowDocumentId;
    }

    public void setFlowDocumentId(String flowDocumentId) {
        this.flowDocumentId = flowDocumentId;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public String getModelData() {
        return modelData;
    }

    public void setModelData(String modelData) {
        this.modelData = modelData;
    }

    public String getModelJson() {
        return modelJson;
    }

    public void setModelJson(String modelJson) {
        this.modelJson = modelJson;
    }
}
