/*
 * Declares the accessor contract for a flow record as paired getters and setters. The record
 * covers its identity and descriptive text (id, name, nick, type, desc), a numeric time limit,
 * project and case ids, the id of its active revision, group path, creation and modification
 * times, and a risk-business flag stored as an Integer together with a date. The interface holds
 * no logic, so an implementing class decides storage and defaults.
 */
package com.melnelor.flow;

import java.util.Date;

/**
 * 流程
 */
public interface Flow
{
    String getId();

    void setId(final String id);

    String getName();

    void setName(final String name);

    String getNick();

    void setNick(final String nick);

    String getType();

    void setType(final String type);

    String getDesc();

    void setDesc(final String desc);

    Double getTimeLimit();

    void setTimeLimit(final Double timeLimit);

    String getProjectNumId();

    void setProjectNumId(final String projectNumId);

    String getCaseNumId();

    void setCaseNumId(final String caseNumId);

    String getActiveRevisionId();

    void setActiveRevisionId(final String activeRevisionId);

    Date getCreateTime();

    void setCreateTime(Date createTime);

    Date getModifyTime();

    void setModifyTime(Date modifyTime);

    String getGroupPath();

    void setGroupPath(String groupPath);

    Integer getRiskBusinessEnable();

    void setRiskBusinessEnable(Integer riskBusinessEnable);

    Date getRiskEnableLastTime();

    void setRiskEnableLastTime(Date riskEnableLastTime);

}
