package com.norvenex.zhongchou.utils;

/**
 * 短信验证码工具。ForgetPswActivity 只声明了这样一个字段，没有用到它的成员。
 */
public class SmsUtils {
}
