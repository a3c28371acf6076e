/*
 * Maps a list of longs to a comma-delimited column and back; order and duplicates survive because
 * pieces are appended to a LinkedList in column order.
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
public class ListLongConverter implements AttributeConverter<List<Long>, String> {

    @Override
    public String convertToDatabaseColumn(List<Long> attribute) {
        return ConverterUtils.join(attribute, ",");
    }

    @Override
    public List<Long> convertToEntityAttribute(String dbData) {
        // A null or empty column reads as an empty list, so reading never yields null.
        if (dbData == null || dbData.isEmpty()) {
            return new LinkedList<>();
        }
        String[] split = dbData.split(",");
        List<Long> res = new LinkedList<>();
        for (String str : split) {
            if (!str.isEmpty()) {
                res.add(Long.valueOf(str));
            }
        }
        return res;
    }

}
