/*
 * Holds one link filter whose constructor sets only the host filter; Regex defaults to a slash
 * followed by word characters, taken from Group 1, so a path such as /abc123 yields abc123.
 */
package com.welbeno.browser.parser;

/**
 * 漫画链接过滤器：Filter匹配Host，Regex的第Group组是漫画ID
 */
public class UrlFilter {

    public String Filter;
    public String Regex = "/(\\w+)";
    public int Group = 1;

    public UrlFilter(String filter) {
        this.Filter = filter;
    }
}
