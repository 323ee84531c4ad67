package com.welbeno.browser.utils;

/**
 * A message posted through {@link EventBusUtils}: a code and optional data.
 */
public class EventMessage<T> {

    private String code;
    private T data;

    public EventMessage(String code) {
        this.code = code;
    }

    public EventMessage(String code, T data) {
        this.code = code;
        this.data = data;
    }

    public String getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
