/*
 * Reads an asset file fully into memory and decodes it with the given charset name.
 */
package com.ralsaza.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件工具类
 */
public class FileUtil {

    /**
     * 读取assets下文件的内容，encoding为文件编码；读取失败返回null。
     */
    public static String readFile(Context context, String file, String encoding) {
        try {
            InputStream in = context.getAssets().open(file);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int len;
                // Copies 1024-byte chunks until read returns -1; decoding happens once at the end,
                // so a multi-byte character split across two chunks still decodes correctly.
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                return out.toString(encoding);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
