/*
 * Response model for the banks a user can bind, each entry an id and a display name.
 */
package com.lordalix.help.bean;

import com.lordalix.help.support.BaseModel;

import java.util.ArrayList;

/** 可绑定的银行列表 */
public class BankListType extends BaseModel {
    private ArrayList<Data> data = new ArrayList<>();

    public ArrayList<Data> getData() {
        // A null list, for instance after setData(null), is replaced by a new empty list that is
        // stored, so callers can iterate without checking.
        return data == null ? data = new ArrayList<>() : data;
    }

    public void setData(ArrayList<Data> data) {
        this.data = data;
    }

    public static class Data {
        private String bank_id;
        /** 银行名称 */
        private String bank_type;

        public String getBank_id() {
            return bank_id;
        }

        public void setBank_id(String bank_id) {
            this.bank_id = bank_id;
        }

        public String getBank_type() {
            return bank_type;
        }

        public void setBank_type(String bank_type) {
            this.bank_type = bank_type;
        }
    }
}
