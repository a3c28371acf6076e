/*
 * Stores a string map in one column as JSON text, written and read by the shared CoreGlobal.gson
 * instance, so the map round-trips through that serializer's rules.
 */
package com.alsalor.core.converters;

import com.alsalor.core.CoreGlobal;

import java.util.Map;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter
public class MapStrJsonConverter implements AttributeConverter<Map<String, String>, String> {

    @Override
    public String convertToDatabaseColumn(Map<String, String> attribute) {
        return CoreGlobal.gson.toJson(attribute);
    }

    @Override
    public Map<String, String> convertToEntityAttribute(String dbData) {
        return CoreGlobal.gson.fromJson(dbData, Map.class);
    }

}
