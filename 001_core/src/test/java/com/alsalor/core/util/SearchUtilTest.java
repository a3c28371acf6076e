/*
 * Checks that SearchUtil.toStore and toSearch normalise text the same way, so each word of a
 * search is a substring of the stored value.
 */
package com.alsalor.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SearchUtilTest {

    @Test
    public void storedTextFoundByEachSearchedWord() {
        // Parts are joined in lower case without spaces or punctuation, and letters are folded by
        // sound: "Calle" gives "salle", "Zúñiga" gives "suniga", "Bárbara" gives "varvara". The
        // null and blank parts add nothing.
        String stored = SearchUtil.toStore("Calle Zúñiga 1.234,5", null, " ", "Bárbara");
        assertEquals("sallesuniga12345varvara", stored);
        // la busqueda se normaliza igual pero conserva los espacios: cada palabra es un LIKE
        String search = SearchUtil.toSearch("  ZUÑIGA bárbara ");
        assertEquals("suniga varvara", search);
        for (String word : search.split(" ")) {
            assertTrue(word, stored.contains(word));
        }
        // Null or blank input gives an empty search.
        assertEquals("", SearchUtil.toSearch(null));
        assertEquals("", SearchUtil.toSearch("   "));
    }
}
