/*
 * Response model for the waiting list of released orders; it reuses OrderRelease.Data, so its
 * entries can go wherever that type is accepted.
 */
package com.lordalix.help.bean;

import com.lordalix.help.support.BaseModel;

import java.util.ArrayList;

/** 待预约的发布订单列表, msg 为订单总数 */
public class OrderReleaseWait extends BaseModel {
    private ArrayList<OrderRelease.Data> data = new ArrayList<>();

    public ArrayList<OrderRelease.Data> getData() {
        // Null is replaced by a new empty list that is stored.
        return data == null ? data = new ArrayList<>() : data;
    }

    public void setData(ArrayList<OrderRelease.Data> data) {
        this.data = data;
    }
}
