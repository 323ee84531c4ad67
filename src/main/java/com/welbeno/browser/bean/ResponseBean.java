/*
 * Generic reply envelope. SuggestActivity checks the code against 200, and BaseActivity decrypts
 * the data with ApiEncryptUtils.
 */
package com.welbeno.browser.bean;

/**
 * 接口返回的外层结构，code为200时data是加密后的数据
 */
public class ResponseBean<T> {

    private int code;
    private String msg;
    private T data;

    public ResponseBean() {
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
