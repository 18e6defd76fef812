/*
 * Parses a JSON string with Fastjson and answers lookups by path against the parsed tree. init
 * must run before any getter, because each lookup starts from the root held in obj. getValue walks
 * the path, and the typed getters convert or cast its result.
 */
package com.calvaren.managerproject.framwork.utils;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fastjson 解析json和类型转化
 */
public class CodeJSON {

  private Object obj;
  private String json;
  public final static String PATH_SEPARATOR = ":";

  private Object getObj() {
    return obj;
  }

  public CodeJSON() {
  }

  public static final CodeJSON with() {
    return new CodeJSON();
  }

  public CodeJSON init(String json) {
    // Text that CodeCheck.isNotNullString rejects throws NullPointerException before parsing. A
    // parsed value that CodeCheck.isNotNull rejects is refused in the same way in setObj.
    if (!CodeCheck.isNotNullString(json)) {
      throw new NullPointerException();
    }
    this.json = json;
    Object data = JSON.parse(json);
    setObj(data);
    return this;
  }

  private void setObj(Object obj) {
    if (!CodeCheck.isNotNull(obj)) {
      throw new NullPointerException();
    }
    this.obj = obj;
  }

  /*
  * 根据id字符串查询
  */
  private Object get(String key, Object temp) {
    Object result = null;
    if (CodeCheck.isNotNull(temp) && temp instanceof Map) {
      result = ((Map) temp).get(key);
    }
    return result;
  }

  /*
   * 根据索引整数查找
   */
  private Object get(int index, Object temp) {
    Object result = null;
    if (CodeCheck.isNotNull(temp) && temp instanceof List) {
      result = ((List) temp).get(index);
    }
    return result;
  }

  /*
   * 根据字符串key查询valu
   */
  public Object getValue(String search) {
    Object result = null;
    // The search is a path split on ":". For example, "data:0:name" reads key "data", then index 0
    // of that list, then key "name".
    // Only the first segment reads from the root; after a missing step the rest read from null,
    // so the path gives "".
    String[] strs = search.split(PATH_SEPARATOR);
    boolean first = true;
    for (String item : strs) {
      try {
        // A segment that parses as an int is first used as a list index. If that throws, including
        // for an index past the end of the list, the catch retries it as a map key, which gives
        // null on a List. A numeric segment on a Map gives null without throwing.
        int i = Integer.parseInt(item);
        if (first) {
          result = get(i, obj);
        } else {
          result = get(i, result);
        }
      } catch (Exception e) {
        if (first) {
          result = get(item, obj);
        } else {
          result = get(item, result);
        }
      }
      first = false;
    }
    // A missing value comes back as "" and never as null, so callers must test for "".
    if (!CodeCheck.isNotNull(result)) {
      result = "";
    }
    return result;
  }

  /*
   * 获取子Map
   */
  public Map<String, Object> getMap(String search) {
    Object obj = getValue(search);
    Map<String, Object> result = new HashMap<>();
    // A missing path gives "", which is not a Map, so the caller gets a new empty map.
    if (CodeCheck.isNotNull(obj) && obj instanceof Map) {
      result = (Map<String, Object>) obj;
    }
    return result;
  }

  /*
   *  获取子集list
   */
  public List<Map<String, Object>> getList(String search) {
    Object obj = getValue(search);
    List<Map<String, Object>> result = new ArrayList<>();
    if (CodeCheck.isNotNull(obj)) {
      result = (List<Map<String, Object>>) obj;
    }
    return result;
  }

  public List<String> getListString(String key) {
    Object obj = getValue(key);
    List<String> list = new ArrayList<>();
    if (CodeCheck.isNotNull(obj)) {
      list = (List<String>) obj;
    }
    return list;
  }

  public List<Integer> getListInteger(String key) {
    Object obj = getValue(key);
    List<Integer> list = new ArrayList<>();
    if (CodeCheck.isNotNull(obj)) {
      list = (List<Integer>) obj;
    }
    return list;
  }

  public String getString(String search) {
    // getValue never returns null, so this never produces the text "null". A missing path gives
    // "".
    return getValue(search) + "";
  }

  public Integer getInteger(String search) {
    String val = getString(search);
    return NumFormat.toInt(val);
  }

  public String getJson() {
    return json;
  }
}
