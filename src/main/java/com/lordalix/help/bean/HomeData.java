/*
 * Response model for the home task list: a BaseModel with a list of Info entries. Each entry is
 * one task with amount, time, place, the user's name and avatar and a distance. Info is
 * Serializable, so an entry can travel in an Intent or Bundle.
 */
package com.lordalix.help.bean;

import com.lordalix.help.support.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;

/** 首页任务列表 */
public class HomeData extends BaseModel {
    private ArrayList<Info> data = new ArrayList<>();

    public ArrayList<Info> getData() {
        // Null is replaced by a new empty list that is stored, so later calls return that same
        // list.
        return data == null ? data = new ArrayList<>() : data;
    }

    public void setData(ArrayList<Info> data) {
        this.data = data;
    }

    /** 一条任务 */
    public static class Info implements Serializable {
        private String task_id;
        private String task_title;
        private String task_content;
        /**
         * The amount is a float here, whereas OrderRelease keeps it as a string.
         */
        private float task_money;
        /** 任务时间, 时间戳 */
        private long task_time;
        /** 任务地点 "经度,纬度" */
        private String task_site;
        /**
         * Name and avatar travel with each task entry, so a list row needs no second lookup.
         */
        private String user_name;
        private String user_image;
        /** 与我的距离, 米 */
        private String distance;

        public String getTask_id() {
            return task_id;
        }

        public void setTask_id(String task_id) {
            this.task_id = task_id;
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
