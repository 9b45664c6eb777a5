package com.norvenex.zhongchou.xgtalk;

import java.util.HashMap;

/** A plain map the chat adapter keeps per screen. */
public class MyHashMap extends HashMap<String, Object> {
	private static final long serialVersionUID = 1L;
}
