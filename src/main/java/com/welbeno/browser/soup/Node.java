package com.welbeno.browser.soup;

import com.welbeno.browser.utils.StringUtils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import java.util.ArrayList;
import java.util.List;

/**
 * jsoup的简单封装，供解析器按Source中的CSS规则取值
 */
public class Node {

    private Element element;

    public Node(String html) {
        this.element = Jsoup.parse(html);
    }

    private Node(Element element) {
        this.element = element;
    }

    /**
     * Every element matching the css, this node itself included. A null or empty css gives an
     * empty list.
     */
    public List<Node> list(String cssQuery) {
        List<Node> list = new ArrayList<>();
        if (StringUtils.isEmpty(cssQuery)) {
            return list;
        }
        for (Element e : element.select(cssQuery)) {
            list.add(new Node(e));
        }
        return list;
    }

    /**
     * Text of the first match, null when the css is empty or nothing matches.
     */
    public String text(String cssQuery) {
        Element e = first(cssQuery);
        return e == null ? null : e.text();
    }

    /**
     * Attribute of the first match, null when the css is empty or nothing matches. A missing
     * attribute on a match gives "".
     */
    public String attr(String cssQuery, String attr) {
        Element e = first(cssQuery);
        return e == null ? null : e.attr(attr);
    }

    public String href(String cssQuery) {
        return attr(cssQuery, "href");
    }

    /**
     * 取链接的第index段
     * The href of this node, or of its first link when it has none, without the page extension,
     * split on "/". Example: "/chapter/c12.html" gives ["", "chapter", "c12"], so index 2 is
     * "c12". Null past the end or when there is no link.
     */
    public String hrefWithSplit(int index) {
        String href = element.attr("href");
        if (href.isEmpty()) {
            Element a = element.selectFirst("a[href]");
            if (a == null) {
                return null;
            }
            href = a.attr("href");
        }
        int dot = href.lastIndexOf('.');
        if (dot > href.lastIndexOf('/')) {
            href = href.substring(0, dot);
        }
        String[] parts = href.split("/");
        return index < parts.length ? parts[index] : null;
    }

    private Element first(String cssQuery) {
        if (StringUtils.isEmpty(cssQuery)) {
            return null;
        }
        return element.selectFirst(cssQuery);
    }
}
