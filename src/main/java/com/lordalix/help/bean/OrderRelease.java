/*
 * Response model for an order list: a BaseModel with a list of Data entries. Each entry combines
 * the task, the id of the user taking it, start and end times, place and distance. Data is
 * Serializable and also serves as the element type of OrderReleaseWait.
 */
package com.lordalix.help.bean;

import com.lordalix.help.support.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;

/** 订单列表, msg 为订单总数 */
public class OrderRelease extends BaseModel {
    private ArrayList<Data> data = new ArrayList<>();

    public ArrayList<Data> getData() {
        // Null is replaced by a new empty list that is stored, so iterating never needs a check.
        return data == null ? data = new ArrayList<>() : data;
    }

    public void setData(ArrayList<Data> data) {
        this.data = data;
    }

    /** 一条订单 */
    public static class Data implements Serializable {
        private String task_id;
        /** 接单者 */
        private String friend_id;
        private String task_title;
        private String task_content;
        private String task_label;
        /**
         * Here the amount is a string, unlike the float in HomeData and HomeDetails, so it must be
         * parsed before any arithmetic.
         */
        private String task_money;
        /** 开始时间, 时间戳 */
        private long task_time;
        /** 结束时间, 时间戳 */
        private long task_time2;
        /** "经度,纬度" */
        private String task_site;
        private String user_name;
        private String user_image;
        /** 距离, 米 */
        private String distance;

        public String getTask_id() {
            return task_id;
        }

        public void setTask_id(String task_id) {
            this.task_id = task_id;
        }

        public String getFriend_id() {
            return friend_id;
        }

        public void setFriend_id(String friend_id) {
            this.friend_id = friend_id;
        }

        public String getTask_title() {
            return task_title;
        }

        public void setTask_title(String task_title) {
            this.task_title = task_title;
        }

        public String getTask_content() {
            return task_content;
        }

        public void setTask_content(String task_content) {
            this.task_content = task_content;
        }

        public String getTask_label() {
            return task_label;
        }

        public void setTask_label(String task_label) {
            this.task_label = task_label;
        }

        public String getTask_money() {
            return task_money;
        }

        public void setTask_money(String task_money) {
            this.task_money = task_money;
        }

        public long getTask_time() {
            return task_time;
        }

        public void setTask_time(long task_time) {
            this.task_time = task_time;
        }

        public long getTask_time2() {
            return task_time2;
        }

        public void setTask_time2(long task_time2) {
            this.task_time2 = task_time2;
        }

        public String getTask_site() {
            return task_site;
        }

        public void setTask_site(String task_site) {
            this.task_site = task_site;
        }

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public String getUser_image() {
            return user_image;
        }

        public void setUser_image(String user_image) {
            this.user_image = user_image;
        }

        public String getDistance() {
            return distance;
        }

        public void setDistance(String distance) {
            this.distance = distance;
        }
    }
}
