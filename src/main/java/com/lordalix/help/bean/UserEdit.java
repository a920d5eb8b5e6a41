/*
 * Response model for the profile edit page: a BaseModel with one Data object holding the user's
 * name, gender, location, intro, birthday, email and avatar. data has no default, so getData
 * returns null when the response carries none. Every Data field is a string, so date or choice
 * handling happens outside this class.
 */
package com.lordalix.help.bean;

import com.lordalix.help.support.BaseModel;

/** 编辑资料时读到的用户信息 */
public class UserEdit extends BaseModel {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        private String user_name;
        /**
         * Gender is held as text, so comparisons must match the server's exact strings.
         */
        private String user_gender;
        private String user_location;
        private String user_intro;
        /**
         * Birthday stays a string; turning it into a date is up to the reader.
         */
        private String user_birthday;
        private String user_email;
        /**
         * Avatar reference as a string, as in the other models.
         */
        private String user_image;

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public String getUser_gender() {
            return user_gender;
        }

        public void setUser_gender(String user_gender) {
            this.user_gender = user_gender;
        }

        public String getUser_location() {
            return user_location;
        }

        public void setUser_location(String user_location) {
            this.user_location = user_location;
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

        public String getUser_email() {
            return user_email;
        }

        public void setUser_email(String user_email) {
            this.user_email = user_email;
        }

        public String getUser_image() {
            return user_image;
        }

        public void setUser_image(String user_image) {
            this.user_image = user_image;
        }
    }
}
