/* Stand-in for the maker's json library, which no registry serves. */
package com.syrolix.json;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.jena.atlas.json.JsonArray;
import org.apache.jena.atlas.json.JsonBoolean;
import org.apache.jena.atlas.json.JsonNull;
import org.apache.jena.atlas.json.JsonNumber;
import org.apache.jena.atlas.json.JsonObject;
import org.apache.jena.atlas.json.JsonString;
import org.apache.jena.atlas.json.JsonValue;

/**
 * Conversion between plain Java maps, lists and values and Jena's JSON values.
 */
public class JsonUtil {

    /**
     * Convert maps, collections, strings, numbers and booleans to JSON.
     */
    public static JsonValue asJson(Object value) {
        if (value == null) {
            return JsonNull.instance;
        } else if (value instanceof Map) {
            JsonObject obj = new JsonObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                obj.put( e.getKey().toString(), asJson(e.getValue()) );
            }
            return obj;
        } else if (value instanceof Collection) {
            JsonArray arr = new JsonArray();
            for (Object v : (Collection<?>) value) {
                arr.add( asJson(v) );
            }
            return arr;
        } else if (value instanceof Number) {
            return JsonNumber.value( new BigDecimal(value.toString()) );
        } else if (value instanceof Boolean) {
            return new JsonBoolean( (Boolean) value );
        }
        return new JsonString( value.toString() );
    }

    /**
     * Convert JSON to plain Java values; objects become maps that keep their order.
     */
    public static Object fromJson(JsonValue jv) {
        if (jv.isObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonValue> e : jv.getAsObject().entrySet()) {
                map.put( e.getKey(), fromJson(e.getValue()) );
            }
            return map;
        } else if (jv.isArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonValue v : jv.getAsArray()) {
                list.add( fromJson(v) );
            }
            return list;
        } else if (jv.isString()) {
            return jv.getAsString().value();
        } else if (jv.isNumber()) {
            return jv.getAsNumber().value();
        } else if (jv.isBoolean()) {
            return jv.getAsBoolean().value();
        }
        return null;
    }

    /**
     * Return the string value of a field of an object, or null if it is absent.
     */
    public static String getStringValue(JsonObject obj, String key) {
        JsonValue v = obj.get(key);
        return v == null ? null : v.getAsString().value();
    }

    /**
     * Walk the object keys and list indexes of the path, returning the plain Java value found,
     * or null if the path is absent.
     */
    public static Object getPath(JsonValue jv, Object... path) {
        for (Object step : path) {
            if (jv != null && jv.isObject()) {
                jv = jv.getAsObject().get( step.toString() );
            } else if (jv != null && jv.isArray()) {
                jv = jv.getAsArray().get( Integer.parseInt(step.toString()) );
            } else {
                return null;
            }
        }
        return jv == null ? null : fromJson(jv);
    }
}
