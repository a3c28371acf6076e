package com.alsalor.core.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Integer de gson que acepta números o textos; un texto vacío o null se lee
 * como null.
 */
public class IntegerAdapter extends TypeAdapter<Integer> {

    @Override
    public void write(JsonWriter out, Integer value) throws IOException {
        out.value(value);
    }

    @Override
    public Integer read(JsonReader in) throws IOException {
        Long value = LongAdapter.readLong(in);
        return value == null ? null : value.intValue();
    }

}
