/*
 * Turns JSON into plain Maps, Lists, numbers, booleans, strings and nulls, and writes them back
 * the same way. Both directions recurse into nested arrays and objects. Whole numbers come out as
 * Long, so they are written again without a fraction.
 */
package com.weltaria.pay;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Gson adapter for Map and List that keeps whole numbers whole: Gson's own reads every number as a
 * Double, so a request field 1 would go out as "1.0".
 */
public class CustomizedObjectTypeAdapter extends TypeAdapter<Object> {

    @Override
    public Object read(JsonReader in) throws IOException {
        switch (in.peek()) {
            case BEGIN_ARRAY:
                List<Object> list = new ArrayList<>();
                in.beginArray();
                while (in.hasNext()) {
                    list.add(read(in));
                }
                in.endArray();
                return list;
            case BEGIN_OBJECT:
                // LinkedHashMap keeps the keys in the order they were read, so write emits them in
                // that same order.
                Map<String, Object> map = new LinkedHashMap<>();
                in.beginObject();
                while (in.hasNext()) {
                    map.put(in.nextName(), read(in));
                }
                in.endObject();
                return map;
            case NUMBER:
                // nextString gives the number's literal text. "1" becomes Long 1, while "1.5" or
                // "1e3" becomes a Double. A whole number beyond the long range, such as
                // 9223372036854775808, makes Long.parseLong throw NumberFormatException.
                String number = in.nextString();
                if (number.contains(".") || number.contains("e") || number.contains("E")) {
                    return Double.parseDouble(number);
                }
                return Long.parseLong(number);
            case BOOLEAN:
                return in.nextBoolean();
            case NULL:
                in.nextNull();
                return null;
            default:
                // Reached for STRING tokens.
                return in.nextString();
        }
    }

    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        if (value instanceof Map) {
            out.beginObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Keys are written as String.valueOf, so a non-string key goes out as its text and
                // a null key as "null".
                out.name(String.valueOf(entry.getKey()));
                write(out, entry.getValue());
            }
            out.endObject();
        } else if (value instanceof List) {
            out.beginArray();
            for (Object item : (List<?>) value) {
                write(out, item);
            }
            out.endArray();
        } else if (value instanceof Number) {
            // A Long 1 is written as 1, and a Double keeps its fraction.
            out.value((Number) value);
        } else if (value instanceof Boolean) {
            out.value((Boolean) value);
        } else if (value == null) {
            out.nullValue();
        } else {
            // Any other type is written as its toString text.
            out.value(String.valueOf(value));
        }
    }
}
