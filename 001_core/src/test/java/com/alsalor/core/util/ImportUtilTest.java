/*
 * Checks that ImportUtil.convertToList turns CSV bytes into rows of string cells. It covers quoted
 * fields, doubled quotes and empty trailing cells, plus the overload that skips the header and
 * takes another separator and charset.
 */
package com.alsalor.core.util;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ImportUtilTest {

    @Test
    public void csvWithQuotesAndSemicolons() throws Exception {
        // With the default call the separator is a semicolon. Quotes keep the inner semicolon, a
        // doubled quote becomes one, and "Ana;;" gives three cells, the last two empty.
        String csv = "nombre;nota\n\"Pérez; Juan\";\"dijo \"\"hola\"\"\"\nAna;;\n";
        List<List<String>> rows = ImportUtil.convertToList(csv.getBytes(StandardCharsets.UTF_8));
        assertEquals(Arrays.asList(
                Arrays.asList("nombre", "nota"),
                Arrays.asList("Pérez; Juan", "dijo \"hola\""),
                Arrays.asList("Ana", "", "")), rows);
    }

    @Test
    public void headerSkippedWithOtherSeparatorAndCharset() throws Exception {
        String csv = "a,b\r\n\"1,5\",ñ\r\n";
        // The true flag drops the "a,b" header row, and CRLF line ends still give one row per
        // line.
        List<List<String>> rows = ImportUtil.convertToList(csv.getBytes(StandardCharsets.ISO_8859_1), true, ',', StandardCharsets.ISO_8859_1);
        assertEquals(Arrays.asList(Arrays.asList("1,5", "ñ")), rows);
    }
}
