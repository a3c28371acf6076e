package com.alsalor.core.util;

import java.text.Normalizer;

/**
 * Clase para realizar manipulacion para las busquedas de tutuos en el sistema.
 */
public class SearchUtil {

    /**
     * Crea el String con las palabras opcionales definidas para realizar, Si
     * algun String es nulo o esta en blanca esta no se aplica.
     * 
     * @param search Conjunto de cadenas de texto a sotcar. Viene en modo originario.
     * @return Cadena de texto correspondiente a las cadenas recibidas.
     */
    public static String toStore(String... search) {
        String res = "";
        for (String txt : search) {
            if (txt != null && !txt.trim().isEmpty()) {
                String parser = Normalizer.normalize(txt.toLowerCase().trim(), Normalizer.Form.NFD)
                        .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
                parser = parser.replace("c", "s");
                parser = parser.replace("z", "s");
                parser = parser.replace("\u00f1", "n");
                parser = parser.replace("b", "v");
                parser = parser.replace(" ", "");
                parser = parser.replace(".", "");
                parser = parser.replace(",", "");
                res += parser;
            }
        }
        return res;
    }

    /**
     * Genera el string necesario para crear una busqueda para que quede parseado exactamente al almacenado.
     * @param search cadena de texto a toSearch.
     * @return Cadena de texto procesada.
     */
    public static String toSearch(String search) {
        if (search != null && !search.trim().isEmpty()) {
            String res = Normalizer.normalize(search.toLowerCase().trim(), Normalizer.Form.NFD)
                    .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
            res = res.replace("c", "s");
            res = res.replace("z", "s");
            res = res.replace("\u00f1", "n");
            res = res.replace("b", "v");
            res = res.replace(".", "");
            res = res.replace(",", "");
            return res;
        }
        return "";
    }
}
