/*
 * Immutable outcome of an operation, created only through the success and failure factories.
 * Success carries a null message, and toJson renders the object with Jackson.
 */
package com.melnelor.common.util.data;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Outcome of an operation: success, or failure with a message.
 */
public class Result implements DistSerializable {
    private static final long serialVersionUID = 1L;

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final boolean success;

    private final String message;

    private Result(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public static Result success() {
        return new Result(true, null);
    }

    public static Result failure(String message) {
        return new Result(false, message);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Jackson finds the properties success and message through the getters, so success()
     * serializes with a null message.
     */
    public String toJson() {
        try {
            return MAPPER.writeValueAsString(this);
        } catch (JsonProcessingException e) {
            // A serialization failure is rethrown unchecked, so callers need no catch.
            throw new IllegalStateException(e);
        }
    }
}
