/*
 * Empty entity type that declares no fields or methods of its own.
 */
package com.norvenex.zhongchou.entity;

public class Account {
}
