/*
 * Result wrapper whose data field carries one BindAlipayInfo.
 */
package com.norvenex.zhongchou.entity;

public class GetBindAlipay extends Result{
    public BindAlipayInfo data;
}
