package com.calvaren.managerproject.framwork.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class FileUtils {

    /**
     * 应用的缓存目录(url.txt、列表缓存), created when missing.
     */
    public static String getCacheDir() {
        return mkdirs(UIUtils.getContext().getCacheDir());
    }

    /**
     * 下载目录: "download" under the app's files dir, created when missing.
     */
    public static String getDownloadDir() {
        return mkdirs(new File(UIUtils.getContext().getFilesDir(), "download"));
    }

    private static String mkdirs(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Writes the bytes to path, appending or replacing; returns false when the write fails.
     */
    public static boolean writeFile(byte[] data, String path, boolean append) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path, append);
            out.write(data);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(out);
        }
    }

    public static boolean writeFile(String content, String path, boolean append) {
        return writeFile(content.getBytes(StandardCharsets.UTF_8), path, append);
    }

    /**
     * 读取文本文件; null when the file cannot be read.
     */
    public static String readString(String path) {
        return readFileToString(path);
    }

    /**
     * 把整个文件读成 UTF-8 字符串; null when the file cannot be read.
     */
    public static String readFileToString(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Sets the file's permissions from an octal mode such as "777". java.io.File tells only the
     * owner from everybody else, so the others' bits stand for group and others alike.
     */
    public static void chmod(String path, String mode) throws IOException {
        int bits = Integer.parseInt(mode, 8);
        File file = new File(path);
        file.setReadable((bits & 04) != 0, false);
        file.setWritable((bits & 02) != 0, false);
        file.setExecutable((bits & 01) != 0, false);
        file.setReadable((bits & 0400) != 0, true);
        file.setWritable((bits & 0200) != 0, true);
        file.setExecutable((bits & 0100) != 0, true);
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
