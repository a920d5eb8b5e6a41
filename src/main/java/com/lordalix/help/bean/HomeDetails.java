/*
 * Response model for one task's details: the task fields, its publisher's profile and credit
 * figures, and its images. Unlike the list models, data has no default and can be null when the
 * response carries none. Only the images list is created on demand.
 */
package com.lordalix.help.bean;

import com.lordalix.help.support.BaseModel;

import java.util.ArrayList;

/** 任务详情 */
public class HomeDetails extends BaseModel {
    /**
     * No default value, so getData returns null when the response lacks data; callers check before
     * use.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        /** 发布者 */
        private String user_id;
        private String task_title;
        private String task_content;
        /**
         * A single string; nothing here splits it into several labels.
         */
        private String task_label;
        /**
         * A float, as in HomeData, not the string used by OrderRelease.
         */
        private float task_money;
        /** 开始时间, 时间戳 */
        private long task_time;
        /** 结束时间, 时间戳 */
        private long task_time2;
        /** "经度,纬度" */
        private String task_site;
        private String user_name;
        private String user_image;
        /** 评价 */
        private int user_credit_total;
        /** 信誉 */
        private int user_credit_grade;
        /**
         * Read through getImages, which turns null into a stored empty list.
         */
        private ArrayList<Images> images;

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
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

        public float getTask_money() {
            return task_money;
        }

        public void setTask_money(float task_money) {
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

        public int getUser_credit_total() {
            return user_credit_total;
        }

        public void setUser_credit_total(int user_credit_total) {
            this.user_credit_total = user_credit_total;
        }

        public int getUser_credit_grade() {
            return user_credit_grade;
        }

        public void setUser_credit_grade(int user_credit_grade) {
            this.user_credit_grade = user_credit_grade;
        }

        public ArrayList<Images> getImages() {
            return images == null ? images = new ArrayList<>() : images;
        }

        public void setImages(ArrayList<Images> images) {
            this.images = images;
        }
    }

    /** 任务图片 */
    public static class Images {
        private String task_image;

        public String getTask_image() {
            return task_image;
        }

        public void setTask_image(String task_image) {
            this.task_image = task_image;
        }
    }
}
