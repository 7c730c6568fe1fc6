package com.zenveria.android.utils.io;

import android.text.TextUtils;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Writes the metadata pieces of elements (custom fields, objects and arrays, keywords, hierarchy)
 * into a JSON object in the form read back by {@code AbstractElement.populateMetadataFromJson}.
 */
public final class JsonPiecesHelper {

    private JsonPiecesHelper() {
    }

    /**
     * Writes each custom field as a string property.
     */
    public static void writeCustomFields(JsonWriter writer, Map<String, String> customFields) throws IOException {
        if (customFields == null) {
            return;
        }
        for (Map.Entry<String, String> field : customFields.entrySet()) {
            writer.name(field.getKey()).value(field.getValue());
        }
    }

    /**
     * Writes each custom object as an object property of string values.
     */
    public static void writeCustomObjects(JsonWriter writer, Map<String, ? extends Map> customObjects) throws IOException {
        if (customObjects == null) {
            return;
        }
        for (Map.Entry<String, ? extends Map> object : customObjects.entrySet()) {
            writer.name(object.getKey());
            writeObject(writer, object.getValue());
        }
    }

    /**
     * Writes each custom array as an array property of strings or objects.
     */
    public static void writeCustomArrays(JsonWriter writer, Map<String, ? extends List> customArrays) throws IOException {
        if (customArrays == null) {
            return;
        }
        for (Map.Entry<String, ? extends List> array : customArrays.entrySet()) {
            writer.name(array.getKey());
            writer.beginArray();
            final List<?> values = array.getValue();
            if (values != null) {
                for (Object value : values) {
                    if (value instanceof Map) {
                        writeObject(writer, (Map<?, ?>) value);
                    } else {
                        writer.value(value == null ? null : value.toString());
                    }
                }
            }
            writer.endArray();
        }
    }

    /**
     * Writes the keywords property when there are keywords.
     */
    public static void writeKeywords(JsonWriter writer, String keywords) throws IOException {
        if (!TextUtils.isEmpty(keywords)) {
            writer.name("keywords").value(keywords);
        }
    }

    /**
     * Writes the hierarchy (a JSON array of the parent folders) as it is stored.
     */
    public static void writeHierarchy(JsonWriter writer, String hierarchy) throws IOException {
        if (!TextUtils.isEmpty(hierarchy)) {
            writer.name("hierarchy").jsonValue(hierarchy);
        }
    }

    private static void writeObject(JsonWriter writer, Map<?, ?> object) throws IOException {
        writer.beginObject();
        if (object != null) {
            for (Map.Entry<?, ?> property : object.entrySet()) {
                final Object value = property.getValue();
                writer.name(String.valueOf(property.getKey())).value(value == null ? null : value.toString());
            }
        }
        writer.endObject();
    }
}
