package com.melnelor.common.util;

import org.apache.commons.lang3.StringUtils;

/**
 * String helpers: those of commons-lang3's StringUtils under the platform's name.
 */
public class StringUtil extends StringUtils {
}
