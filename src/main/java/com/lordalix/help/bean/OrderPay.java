/*
 * Response model for placing an order, carrying the new order's id in data.
 */
package com.lordalix.help.bean;

import com.lordalix.help.support.BaseModel;

/** 下单结果 */
public class OrderPay extends BaseModel {
    /**
     * No default, so getData returns null when the response has no data.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        private String order_id;

        public String getOrder_id() {
            return order_id;
        }

        public void setOrder_id(String order_id) {
            this.order_id = order_id;
        }
    }
}
