/*
 * Names the file under which the user info object is cached.
 */
package com.norvenex.zhongchou.utils;

/**
 * MyApplication.saveObject 缓存对象的文件名
 */
public class SaveObjectName {
	public static final String USERINFO = "userinfo";
}
