package com.melnelor.api.number;

import com.melnelor.common.util.data.DistSerializable;

/**
 * One part of a number rule's text: its type (such as Counter) and its value.
 */
public class NumberAttribute implements DistSerializable {
    private static final long serialVersionUID = 1L;

    private String type;

    private String value;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
