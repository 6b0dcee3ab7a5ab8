package com.melnelor.common.util;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;

/**
 * Converts beans into other bean types by copying the properties they share; a bean that already
 * is of the type is handed on as it is.
 */
public class ParseUtil {
    private ParseUtil() {
    }

    public static <T> T parseValue(Class<T> clazz, Object value) {
        if (value == null || clazz.isInstance(value)) {
            return clazz.cast(value);
        }
        T result = BeanUtils.instantiateClass(clazz);
        BeanUtils.copyProperties(value, result);
        return result;
    }

    public static <T> List<T> parseList(Class<T> clazz, List<?> values) {
        List<T> result = new ArrayList<>();
        for (Object value : values) {
            result.add(parseValue(clazz, value));
        }
        return result;
    }
}
