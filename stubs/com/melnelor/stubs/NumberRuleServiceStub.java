/*
 * getAttributesByRuleStr splits a rule at each {Type:value} match into attributes in order,
 * turning the text between matches into Text attributes and dropping empty ones, so "A{Counter:c}"
 * gives Text A then Counter c; saveNumberRule gives every saved rule a fresh id.
 */
package com.melnelor.stubs;

import com.melnelor.api.number.NumberAttribute;
import com.melnelor.api.number.dto.NumberRuleDTO;
import com.melnelor.api.number.dto.NumberRuleGroupDTO;
import com.melnelor.api.number.remote.NumberRuleRemoteService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.stereotype.Service;

/**
 * Stand-in for the platform's number-rule service, which is not part of this project: rules kept
 * in memory in one rule group. A rule's text is literal text and attributes written {Type:value},
 * such as {Counter:code}.
 */
@Service
public class NumberRuleServiceStub implements NumberRuleRemoteService {
    private static final Pattern ATTRIBUTE = Pattern.compile("\\{(\\w+):([^}]*)}");

    private final Map<String, NumberRuleDTO> rules = new ConcurrentHashMap<>();

    private final NumberRuleGroupDTO group = new NumberRuleGroupDTO();

    public NumberRuleServiceStub() {
        group.setId(UUID.randomUUID().toString());
    }

    @Override
    public NumberRuleDTO getNumberRuleById(String id) {
        return rules.get(id);
    }

    @Override
    public NumberRuleDTO getNumberRuleByName(String name) {
        return rules.values().stream().filter(rule -> Objects.equals(rule.getName(), name))
                .findFirst().orElse(null);
    }

    @Override
    public List<NumberRuleDTO> listNumberRuleByIds(String... ids) {
        List<NumberRuleDTO> result = new ArrayList<>();
        for (String id : ids) {
            if (rules.containsKey(id)) {
                result.add(rules.get(id));
            }
        }
        return result;
    }

    /**
     * Stores the rule as a new one, under a new id.
     */
    @Override
    public NumberRuleDTO saveNumberRule(NumberRuleDTO numberRule) {
        numberRule.setId(UUID.randomUUID().toString());
        rules.put(numberRule.getId(), numberRule);
        return numberRule;
    }

    @Override
    public NumberRuleGroupDTO getFirstNumberGroup() {
        return group;
    }

    @Override
    public List<NumberAttribute> getAttributesByRuleStr(String rule) {
        List<NumberAttribute> attributes = new ArrayList<>();
        String text = rule == null ? "" : rule;
        Matcher matcher = ATTRIBUTE.matcher(text);
        int end = 0;
        while (matcher.find()) {
            addAttribute(attributes, "Text", text.substring(end, matcher.start()));
            addAttribute(attributes, matcher.group(1), matcher.group(2));
            end = matcher.end();
        }
        addAttribute(attributes, "Text", text.substring(end));
        return attributes;
    }

    private static void addAttribute(List<NumberAttribute> attributes, String type, String value) {
        if (!"Text".equals(type) || !value.isEmpty()) {
            NumberAttribute attribute = new NumberAttribute();
            attribute.setType(type);
            attribute.setValue(value);
            attributes.add(attribute);
        }
    }
}
