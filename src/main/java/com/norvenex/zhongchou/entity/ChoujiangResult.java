/*
 * Result wrapper whose data field is a list of ChoujiangEntity items.
 */
package com.norvenex.zhongchou.entity;

import java.util.List;

public class ChoujiangResult extends Result {
    public List<ChoujiangEntity> data;

}
