package com.alsalor.core.converters;

import java.util.LinkedList;
import java.util.List;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * Convertidor para que ciertos atributos de tipo list se almacenen en la base
 * de datos como una cadena con un elemento por linea
 */
@Converter
public class ListStrLineConverter implements AttributeConverter<List<String>, String> {

    @Override
    public String convertToDatabaseColumn(List<String> attribute) {
        return ConverterUtils.join(attribute, "\n");
    }

    @Override
    public List<String> convertToEntityAttribute(String dbData) {
        if (dbData == null || dbData.isEmpty()) {
            return new LinkedList<>();
        }
        String[] split = dbData.split("\n");
        List<String> res = new LinkedList<>();
        for (String str : split) {
            if (!str.isEmpty()) {
                res.add(str);
            }
        }
        return res;
    }

}
