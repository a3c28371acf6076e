/*
 * Maps a list of integers to a comma-delimited column and back, keeping order and duplicates
 * because pieces are appended to a LinkedList.
 */
package com.alsalor.core.converters;

import java.util.LinkedList;
import java.util.List;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * Convertidor de atributos de la base de datos a atributos del sistemas
 */
@Converter
public class ListIntConverter implements AttributeConverter<List<Integer>, String> {

    @Override
    public String convertToDatabaseColumn(List<Integer> attribute) {
        return ConverterUtils.join(attribute, ",");
    }

    @Override
    public List<Integer> convertToEntityAttribute(String dbData) {
        if (dbData == null || dbData.isEmpty()) {
            return new LinkedList<>();
        }
        // Splitting ",3,3,7," gives "", "3", "3", "7"; the empty leading piece is skipped, which
        // yields [3, 3, 7].
        String[] split = dbData.split(",");
        List<Integer> res = new LinkedList<>();
        for (String str : split) {
            if (!str.isEmpty()) {
                res.add(Integer.valueOf(str));
            }
        }
        return res;
    }

}
