/*
 * Pairs a single category record, not a list, with its version, which is a boxed Long and can be
 * null.
 */
package com.welbeno.browser.box;

import com.welbeno.browser.database.Type;

/**
 * 分类信息及其版本
 */
public class TypeBox {

    private Long version;
    private Type typeInfo;

    public TypeBox() {
    }

    public Long getVersion() {
        return version;
    }

    public Type getTypeInfo() {
        return typeInfo;
    }
}
