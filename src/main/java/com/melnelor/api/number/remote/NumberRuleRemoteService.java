/*
 * Finds number rules by id, by name or by several ids, saves them, gives the first rule group and
 * splits a rule's text into its parts.
 */
package com.melnelor.api.number.remote;

import com.melnelor.api.number.NumberAttribute;
import com.melnelor.api.number.dto.NumberRuleDTO;
import com.melnelor.api.number.dto.NumberRuleGroupDTO;

import java.util.List;

/**
 * The platform's number-rule service.
 */
public interface NumberRuleRemoteService {
    NumberRuleDTO getNumberRuleById(String id);

    NumberRuleDTO getNumberRuleByName(String name);

    /**
     * Varargs, so callers can pass a flow's rule ids one by one or as an array.
     */
    List<NumberRuleDTO> listNumberRuleByIds(String... ids);

    NumberRuleDTO saveNumberRule(NumberRuleDTO numberRule);

    NumberRuleGroupDTO getFirstNumberGroup();

    /**
     * The parts of a rule's text, in order.
     */
    List<NumberAttribute> getAttributesByRuleStr(String rule);
}
