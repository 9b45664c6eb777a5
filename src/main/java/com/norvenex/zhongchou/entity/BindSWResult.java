/*
 * Result wrapper whose data field carries one BindSWInfo record.
 */
package com.norvenex.zhongchou.entity;

/**
 * 绑定商务及绑定信息（出参）
 */
public class BindSWResult extends Result {
    public BindSWInfo data;// 绑定信息

}
