/*
 * Tests of JsonUtils: an object goes to JSON and back, and a JSON array is read into a list of a
 * given class. The list reader must respect nesting and quoted text, and give null, not an empty
 * list, for empty or non-array input.
 */
package com.tordavia.basekit.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;
import org.junit.Test;

public class JsonUtilsTest {
    /**
     * The fields have no getters or setters, so the conversion has to read and write the fields
     * themselves.
     */
    static class Frame {
        String path;
        int index;
    }

    @Test
    public void objectToJsonAndBack() {
        Frame frame = new Frame();
        frame.path = "/sdcard/a.jpg";
        frame.index = 3;
        Frame back = JsonUtils.getObj(JsonUtils.getJsonString(frame), Frame.class);
        assertEquals("/sdcard/a.jpg", back.path);
        assertEquals(3, back.index);
    }

    @Test
    public void listOfTwoObjects() {
        List<Frame> list = JsonUtils.getObjList("[{\"path\":\"a\",\"index\":1},{\"path\":\"b\",\"index\":2}]", Frame.class);
        assertEquals(2, list.size());
        assertEquals("a", list.get(0).path);
        assertEquals(2, list.get(1).index);
    }

    static class Clip {
        String name;
        Frame frame;
    }

    @Test
    public void listOfObjectsHoldingObjectsAndBraces() {
        // The first name holds "}," inside quotes, so the list must be split by JSON structure,
        // not by searching for braces; the second element has no frame field.
        List<Clip> list = JsonUtils.getObjList("[{\"name\":\"a},\",\"frame\":{\"index\":1}},{\"name\":\"b\"}]", Clip.class);
        assertEquals(2, list.size());
        assertEquals("a},", list.get(0).name);
        assertEquals(1, list.get(0).frame.index);
        assertEquals("b", list.get(1).name);
    }

    @Test
    public void emptyOrUnbracketedInputGivesNull() {
        // An empty string, an empty array and a bare object all give null rather than an empty
        // list.
        assertNull(JsonUtils.getObjList("", Frame.class));
        assertNull(JsonUtils.getObjList("[]", Frame.class));
        assertNull(JsonUtils.getObjList("{\"path\":\"a\"}", Frame.class));
    }
}
