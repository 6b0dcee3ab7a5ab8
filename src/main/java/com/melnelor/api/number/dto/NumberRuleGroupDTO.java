/*
 * Carries only a group's id, which NumberRuleDTO.ruleGroupId refers to, as getFirstNumberGroup
 * returns it.
 */
package com.melnelor.api.number.dto;

import com.melnelor.common.util.data.DistSerializable;

/**
 * A group of number rules.
 */
public class NumberRuleGroupDTO implements DistSerializable {
    private static final long serialVersionUID = 1L;

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
