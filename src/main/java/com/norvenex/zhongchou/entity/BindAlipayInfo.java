/*
 * Plain holder for an Alipay account's real name and email strings.
 */
package com.norvenex.zhongchou.entity;

public class BindAlipayInfo {
    public String AccountRealname;
    public String AccountEmail;


}
