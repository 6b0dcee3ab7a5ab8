package com.melnelor.common.util;

import org.apache.commons.io.FilenameUtils;

/**
 * Path helpers.
 */
public class PathUtil {
    private PathUtil() {
    }

    /**
     * The extension with its dot, such as ".xml", or "" when the name has none.
     */
    public static String getFileExt(String fileName) {
        String ext = FilenameUtils.getExtension(fileName);
        return ext.isEmpty() ? "" : "." + ext;
    }
}
