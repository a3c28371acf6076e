/*
 * Round-trips each collection converter through its database column text and back, and checks the
 * exact column text where its layout matters for queries. One test covers lists and sets of ints,
 * longs and strings. Another covers null or empty columns and blank items between separators. The
 * last covers the map converter, which stores JSON.
 */
package com.alsalor.core.converters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ConvertersTest {

    @Test
    public void listsAndSetsGoToColumnAndBack() {
        ListIntConverter li = new ListIntConverter();
        ListLongConverter ll = new ListLongConverter();
        ListStrComaConverter lc = new ListStrComaConverter();
        ListStrLineConverter ln = new ListStrLineConverter();
        SetIntConverter si = new SetIntConverter();
        SetLongConverter sl = new SetLongConverter();

        // el separador rodea cada elemento, para buscar con LIKE '%,2,%'
        assertEquals(",3,1,2,", li.convertToDatabaseColumn(Arrays.asList(3, 1, 2)));
        // Parsing the wrapped column gives 3, 1, 2 in stored order, so the leading and trailing
        // separators add no extra elements.
        assertEquals(Arrays.asList(3, 1, 2), li.convertToEntityAttribute(",3,1,2,"));
        // 5000000000 is above the int range, so this checks that the long converter keeps values
        // past 2147483647.
        assertEquals(Arrays.asList(5000000000L, 7L), ll.convertToEntityAttribute(ll.convertToDatabaseColumn(Arrays.asList(5000000000L, 7L))));
        // A space inside an item must survive the comma form unchanged.
        assertEquals(Arrays.asList("a b", "c"), lc.convertToEntityAttribute(lc.convertToDatabaseColumn(Arrays.asList("a b", "c"))));
        // The line converter wraps items in newlines instead of commas, so an item holding a comma
        // and a space, as in uno, dos, stays one element.
        assertEquals("\nuno, dos\ntres\n", ln.convertToDatabaseColumn(Arrays.asList("uno, dos", "tres")));
        assertEquals(Arrays.asList("uno, dos", "tres"), ln.convertToEntityAttribute("\nuno, dos\ntres\n"));
        // Sets compare by equality, so the insertion order 2, 1 does not matter after the round
        // trip.
        assertEquals(new HashSet<>(Arrays.asList(1, 2)), si.convertToEntityAttribute(si.convertToDatabaseColumn(new HashSet<>(Arrays.asList(2, 1)))));
        assertEquals(new HashSet<>(Arrays.asList(9L)), sl.convertToEntityAttribute(sl.convertToDatabaseColumn(new HashSet<>(Arrays.asList(9L)))));
    }

    @Test
    public void emptyColumnsAndItemsGiveEmptyCollections() {
        // una columna nula o vacia, o una lista nula guardada, vuelve vacia
        assertTrue(new ListIntConverter().convertToEntityAttribute(null).isEmpty());
        assertTrue(new SetLongConverter().convertToEntityAttribute("").isEmpty());
        ListStrComaConverter lc = new ListStrComaConverter();
        // Storing null and reading it back must give an empty list, not null.
        assertTrue(lc.convertToEntityAttribute(lc.convertToDatabaseColumn(null)).isEmpty());
        ListStrLineConverter ln = new ListStrLineConverter();
        assertTrue(ln.convertToEntityAttribute(ln.convertToDatabaseColumn(null)).isEmpty());
        // los elementos vacios entre separadores se saltan
        List<Long> longs = new ListLongConverter().convertToEntityAttribute("1,,2");
        assertEquals(Arrays.asList(1L, 2L), longs);
        // The item before the second comma is a single space; it is skipped as well, so blank-only
        // items count as empty.
        assertEquals(new HashSet<>(Arrays.asList(4)), new SetIntConverter().convertToEntityAttribute(", ,4"));
    }

    @Test
    public void mapGoesAsJson() {
        MapStrJsonConverter c = new MapStrJsonConverter();
        Map<String, String> env = new HashMap<>();
        env.put("LANG", "es_CL.UTF-8");
        // Quotes and slashes in the value check that the JSON writer escapes them and the reader
        // restores them.
        env.put("RUTA", "/tmp/a \"b\"");
        String json = c.convertToDatabaseColumn(env);
        assertTrue(json.startsWith("{"));
        assertEquals(env, c.convertToEntityAttribute(json));
        // Unlike the list and set converters, a null column gives null here, not an empty map.
        assertNull(c.convertToEntityAttribute(null));
    }
}
