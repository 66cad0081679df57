package com.vellerel.landiclassplatform.utils;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Gson 非标准 json 的解决方案
 * <p>
 * Gson's own Object adapter reads every number as Double, so an id 10 comes back as 10.0. This
 * adapter reads JSON objects as maps and arrays as lists like Gson does, but keeps integral
 * numbers as Integer (or Long when they do not fit); only numbers with a fraction or an exponent
 * become Double.
 */
public class CustomizedObjectTypeAdapter extends TypeAdapter<Object> {

    /**
     * Plain Gson without this adapter, used for writing values of any type.
     */
    private final Gson mGson = new Gson();

    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        mGson.toJson(value, value.getClass(), out);
    }

    @Override
    public Object read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        switch (token) {
            case BEGIN_ARRAY:
                List<Object> list = new ArrayList<>();
                in.beginArray();
                while (in.hasNext()) {
                    list.add(read(in));
                }
                in.endArray();
                return list;

            case BEGIN_OBJECT:
                Map<String, Object> map = new LinkedTreeMap<>();
                in.beginObject();
                while (in.hasNext()) {
                    map.put(in.nextName(), read(in));
                }
                in.endObject();
                return map;

            case STRING:
                return in.nextString();

            case NUMBER:
                return readNumber(in.nextString());

            case BOOLEAN:
                return in.nextBoolean();

            case NULL:
                in.nextNull();
                return null;

            default:
                throw new IllegalStateException("unexpected json token: " + token);
        }
    }

    private static Object readNumber(String text) {
        boolean isIntegral = text.indexOf('.') < 0 && text.indexOf('e') < 0 && text.indexOf('E') < 0;
        if (isIntegral) {
            try {
                long value = Long.parseLong(text);
                if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
                    return (int) value;
                }
                return value;
            } catch (NumberFormatException e) {
                // Larger than a long: fall through to a double.
            }
        }
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return new BigDecimal(text).doubleValue();
        }
    }
}
