/*
 * Response wrapper whose data field is a list of DuoBaoEntity items.
 */
package com.norvenex.zhongchou.entity;

import java.util.List;

public class DuoBaoResult extends Result {

	public List<DuoBaoEntity> data;
}
