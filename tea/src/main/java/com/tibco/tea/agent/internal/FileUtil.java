package com.tibco.tea.agent.internal;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Internal common utilities used by file service API classes.
 */
public class FileUtil
{
    /**
     * Ensure the input uses "/" as the separator char, which is useful for Windows.
     * 
     * @param original the original path
     * @return an updated path
     */
    static String canonicalizeFilePath(String original)
    {
        return canonicalizeFilePath(null, original);
    }

    /**
     * Ensure the input uses "/" as the separator char, which is useful for Windows. 
     * 
     * @param parent the parent path, may be null
     * @param leafName the leaf name to join to the parent or use when the parent is null
     * @return an updated path
     */
    static String canonicalizeFilePath(String parent, String leafName)
    {
        // Backslashes are rewritten only where the platform separator is a backslash; elsewhere
        // they stay as ordinary name characters.
        String sep = System.getProperty("file.separator");   
        if (sep.charAt(0) == '\\')
        {
            leafName = leafName.replace('\\', '/');
        }
        // A leaf starting with "/" counts as absolute and the parent is dropped: ("x", "/y") gives
        // "/y". An empty leaf yields the parent with a trailing slash.
        if (parent != null && (leafName.length() <= 0 || leafName.charAt(0) != '/'))
        {
            parent = canonicalizeFolderPath(parent);
            // On Windows, ("a\b", "c\d") gives "a/b/c/d".
            return parent + leafName;
        }

        return leafName;
    }

    /**
     * Ensure input uses "/" as the separator and ends with trailing slash.
     * 
     * @param original the original folder path
     * @return an updated path that ends with a slash
     */
    static String canonicalizeFolderPath(String original)
    {
        // An empty path becomes "/".
        String path = canonicalizeFilePath(original);
        if (!path.endsWith("/"))
        {
            return path + '/';
        }
        return path;
    }

    /**
     * Recursively copy a file to a zip file.
     * 
     * @param from the source file to copy
     * @param to the destination path in the zip file, without a leading slash
     * @param zipOut the destination zip
     * @param buf a reusable buffer
     * @throws IOException reports problems reading or writing
     */
    static void copyFile(File from, String to, ZipOutputStream zipOut, byte[] buf) throws IOException
    {
        if (from.isDirectory())
        {
            // The trailing slash marks the entry as a directory in the zip.
            to = canonicalizeFolderPath(to);
            createZipFileEntry(zipOut, to);
            for (File child: from.listFiles())
            {
                FileUtil.copyFile(child, canonicalizeFilePath(to, child.getName()), zipOut, buf);
            }
        }
        else
        {
            // The entry stays open while its bytes are written; the next putNextEntry closes it.
            createZipFileEntry(zipOut, to);
            try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(from))) {
                copyStream(bis, zipOut, buf);
            }
        }
    }

    /**
     * Copy streams.
     * 
     * @param srcStream the source input stream
     * @param destStream the destination output stream
     * @param copyBuf the copy buffer to use
     * @throws IOException reports problems while reading or writing
     */
    public static void copyStream(InputStream srcStream, OutputStream destStream, byte[] copyBuf) throws IOException
    {
        int n;
        // Reads until end of stream (-1); neither stream is closed or flushed here.
        while ((n = srcStream.read(copyBuf, 0, copyBuf.length)) >= 0)
        {
            destStream.write(copyBuf, 0, n);
        }
    }

    /**
     * Create a zip entry for a file or folder.
     * 
     * @param zipOut the zip entry output
     * @param fileName the file name
     * @throws IOException if there is a problem
     */
    static void createZipFileEntry(ZipOutputStream zipOut, String fileName) throws IOException
    {
        zipOut.putNextEntry(new ZipEntry(fileName));
    }
}
