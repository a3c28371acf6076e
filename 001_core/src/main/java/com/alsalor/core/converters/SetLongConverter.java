/*
 * Maps a set of longs to a comma-delimited column and back; duplicates in the column collapse in
 * the HashSet, and order is not kept.
 */
package com.alsalor.core.converters;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * Convertidor de atributos de la base de datos a atributos del sistemas
 */
@Converter
public class SetLongConverter implements AttributeConverter<Set<Long>, String> {

    @Override
    public String convertToDatabaseColumn(Set<Long> attribute) {
        return ConverterUtils.join(attribute, ",");
    }

    @Override
    public Set<Long> convertToEntityAttribute(String dbData) {
        // A null or empty column reads as an empty set, so reading never yields null.
        if (dbData == null || dbData.isEmpty()) {
            return new HashSet<>();
        }
        String[] split = dbData.split(",");
        HashSet<Long> res = new HashSet<>();
        for (String str : split) {
            if (!str.isEmpty()) {
                res.add(Long.valueOf(str));
            }
        }
        return res;
    }

}
