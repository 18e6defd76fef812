/*
 * Checks CodeJSON's colon-separated paths, where each step is a map key or a list index.
 * getInteger converts numeric text by truncation. Any path that leaves the tree gives an empty
 * string, 0, or an empty list or map instead of throwing. init throws NullPointerException for
 * empty, null or "null" text.
 */
package com.calvaren.managerproject.framwork.utils;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class CodeJSONTest {

    /**
     * One shared tree with nested maps and lists, plus a key whose value is an empty string.
     */
    private final CodeJSON json = CodeJSON.with()
            .init("{\"code\":200,\"name\":\"root\",\"data\":[{\"name\":\"a\",\"n\":\"3.7\"},{\"name\":\"b\"}],\"info\":{\"v\":[\"1\",\"2\"]},\"empty\":\"\"}");

    @Test
    public void pathsWalkMapsAndLists() {
        // "data:1:name" takes key data, then list index 1, then key name, reaching "b".
        assertEquals("b", json.getString("data:1:name"));
        assertEquals(Integer.valueOf(200), json.getInteger("code"));
        // The string "3.7" is read as a number and truncated to 3.
        assertEquals(Integer.valueOf(3), json.getInteger("data:0:n"));
        assertEquals(Arrays.asList("1", "2"), json.getListString("info:v"));
        assertEquals(2, json.getList("data").size());
        assertEquals("a", json.getMap("data:0").get("name"));
    }

    @Test
    public void missingPathsGiveEmptyValues() {
        // Index 5 is past the end of the two-element list, so the result is empty rather than an
        // exception.
        assertEquals("", json.getString("data:5:n"));
        assertEquals("", json.getString("nothing:v"));
        // An index step applied to a map finds nothing.
        assertEquals("", json.getString("info:0:v"));
        assertEquals("a missing step does not restart at the root", "", json.getString("nothing:name"));
        assertEquals("", json.getString("data:5:name"));
        assertEquals(Integer.valueOf(0), json.getInteger("nothing"));
        assertTrue(json.getList("nothing").isEmpty());
        // An empty string value gives an empty list.
        assertTrue(json.getList("empty").isEmpty());
        // getMap on a list or on a number gives an empty map.
        assertTrue(json.getMap("data").isEmpty());
        assertTrue(json.getMap("code").isEmpty());
    }

    @Test
    public void emptyTextIsRejected() {
        assertThrows(NullPointerException.class, () -> new CodeJSON().init(""));
        assertThrows(NullPointerException.class, () -> new CodeJSON().init(null));
        assertThrows(NullPointerException.class, () -> new CodeJSON().init("null"));
    }
}
