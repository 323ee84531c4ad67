/*
 * Holds one header name and value, filled by JSON parsing. It has no setters, so the values come
 * only from the parsed data.
 */
package com.welbeno.browser.bean;

/**
 * 加载图片时附加的请求头，Source.imageHeaders是它的JSON列表
 */
public class ImageHeaderBean {

    private String name;
    private String value;

    public ImageHeaderBean() {
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
