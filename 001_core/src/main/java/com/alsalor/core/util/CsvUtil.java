package com.alsalor.core.util;

import java.util.LinkedList;
import java.util.List;

/**
 * Lectura de renglones de un CSV.
 */
public class CsvUtil {

    /**
     * Separa un renglon en sus columnas. Una columna entre comillas dobles puede
     * contener el separador, y dos comillas seguidas dentro de ella son una
     * comilla.
     *
     * @param line Renglon del csv.
     * @param separator Separador de las columnas.
     * @return Columnas del renglon.
     */
    public static List<String> parseLine(String line, char separator) {
        List<String> res = new LinkedList<>();
        StringBuilder value = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (quoted) {
                if (c == '"' && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                    value.append('"');
                    i++;
                } else if (c == '"') {
                    quoted = false;
                } else {
                    value.append(c);
                }
            } else if (c == '"') {
                quoted = true;
            } else if (c == separator) {
                res.add(value.toString());
                value.setLength(0);
            } else {
                value.append(c);
            }
        }
        res.add(value.toString());
        return res;
    }

}
