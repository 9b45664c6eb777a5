/*
 * Describes one listed book as a Result subtype: the Book itself plus pricing, rental state,
 * counters, owner, renter and timing. The timing, rental-type and completion fields and the avatar
 * array are public. The rest sit in private fields reached through getter and setter pairs. Those
 * private fields use the boxed Float, Boolean, Integer and Long types, so each stays null until it
 * is set.
 */
package com.norvenex.zhongchou.entity;

public class BookList extends Result {

    private static final long serialVersionUID = 1L;
    // 开始时间
    public long startime;
    // 图书租借截止时间
    public long endtime;
    // 租借剩余时间的其他标示  1代表图书出租 0代表图书出售
    public int endtype;
    // 最短租借时间
    public int rentDay;
    // 该用户是否完成读书真人秀
    public boolean completed;

    // 图书信息
    private Book book;

    // 图书Id
    private String Id;
    // 地理位置
    private double[] loc;
    // 当前租金
    private Float rent;
    // 当前押金
    private Float deposit;
    // 当前售价
    private Float sellprice;
    // 当前是否可以出租
    private Boolean canlent;
    // 上架时间
    private Long addtime;
    // 传入时间内总收入
    private Float totalincome;
    // 当前是否在被租借
    private Boolean isrenting;
    // 当前是否可以租借
    private Boolean isrented;
    // 被租借次数(次)
    private Integer renttimes;
    // 订单数
    private Integer ordercount;
    // 最短租借时间(天)
    private Integer shortday;

    /**
     * Owner and Renter are private and reached only through getOwner, getRenter and their setters.
     */
    private Owner owner;
    private Renter renter;

    public String[] userimages; // 拥有图书的圆形图片

    /**
     * Maps the capitalised Id field to the usual getId and setId accessor names.
     */
    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    /**
     * Returns the stored array itself, so changes a caller makes to its elements show up in this
     * object.
     */
    public double[] getLoc() {
        return loc;
    }

    public void setLoc(double[] loc) {
        this.loc = loc;
    }

    /**
     * The getters return boxed values; unboxing a null result, for example into a float, throws
     * NullPointerException.
     */
    public Float getRent() {
        return rent;
    }

    public void setRent(Float rent) {
        this.rent = rent;
    }

    public Float getDeposit() {
        return deposit;
    }

    /**
     * sellprice is read-only here: a getter is declared but no setter.
     */
    public Float getSellprice() {
        return sellprice;
    }

    public void setDeposit(Float deposit) {
        this.deposit = deposit;
    }

    public Boolean getCanlent() {
        return canlent;
    }

    public void setCanlent(Boolean canlent) {
        this.canlent = canlent;
    }

    public Long getAddtime() {
        return addtime;
    }

    public void setAddtime(Long addtime) {
        this.addtime = addtime;
    }

    public Float getTotalincome() {
        return totalincome;
    }

    public void setTotalincome(Float totalincome) {
        this.totalincome = totalincome;
    }

    public Boolean getIsrenting() {
        return isrenting;
    }

    public void setIsrenting(Boolean isrenting) {
        this.isrenting = isrenting;
    }

    public Boolean getIsrented() {
        return isrented;
    }

    public void setIsrented(Boolean isrented) {
        this.isrented = isrented;
    }

    public Integer getRenttimes() {
        return renttimes;
    }

    public void setRenttimes(Integer renttimes) {
        this.renttimes = renttimes;
    }

    public Integer getOrdercount() {
        return ordercount;
    }

    public void setOrdercount(Integer ordercount) {
        this.ordercount = ordercount;
    }

    public Integer getShortday() {
        return shortday;
    }

    public void setShortday(Integer shortday) {
        this.shortday = shortday;
    }

    public Owner getOwner() {
        return owner;
    }

    public void setOwner(Owner owner) {
        this.owner = owner;
    }

    public Renter getRenter() {
        return renter;
    }

    public void setRenter(Renter renter) {
        this.renter = renter;
    }

    public Book getBook() {
        return book;
    }

    public void setBook(Book book) {
        this.book = book;
    }


}
