/*
 * Holds a list of bank card records on top of BaseModel; each Data entry stores a record id, bank
 * type and card number, all as strings.
 */
package com.lordalix.help.bean;

import com.mivovel.bean.BaseBean;
import com.lordalix.help.support.BaseModel;

import java.util.ArrayList;

public class BankListBound extends BaseModel {
    /**
     * Has no initializer, so getData returns null until setData is called or the field is filled
     * in some other way.
     */
    private ArrayList<Data> data;

    public ArrayList<Data> getData() {
        return data;
    }

    public void setData(ArrayList<Data> data) {
        this.data = data;
    }

    /**
     * Static, so entries can be created without an enclosing BankListBound instance.
     */
    public static class Data extends BaseBean {
        /**
         * 记录编号
         */
        private String bank_card_id;
        /**
         * 银行类型
         */
        private String bank_type;
        /**
         * 银行卡号
         */
        private String bank_card_num;

        public String getBank_card_id() {
            return bank_card_id;
        }

        public void setBank_card_id(String bank_card_id) {
            this.bank_card_id = bank_card_id;
        }

        public String getBank_type() {
            return bank_type;
        }

        public void setBank_type(String bank_type) {
            this.bank_type = bank_type;
        }

        public String getBank_card_num() {
            return bank_card_num;
        }

        public void setBank_card_num(String bank_card_num) {
            this.bank_card_num = bank_card_num;
        }
    }
}
