/*
 * Carries one number rule: its id, name, rule text and the id of its group, as
 * NumberRuleRemoteService finds and saves it and as FlowHelper reads it from flow-rule elements.
 */
package com.melnelor.api.number.dto;

import com.melnelor.common.util.data.DistSerializable;

/**
 * A number rule: its text and the group it is in.
 */
public class NumberRuleDTO implements DistSerializable {
    private static final long serialVersionUID = 1L;

    private String id;

    private String name;

    /**
     * Split into ordered NumberAttribute parts by getAttributesByRuleStr.
     */
    private String rule;

    private String ruleGroupId;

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

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public String getRuleGroupId() {
        return ruleGroupId;
    }

    public void setRuleGroupId(String ruleGroupId) {
        this.ruleGroupId = ruleGroupId;
    }
}
