/*
 * Maps a set of integers to a comma-delimited column and back; repeated values in the column
 * collapse into one HashSet entry, and order is not kept.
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
public class SetIntConverter implements AttributeConverter<Set<Integer>, String> {

    @Override
    public String convertToDatabaseColumn(Set<Integer> attribute) {
        return ConverterUtils.join(attribute, ",");
    }

    @Override
    public Set<Integer> convertToEntityAttribute(String dbData) {
        if (dbData == null || dbData.isEmpty()) {
            return new HashSet<>();
        }
        String[] split = dbData.split(",");
        HashSet<Integer> res = new HashSet<>();
        for (String str : split) {
            // Pieces that are empty or only spaces are skipped, so the outer separators from
            // ConverterUtils.join add nothing.
            if (!str.trim().isEmpty()) {
                res.add(Integer.valueOf(str));
            }
        }
        return res;
    }

}
