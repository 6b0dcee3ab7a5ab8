/*
 * Declares the accessor contract for one revision of a flow as get/set pairs. A revision has its
 * own id, name, description and Integer version number, and creation and modification times. It
 * refers to other records through String ids: flow, flow document, workflow process and model. It
 * also carries model data and model JSON as raw Strings.
 */
package com.melnelor.flow;

import java.util.Date;

/**
 * 流程版本
 */
public interface FlowRevision
{
    String getId();

    void setId(final String id);

    String getName();

    void setName(String name);

    String getDesc();

    void setDesc(String desc);

    Integer getVersion();

    void setVersion(Integer version);

    Date getCreateTime();

    void setCreateTime(Date createTime);

    Date getModifyTime();

    void setModifyTime(Date modifyTime);

    String getWfProcessId();

    void setWfProcessId(String wfProcessId);

    String getFlowId();

    void setFlowId(String flowId);

    String getFlowDocumentId();

    void setFlowDocumentId(final String flowDocumentId);

    String getModelId();

    void setModelId(String modelId);

    String getModelData();

    void setModelData(String modelData);

    String getModelJson();

    void setModelJson(String modelJson);

}
