package com.melnelor.api.number.remote;

import com.melnelor.api.number.NumberAttribute;
import com.melnelor.api.number.dto.CounterRuleDTO;

/**
 * The platform's counter service.
 */
public interface CounterRuleRemoteService {
    /**
     * The code of the counter that a Counter attribute of a rule names.
     */
    String getCodeByAttributes(NumberAttribute attribute);

    CounterRuleDTO getCounterRuleByCode(String code);

    CounterRuleDTO getCounterRuleByName(String name);

    CounterRuleDTO saveCounterRule(CounterRuleDTO counterRule);
}
