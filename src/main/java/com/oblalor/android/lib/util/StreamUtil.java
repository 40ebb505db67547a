package com.oblalor.android.lib.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Stream helpers. Text is always UTF-8.
 */
public class StreamUtil {

    private static final String CHARSET = "UTF-8";

    /**
     * Reads the stream to its end without closing it, so a stream from flushInputStream can be
     * reset() and read again. A null stream or a read error gives "".
     */
    public static String getStringFromInputStream(InputStream is) {
        if (is == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString(CHARSET);
        } catch (IOException e) {
            DLog.e("StreamUtil", e);
            return "";
        }
    }

    /**
     * Reads the whole stream into memory and closes it. The copy supports mark/reset, so callers
     * can log the body and then reset() and parse it.
     */
    public static InputStream flushInputStream(InputStream is) throws IOException {
        if (is == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            copy(is, out);
        } finally {
            is.close();
        }
        return new ByteArrayInputStream(out.toByteArray());
    }

    /**
     * Returns the content of the file as text; a missing file throws FileNotFoundException.
     */
    public static String loadStreamFromFile(String path) throws FileNotFoundException {
        InputStream is = new FileInputStream(path);
        try {
            return getStringFromInputStream(is);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Writes the stream to the file (replacing it, creating the parent directory when needed),
     * then closes both. Errors are logged, and a partly written file is removed.
     */
    public static void saveStreamToFile(InputStream is, String path) {
        if (is == null || path == null) {
            return;
        }
        File file = new File(path);
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            OutputStream os;
            try {
                os = new FileOutputStream(file);
            } catch (IOException e) {
                is.close();
                throw e;
            }
            copyStream(is, os);
        } catch (IOException e) {
            DLog.e("StreamUtil", e);
            file.delete();
        }
    }

    /**
     * Appends the text to the file, creating it when needed.
     */
    public static void saveStringToFile(String text, String path) throws IOException {
        Writer writer = new OutputStreamWriter(new FileOutputStream(path, true), CHARSET);
        try {
            writer.write(text);
        } finally {
            writer.close();
        }
    }

    /**
     * Copies the input to the output and closes both, so a stream opened in the call is not left
     * open.
     */
    public static void copyStream(InputStream is, OutputStream os) throws IOException {
        try {
            copy(is, os);
            os.flush();
        } finally {
            try {
                is.close();
            } finally {
                os.close();
            }
        }
    }

    private static void copy(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = is.read(buffer)) != -1) {
            os.write(buffer, 0, len);
        }
    }
}
