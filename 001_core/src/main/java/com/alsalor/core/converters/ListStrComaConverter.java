package com.alsalor.core.converters;

import java.util.LinkedList;
import java.util.List;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * Convertidor para que ciertos atributos de tipo list se almacenen en la base
 * de datos como una cadena separado por coma
 */
@Converter
public class ListStrComaConverter implements AttributeConverter<List<String>, String> {

    @Override
    public String convertToDatabaseColumn(List<String> attribute) {
        return ConverterUtils.join(attribute, ",");
    }

    @Override
    public List<String> convertToEntityAttribute(String dbData) {
        if (dbData == null || dbData.isEmpty()) {
            return new LinkedList<>();
        }
        String[] split = dbData.split(",");
        List<String> res = new LinkedList<>();
        for (String str : split) {
            if (!str.isEmpty()) {
                res.add(str);
            }
        }
        return res;
    }

}
