/*
 * Models the user profile reply. BaseModel supplies status and msg, and data holds a nested Data
 * with the user's identity, intro, birthday, two credit numbers and a list of recent tasks. Each
 * recent task is a FriendTask with a title and an image. Data and FriendTask are plain getter and
 * setter holders, and only the task list getter does more than return its field.
 */
package com.lordalix.help.bean;

import com.lordalix.help.support.BaseModel;

import java.util.ArrayList;

/** 用户资料 */
public class UserInfo extends BaseModel {
    /**
     * No default is made here, so getData returns null until setData is called, unlike the task
     * list inside Data.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        private String user_id;
        private String user_name;
        private String user_image;
        /** 个性签名 */
        private String user_intro;
        private String user_birthday;
        /** 信誉 */
        private int user_credit_grade;
        /** 评价 */
        private int user_credit_total;
        /** 最近的任务 */
        private ArrayList<FriendTask> friendTaskS;

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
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

        public String getUser_intro() {
            return user_intro;
        }

        public void setUser_intro(String user_intro) {
            this.user_intro = user_intro;
        }

        public String getUser_birthday() {
            return user_birthday;
        }

        public void setUser_birthday(String user_birthday) {
            this.user_birthday = user_birthday;
        }

        public int getUser_credit_grade() {
            return user_credit_grade;
        }

        public void setUser_credit_grade(int user_credit_grade) {
            this.user_credit_grade = user_credit_grade;
        }

        public int getUser_credit_total() {
            return user_credit_total;
        }

        public void setUser_credit_total(int user_credit_total) {
            this.user_credit_total = user_credit_total;
        }

        public ArrayList<FriendTask> getFriendTaskS() {
            // Never returns null: an unset or null-set list is replaced by a new empty list stored
            // in the field, so items added to the returned list stay in this Data. A later
            // setFriendTaskS(null) resets it, and the next call creates a fresh empty list.
            return friendTaskS == null ? friendTaskS = new ArrayList<>() : friendTaskS;
        }

        public void setFriendTaskS(ArrayList<FriendTask> friendTaskS) {
            this.friendTaskS = friendTaskS;
        }
    }

    /** 用户最近的任务 */
    public static class FriendTask {
        private String task_title;
        private String task_image;

        public String getTask_title() {
            return task_title;
        }

        public void setTask_title(String task_title) {
            this.task_title = task_title;
        }

        public String getTask_image() {
            return task_image;
        }

        public void setTask_image(String task_image) {
            this.task_image = task_image;
        }
    }
}
