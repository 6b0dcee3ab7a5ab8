package com.melnelor.common.util;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * XML documents and the .bml files (zip archives of XML files) that flows are exported in.
 */
public class XmlUtil {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private XmlUtil() {
    }

    public static Document parseText(String text) {
        try {
            return DocumentHelper.parseText(text);
        } catch (DocumentException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static Document readDocument(InputStream inputStream) {
        try {
            return new SAXReader().read(inputStream);
        } catch (DocumentException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static Document createDocument() {
        return DocumentHelper.createDocument();
    }

    /**
     * Writes the document as UTF-8, text exactly as it is, into a file of that name in a new
     * temporary folder.
     */
    public static File xml2File(Document document, String fileName) {
        try {
            File file = new File(Files.createTempDirectory("xml").toFile(), fileName);
            try (OutputStream os = new FileOutputStream(file)) {
                XMLWriter writer = new XMLWriter(os, new OutputFormat());
                writer.write(document);
                writer.flush();
            }
            return file;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Packs the XML file into a .bml archive of that name, beside it, and removes the XML file.
     */
    public static File getBmlFile(File xmlFile, String fileName) {
        File bmlFile = new File(xmlFile.getParentFile(), fileName.endsWith(".bml") ? fileName : fileName + ".bml");
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(bmlFile))) {
            zos.putNextEntry(new ZipEntry(xmlFile.getName()));
            Files.copy(xmlFile.toPath(), zos);
            zos.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        IoUtil.deleteQuietly(xmlFile);
        return bmlFile;
    }

    /**
     * Keeps an uploaded .bml archive in a temporary file.
     */
    public static File getBmlFile(InputStream inputStream, String fileName) {
        try {
            File file = File.createTempFile("upload", "-" + fileName);
            Files.copy(inputStream, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return file;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Unpacks the archive into a new temporary folder, removes the archive and returns the folder.
     */
    public static File getUnZipFile(File bmlFile) {
        try (ZipInputStream zis = new ZipInputStream(Files.newInputStream(bmlFile.toPath()))) {
            File folder = Files.createTempDirectory("bml").toFile();
            for (ZipEntry entry = zis.getNextEntry(); entry != null; entry = zis.getNextEntry()) {
                File file = new File(folder, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    file.getParentFile().mkdirs();
                    Files.copy(zis, file.toPath());
                }
            }
            return folder;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } finally {
            IoUtil.deleteQuietly(bmlFile);
        }
    }

    /**
     * Adds an element of that name under the parent, with one child element for each property of
     * the bean that is not null. Dates are written as milliseconds since the epoch.
     */
    public static Element object2Element(Element parent, Object bean, String name) {
        Element element = parent.addElement(name);
        Map<?, ?> properties = MAPPER.convertValue(bean, Map.class);
        properties.forEach((key, value) -> {
            if (value != null) {
                element.addElement(key.toString()).setText(value.toString());
            }
        });
        return element;
    }
}
