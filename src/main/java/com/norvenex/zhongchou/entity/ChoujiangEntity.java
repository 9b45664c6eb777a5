/*
 * Entity with a book id, cover, award text, title, score, sell price and a double array Loc.
 */
package com.norvenex.zhongchou.entity;

import com.telrodex.bean.BaseEntity;

public class ChoujiangEntity extends BaseEntity {
    public String Id;//图书ID
    public String Thumb;//图书封面
    public String Award;//奖励
    public String Title;//图书标题
    public int Score;//健康分
    public float SellPrice;//售价
    public double[] Loc;

}
