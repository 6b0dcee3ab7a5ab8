/*
 * Turns a CommonCode into a serializable answer that holds its flag, code and message.
 */
package com.melnelor.common.response.impl;

import com.melnelor.common.util.data.DistSerializable;

/**
 * Answer carrying the success flag, code and message of a CommonCode.
 */
public class ResponseResult implements DistSerializable {
    private static final long serialVersionUID = 1L;

    private final boolean success;

    private final int code;

    private final String message;

    /**
     * Copies the three values at construction and has no setters, so an answer cannot change
     * later; a null code throws NullPointerException here.
     */
    public ResponseResult(CommonCode commonCode) {
        this.success = commonCode.isSuccess();
        this.code = commonCode.getCode();
        this.message = commonCode.getMessage();
    }

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
