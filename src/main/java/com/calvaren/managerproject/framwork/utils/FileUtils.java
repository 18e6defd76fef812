package com.calvaren.managerproject.framwork.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;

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
     * Sets the file's permissions from an octal mode such as "777" (owner, group, others).
     */
    public static void chmod(String path, String mode) throws IOException {
        int bits = Integer.parseInt(mode, 8);
        String rwx = "rwxrwxrwx";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 9; i++) {
            sb.append((bits & (1 << (8 - i))) != 0 ? rwx.charAt(i) : '-');
        }
        Files.setPosixFilePermissions(Paths.get(path), PosixFilePermissions.fromString(sb.toString()));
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
