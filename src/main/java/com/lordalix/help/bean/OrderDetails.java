/*
 * Holds the details of one task order as a BaseModel wrapping a single Data object. Data carries
 * the task's text fields, money, two timestamps, site and status, plus a list of image entries and
 * one nested credit record for a user. Every class here is a plain holder with getter/setter pairs
 * and no logic, so values arrive only through the setters or through whatever fills the fields
 * directly.
 */
package com.lordalix.help.bean;

import com.lordalix.help.support.BaseModel;

import java.util.ArrayList;

public class OrderDetails extends BaseModel {
    /**
     * Null until set; getData creates no default, so callers must check it before reading any task
     * field.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        /**
         * Both ids are kept as strings, not numbers, so comparisons must use equals.
         */
        private String user_id;
        private String friend_id;
        private String task_title;
        private String task_content;
        private String task_label;
        /**
         * A float here, while Account stores task money as a String, so moving a value between the
         * two needs a conversion.
         */
        private float task_money;
        private String task_type;
        /**
         * Two independent long values; no relation between task_time and task_time2 is checked. As
         * primitives, both read 0 when never set, so a missing time cannot be told apart from 0.
         */
        private long task_time;
        private long task_time2;
        private String task_site;
        private String task_status;
        /**
         * Null, not empty, until set; each element wraps one task_image string.
         */
        private ArrayList<Images> task_images;
        /**
         * The field name differs from its type name UserCredit, and the accessors follow the field
         * name, so any name-based mapping must use userCreditBean.
         */
        private UserCredit userCreditBean;

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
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

        public float getTask_money() {
            return task_money;
        }

        public void setTask_money(float task_money) {
            this.task_money = task_money;
        }

        public String getTask_type() {
            return task_type;
        }

        public void setTask_type(String task_type) {
            this.task_type = task_type;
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

        public String getTask_status() {
            return task_status;
        }

        public void setTask_status(String task_status) {
            this.task_status = task_status;
        }

        public ArrayList<Images> getTask_images() {
            return task_images;
        }

        public void setTask_images(ArrayList<Images> task_images) {
            this.task_images = task_images;
        }

        public UserCredit getUserCreditBean() {
            return userCreditBean;
        }

        public void setUserCreditBean(UserCredit userCreditBean) {
            this.userCreditBean = userCreditBean;
        }

        /**
         * Static nested class, so it can be created without a Data instance; grade and total are
         * ints, name and image are strings.
         */
        public static class UserCredit {
            /**
             * Primitive ints: an unset grade or total reads as 0, not null.
             */
            private int user_credit_grade;
            private int user_credit_total;
            private String user_image;
            private String user_name;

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
        }

        /**
         * Wraps one string per image, so the image list holds objects with a task_image field
         * rather than plain strings.
         */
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
}
