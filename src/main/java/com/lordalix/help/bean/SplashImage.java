/*
 * Holds a list of entries, each with an id, an image string and a url string, wrapped in a
 * BaseModel.
 */
package com.lordalix.help.bean;

import com.lordalix.help.support.BaseModel;

import java.util.ArrayList;

/** 请求服务器接口结果返回实体类 */
public class SplashImage extends BaseModel {
    /**
     * No initializer, so getData returns null until set, unlike UserLabel, which falls back to an
     * empty list.
     */
    private ArrayList<Images> data;

    public ArrayList<Images> getData() {
        return data;
    }

    public void setData(ArrayList<Images> data) {
        this.data = data;
    }

    /**
     * Static nested class, so entries are created without an enclosing SplashImage.
     */
    public static class Images {
        private String start_id;
        private String start_image;
        private String start_url;

        public String getStart_id() {
            return start_id;
        }

        public void setStart_id(String start_id) {
            this.start_id = start_id;
        }

        public String getStart_image() {
            return start_image;
        }

        public void setStart_image(String start_image) {
            this.start_image = start_image;
        }

        public String getStart_url() {
            return start_url;
        }

        public void setStart_url(String start_url) {
            this.start_url = start_url;
        }
    }
}
