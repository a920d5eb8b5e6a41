/*
 * Lazily creates one shared instance whose final instance fields hold the server endpoint
 * addresses, so code reads them through getInstance() rather than as static constants.
 */
package com.lordalix.help.config;

/**
 * 服务器接口地址
 */
public class ApiConfig {
    private static ApiConfig instance;

    /** 启动页图片 */
    public final String START_IMAGE_URL = "http://203.0.113.1:8080/help/home/getStartImage";
    /** 分类标签 */
    public final String LABELS_URL = "http://203.0.113.1:8080/help/home/getLabels";
    /** 首页任务列表 */
    public final String HOME_LIST_URL = "http://203.0.113.1:8080/help/home/home/homeList";

    /**
     * The inner check, made under the class lock, stops two threads that both saw null from each
     * building an instance.
     */
    public static ApiConfig getInstance() {
        if (instance == null) {
            synchronized (ApiConfig.class) {
                if (instance == null) {
                    instance = new ApiConfig();
                }
            }
        }
        return instance;
    }
}
