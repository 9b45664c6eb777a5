/*
 * Serializable base for entities, with static Gson helpers that turn JSON text into a single
 * object or a typed list and turn objects back into JSON. Each call builds its own Gson instance,
 * so the helpers hold no state. On failure they print or swallow the error and return null instead
 * of throwing. The one exception is parseToT, which catches only syntax errors.
 */
package com.telrodex.bean;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 实体基类,所有实体类继承该类
 */
public class BaseEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 将json转换成列表类型
     * @param jsonStr
     *            json字符串
     * @param type
     *            List<Type>
     * @return List<T>
     */
    public static <T> List<T> parseToList(String jsonStr, Type type) {
        Exception e = null;
        if (null == e) {
            try {
                Gson gson = new Gson();
                // The type must carry the element type, such as one built with a Gson TypeToken
                // for List<Foo>. A raw List type makes Gson fill the list with generic maps
                // instead of Foo objects.
                return gson.fromJson(jsonStr, type);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return null;
    }

    /**
     * json转对像
     * @param jsonStr
     *            json字符串
     * @param clazz
     *            Class<T>
     * @return T
     * */
    public static <T> T parseToT(String jsonStr, Class<T> clazz) {
        T t;
        try {
            Gson gson = new Gson();
            // A null jsonStr makes Gson return null. Malformed text raises JsonSyntaxException,
            // which is caught below; any other exception reaches the caller.
            t = gson.fromJson(jsonStr, clazz);
        } catch (JsonSyntaxException e) {
            t = null;
            e.printStackTrace();
        }
        return t;
    }

    /** json格式转java */
    public static <T> List<T> jsonArrayToJava(String jsonStr, Type type) {
        try {
            GsonBuilder gsonb = new GsonBuilder();
            Gson gson = gsonb.create();
            // Same conversion as parseToList, but any failure returns null silently with no stack
            // trace.
            return gson.fromJson(jsonStr, type);
        } catch (Exception e) {
            return null;
        }
    }

    /** java格式转json */
    public static String javaToJson(Object obj, Type type) {
        try {
            GsonBuilder gsonb = new GsonBuilder();
            Gson gson = gsonb.create();
            // Passing the type makes Gson serialize against that declared type rather than only
            // the runtime class of obj.
            return gson.toJson(obj, type);
        } catch (Exception e) {
            return null;
        }
    }
}
