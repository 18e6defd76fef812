/*
 * Stores and reads simple settings in one private SharedPreferences file named by DATA_NAME,
 * reached through the context from UIUtils.getContext(). Each write goes through getEditor and is
 * committed on its own. Reads take the whole map with getAll and convert the value found, giving
 * "" or 0 when the key is absent.
 */
package com.calvaren.managerproject.framwork.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * 文件描述：工具类，使用SharedPreferences来读写数据操作类
 */
public class PropertiesConfigHelper {
    //数据名
    private static final String DATA_NAME = "config";

    //根据文件名获取SharedPreferences对象
    private static SharedPreferences getSharedPreferences(String name) {
        // MODE_PRIVATE lets only this app's own user ID read the file.
        SharedPreferences MyPreferences = UIUtils.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
        return MyPreferences;
    }

    //获取config文件对象
    private static SharedPreferences getSharedPreferences() {
        return getSharedPreferences(DATA_NAME);
    }

    //获取SharedPreferences的编辑器
    private static Editor getEditor() {
        SharedPreferences MyPreferences = getSharedPreferences();
        Editor editor = MyPreferences.edit();
        return editor;
    }

    //保存数据
    public static void sava(String name, Object value) {
        Editor editor = getEditor();
        // Only Boolean, Integer, Float, Long and String are written; any other type, or null,
        // passes every branch and commit runs with no change.
        if (value instanceof Boolean) {
            Boolean val = (Boolean) value;
            editor.putBoolean(name, val);
        } else if (value instanceof Integer) {
            Integer val = (Integer) value;
            editor.putInt(name, val);
        } else if (value instanceof Float) {
            Float val = (Float) value;
            editor.putFloat(name, val);
        } else if (value instanceof Long) {
            Long val = (Long) value;
            editor.putLong(name, val);
        } else if (value instanceof String) {
            String val = (String) value;
            editor.putString(name, val);
        }
        // commit writes on the calling thread and blocks until the write is done.
        editor.commit();
    }

    //根据名称获取值
    public static Object getValue(String name) {
        SharedPreferences preferences = getSharedPreferences();
        // getAll returns every entry, so the value keeps the type it was saved with; a missing key
        // gives null.
        return preferences.getAll().get(name);
    }

    //以String方式获取值
    public static String getStringValue(String name) {
        Object result = getValue(name);
        // Any stored type becomes text by string concatenation, so Boolean true becomes "true".
        return (result != null) ? ("" + result) : "";
    }

    //以Integer方式获取值
    public static Integer getIntegerValue(String name) {
        Object result = getValue(name);
        // The value's text must be an int: a stored Integer works, while text such as "1.5" or a
        // Long outside int range makes Integer.parseInt throw NumberFormatException.
        return (result != null) ? Integer.parseInt("" + result) : 0;
    }

    //清除所有数据
    public static void clear() {
        SharedPreferences preferences = getSharedPreferences();
        // Removes every key in the config file in a single synchronous commit.
        preferences.edit().clear().commit();
    }

    //清除对应数据
    public static void clear(String key) {
        SharedPreferences preferences = getSharedPreferences();
        Editor editor = preferences.edit();
        editor.remove(key);
        editor.commit();
    }
}
