package com.alsalor.core.converters;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * Convertidor para que ciertos atributos de tipo Set se almacenen en la base de
 * datos como una cadena separado por coma
 */
@Converter
public class SetStrComaConverter implements AttributeConverter<Set<String>, String> {

    @Override
    public String convertToDatabaseColumn(Set<String> attribute) {
        return ConverterUtils.join(attribute, ",");
    }

    @Override
    public Set<String> convertToEntityAttribute(String dbData) {
        if (dbData == null || dbData.isEmpty()) {
            return new HashSet<>();
        }
        String[] split = dbData.split(",");
        HashSet<String> res = new HashSet<>();
        for (String str : split) {
            if (!str.isEmpty()) {
                res.add(str);
            }
        }
        return res;
    }

}
