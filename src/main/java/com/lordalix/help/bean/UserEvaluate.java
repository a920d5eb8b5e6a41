/*
 * Response model for the evaluations a user received: a total in content and the entries in data,
 * each with the reviewer's name and avatar, the text and a time.
 */
package com.lordalix.help.bean;

import com.lordalix.help.support.BaseModel;

import java.util.ArrayList;

/** 用户收到的评价, content 为评价总数 */
public class UserEvaluate extends BaseModel {
    /**
     * Kept apart from data, so the total is known without counting the list.
     */
    private int content;
    private ArrayList<Data> data = new ArrayList<>();

    public int getContent() {
        return content;
    }

    public void setContent(int content) {
        this.content = content;
    }

    public ArrayList<Data> getData() {
        // Null is replaced by a new empty list that is stored, so callers can iterate directly.
        return data == null ? data = new ArrayList<>() : data;
    }

    public void setData(ArrayList<Data> data) {
        this.data = data;
    }

    public static class Data {
        private String user_name;
        private String user_image;
        private String evaluate_content;
        /**
         * A long time value, like the task times in the other models.
         */
        private long evaluate_time;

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

        public String getEvaluate_content() {
            return evaluate_content;
        }

        public void setEvaluate_content(String evaluate_content) {
            this.evaluate_content = evaluate_content;
        }

        public long getEvaluate_time() {
            return evaluate_time;
        }

        public void setEvaluate_time(long evaluate_time) {
            this.evaluate_time = evaluate_time;
        }
    }
}
