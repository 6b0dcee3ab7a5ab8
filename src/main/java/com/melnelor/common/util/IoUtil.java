/*
 * Copies a file into a stream, and closes or deletes without throwing, through NIO and Commons IO.
 */
package com.melnelor.common.util;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Stream and file helpers.
 */
public class IoUtil {
    private IoUtil() {
    }

    public static void write(File file, OutputStream os) throws IOException {
        // Leaves the stream open for the caller to close; a missing file throws an IOException.
        Files.copy(file.toPath(), os);
    }

    public static void closeQuietly(Closeable closeable) {
        IOUtils.closeQuietly(closeable);
    }

    public static void deleteQuietly(File file) {
        // Also removes a directory with all its contents; failures are swallowed, not reported.
        FileUtils.deleteQuietly(file);
    }
}
