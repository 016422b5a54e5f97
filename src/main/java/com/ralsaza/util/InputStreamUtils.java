/*
 * Reads a whole InputStream into a String in 4 KB chunks.
 */
package com.ralsaza.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class InputStreamUtils {

    /**
     * Reads the stream to its end as UTF-8 text and closes it.
     */
    public static String InputStreamTOString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            // The stream is closed in finally, so it is released even when a read throws, and the
            // caller must not use it again.
            in.close();
        }
        return out.toString("UTF-8");
    }
}
