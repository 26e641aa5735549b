/*
 * Mutable bean filled field by field through setters; money starts at 0 and both texts at null
 * until set.
 */
package com.gensee.entity;

/**
 * A viewer's tip request: amount in cents, comment and description.
 */
public class Reward {
    /**
     * In cents, so 500 stands for 5.00 of the currency unit.
     */
    private int money;
    private String comment;
    private String desc;

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
