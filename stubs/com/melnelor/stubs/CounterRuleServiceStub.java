package com.melnelor.stubs;

import com.melnelor.api.number.NumberAttribute;
import com.melnelor.api.number.dto.CounterRuleDTO;
import com.melnelor.api.number.remote.CounterRuleRemoteService;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Service;

/**
 * Stand-in for the platform's counter service, which is not part of this project: counters kept in
 * memory by code. A Counter attribute of a number rule names its counter's code.
 */
@Service
public class CounterRuleServiceStub implements CounterRuleRemoteService {
    private final Map<String, CounterRuleDTO> counters = new ConcurrentHashMap<>();

    @Override
    public String getCodeByAttributes(NumberAttribute attribute) {
        return attribute.getValue();
    }

    @Override
    public CounterRuleDTO getCounterRuleByCode(String code) {
        return counters.get(code);
    }

    @Override
    public CounterRuleDTO getCounterRuleByName(String name) {
        return counters.values().stream().filter(counter -> Objects.equals(counter.getName(), name))
                .findFirst().orElse(null);
    }

    @Override
    public CounterRuleDTO saveCounterRule(CounterRuleDTO counterRule) {
        counters.put(counterRule.getCode(), counterRule);
        return counterRule;
    }
}
