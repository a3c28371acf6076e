package com.alsalor.core.util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.List;
import java.util.Scanner;

/**
 * Clase para transformar el contenido de un CSV.
 *
 */
public class ImportUtil {

    /**
     * Retorna el contenido del csv en una estructura <LinkedList<LinkedList, <String>>>
     * 
     * @param bytes Contenido en bytes del archivo a convertir.
     * @return Contenido del csv parseado en una lista de lista de cadena de texto.
     * @throws Exception No pudo leer correctamente el archivo.
     */
    public static List<List<String>> convertToList(byte[] bytes) throws Exception {
           
        String csv = new String(bytes, StandardCharsets.UTF_8);
        return convertToList(csv, false, ';');
    }
    
    /**
     * Retorna el contenido del csv en una estructura <LinkedList<LinkedList, <String>>>s
     * 
     * @param bytes Contenido en bytes del archivo a convertir.
     * @param ignoreFirstLine True indica que ignorara el primer renglon y false en caso contrario.
     * @param separator Separador del archivo, por lo general son ';' o ','.
     * @return Contenido del csv parseado en una lista de lista de cadena de texto.
     * @param cs Charset para codificar.
     * @throws Exception  No pudo leer correctamente el archivo.
     */
    public static List<List<String>> convertToList(byte[] bytes, boolean ignoreFirstLine, char separator, Charset cs) throws Exception {
           
        String csv = new String(bytes, cs);
        return convertToList(csv, ignoreFirstLine, separator);
    }

    /**
     * Retorna el contenido del csv en una estructura <LinkedList<LinkedList, <String>>>
     * 
     * @param csvContent Contenido del csv en texto.
     * @param ignoreFirstLine True para ignorar el primer renglon False en caso contrario.
     * @param separator Separador de las columnas del csv.
     * @return Contenido del csv parseado en una lista de lista de cadena de texto.
     * @throws Exception 
     */
    public static List<List<String>> convertToList(String csvContent, boolean ignoreFirstLine, char separator) throws Exception {
        List retorno = new LinkedList<>();
        Scanner sc = new Scanner(csvContent);

        int i = 0;
        while (sc.hasNext()) {
            List<String> line = CsvUtil.parseLine(sc.nextLine(), separator);
            if (!ignoreFirstLine || i > 0) {
                retorno.add(line);
            }
            i++;
        }
        sc.close();

        return retorno;
    }
}
