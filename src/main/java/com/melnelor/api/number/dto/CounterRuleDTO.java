/*
 * Carries one counter: its code, name, nick, initial value and step length, as
 * CounterRuleRemoteService finds it by code or name and saves it.
 */
package com.melnelor.api.number.dto;

import com.melnelor.common.util.data.DistSerializable;

/**
 * A counter that number rules draw on, found by its code.
 */
public class CounterRuleDTO implements DistSerializable {
    private static final long serialVersionUID = 1L;

    /**
     * Key that getCounterRuleByCode looks up and that getCodeByAttributes yields from a rule's
     * Counter part.
     */
    private String code;

    private String name;

    private String nick;

    private Integer initialValue;

    /**
     * Integer, so null means unset rather than a step of 0.
     */
    private Integer stepLength;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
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

    public Integer getInitialValue() {
        return initialValue;
    }

    public void setInitialValue(Integer initialValue) {
        this.initialValue = initialValue;
    }

    public Integer getStepLength() {
        return stepLength;
    }

    public void setStepLength(Integer stepLength) {
        this.stepLength = stepLength;
    }
}
