/*
 * Carries one flow between services: its names, type, description, time limit, the ids and names
 * of the number rules it uses, the id of its active revision, its timestamps, group path, risk
 * setting and process app id. FlowHelper builds instances from the string properties of exported
 * flow elements through Jackson, so each field name must match a child element name. It merges
 * imported flows into stored ones by copying every property through these accessors.
 */
package com.melnelor.api.flow.dto;

import com.melnelor.common.util.data.DistSerializable;

import java.util.Date;

/**
 * A flow, with the names of its number rules and the model of its active revision.
 */
public class FlowDTO implements DistSerializable {
    /**
     * Version of the serialized form; changing it makes flows serialized under the old value
     * unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Key that FlowHelper.combineFlows looks up the imported flow by; that copy also writes the
     * same id back onto the stored flow.
     */
    private String id;

    private String name;

    private String nick;

    private String type;

    private String desc;

    /**
     * Kept as a Double, so an exported text value such as 1.5 converts directly; null when unset.
     */
    private Double timeLimit;

    private String projectNumId;

    private String caseNumId;

    /**
     * Id of the FlowRevisionDTO in use; that revision in turn names this flow through its flowId.
     */
    private String activeRevisionId;

    private Date createTime;

    private Date modifyTime;

    private String groupPath;

    /**
     * FlowRemoteService.setRiskBusinessEnable takes the flow id and this Integer value.
     */
    private Integer riskBusinessEnable;

    private Date riskEnableLastTime;

    /**
     * Name of the number rule whose id is caseNumId, carried alongside it so callers need no extra
     * lookup.
     */
    private String caseNumName;

    private String projectNumName;

    private String processAppId;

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

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Double getTimeLimit() {
        return timeLimit;
    }

    public void setTimeLimit(Double timeLimit) {
        this.timeLimit = timeLimit;
    }

    public String getProjectNumId() {
        return projectNumId;
    }

    public void setProjectNumId(String projectNumId) {
        this.projectNumId = projectNumId;
    }

    public String getCaseNumId() {
        return caseNumId;
    }

    public void setCaseNumId(String caseNumId) {
        this.caseNumId = caseNumId;
    }

    public String getActiveRevisionId() {
        return activeRevisionId;
    }

    public void setActiveRevisionId(String activeRevisionId) {
        this.activeRevisionId = activeRevisionId;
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

    public String getGroupPath() {
        return groupPath;
    }

    public void setGroupPath(String groupPath) {
        this.groupPath = groupPath;
    }

    public Integer getRiskBusinessEnable() {
        return riskBusinessEnable;
    }

    public void setRiskBusinessEnable(Integer riskBusinessEnable) {
        this.riskBusinessEnable = riskBusinessEnable;
    }

    public Date getRiskEnableLastTime() {
        return riskEnableLastTime;
    }

    public void setRiskEnableLastTime(Date riskEnableLastTime) {
        this.riskEnableLastTime = riskEnableLastTime;
    }

    public String getCaseNumName() {
        return caseNumName;
    }

    public void setCaseNumName(String caseNumName) {
        this.caseNumName = caseNumName;
    }

    public String getProjectNumName() {
        return projectNumName;
    }

    public void setProjectNumName(String projectNumName) {
        this.projectNumName = projectNumName;
    }

    public String getProcessAppId() {
        return processAppId;
    }

    public void setProcessAppId(String processAppId) {
        this.processAppId = processAppId;
    }
}
