/*
 * Serializable base for the entity classes, with static Gson helpers that turn JSON text into a
 * typed object or list and turn a Java object back into JSON. Each helper builds a fresh Gson on
 * every call, so the helpers share no state and need no call order.
 */
package com.norvenex.zhongchou.entity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	
	
	public BaseEntity(){}

	/**
	 * Any exception from Gson is printed and null is returned, so callers must null-check the
	 * list.
	 */
	public static <T> List<T> parseToList(String json, Type type) {

		/**
		 * <List_Object>
		 * */
		List<T> list = null;
		if (null == list) {
			try {
				list = new Gson().fromJson(json, type);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Only JsonSyntaxException is caught, returning null; any other exception reaches the caller.
	 */
	public static <T> T parseToT(String json, Class<T> t) {
		T b = null;
		try {
			b = new Gson().fromJson(json, t);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return b;
	}
	
	/**
	 * json数组转java 泛型对象
	 * */
	public static <T> List<T> jsonArrayToJava(String json, Type type) {

		// Any exception is printed and null is left.
		List<T> list = null;
		try {
			list = new GsonBuilder().create().fromJson(json, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * java to json
	 * */
	public static String javaToJson(Object src, Type type) {
		
		String json = null;
		try {
			// Any serialization exception is dropped without printing, so a null result is the
			// only sign of failure.
			json = new GsonBuilder().create().toJson(src, type);
		} catch (Exception e) {
		}
		return json;
	}
}
