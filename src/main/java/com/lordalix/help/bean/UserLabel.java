/*
 * Holds a list of label entries and ensures that callers always get a non-null list and a first
 * label. getData swaps a null list for an empty one. When the list is null or empty,
 * getDefaultLabel installs a single placeholder label with type id "0" and then returns the first
 * entry.
 */
package com.lordalix.help.bean;

import com.lordalix.help.support.BaseModel;

import java.util.ArrayList;
import java.util.List;

/** 请求服务器接口结果返回实体类 */
public class UserLabel extends BaseModel {
    private List<Data> data = new ArrayList<>();

    public List<Data> getData() {
        // Stores the new list back into the field, so later calls and getDefaultLabel work on the
        // same instance.
        return data == null ? data = new ArrayList<>() : data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    public Data getDefaultLabel() {
        if (data == null || data.size() <= 0) {
            Data label = new Data();
            label.setLabelType_id("0");
            label.setLabelType_type("全部");
            label.setLabelType_image("http://www.baidu.com/f.jpg");
            // Replaces an empty list rather than adding to it, so the placeholder is then the
            // list's only entry.
            data = new ArrayList<>();
            data.add(label);
        }
        // A non-empty list is returned from unchanged, so its first entry is used whatever it
        // holds.
        return data.get(0);
    }

    public static class Data {
        private String label_id;
        private String label_type;
        private String labelType_id;
        private String labelType_image;

        public String getLabel_id() {
            return label_id;
        }

        public void setLabel_id(String label_id) {
            this.label_id = label_id;
        }

        public String getLabel_type() {
            return label_type;
        }

        public void setLabel_type(String label_type) {
            this.label_type = label_type;
        }

        public String getLabelType_id() {
            return labelType_id;
        }

        public void setLabelType_id(String labelType_id) {
            this.labelType_id = labelType_id;
        }

        /**
         * Reads and writes label_type, the same field as getLabel_type/setLabel_type, so the
         * placeholder's type shows through both pairs.
         */
        public String getLabelType_type() {
            return label_type;
        }

        public void setLabelType_type(String labelType_type) {
            this.label_type = labelType_type;
        }

        public String getLabelType_image() {
            return labelType_image;
        }

        public void setLabelType_image(String labelType_image) {
            this.labelType_image = labelType_image;
        }
    }
}
