/*
 * Picks the parser class for a Source by its type string and constructs a new instance bound to
 * that Source on each call.
 */
package com.welbeno.browser.utils;

import com.welbeno.browser.database.Source;
import com.welbeno.browser.source.BaiNian;
import com.welbeno.browser.source.BaoZi;
import com.welbeno.browser.source.BaseParse;
import com.welbeno.browser.source.CNBaoZiManHua;
import com.welbeno.browser.source.CoCo;
import com.welbeno.browser.source.GuFeng;
import com.welbeno.browser.source.HanGuoManHua;
import com.welbeno.browser.source.HaoManBa;
import com.welbeno.browser.source.PuFei;
import com.welbeno.browser.source.QiMiao;
import com.welbeno.browser.source.QiXi;
import com.welbeno.browser.source.SuManKu;

/**
 * 数据解析类的转换
 */
public class ParseUtils {

    /**
     * The source and its type must be non-null, because a switch on a null String throws a
     * NullPointerException.
     */
    public static BaseParse getParse(Source source) {
        BaseParse parse = null;
        // Matching is exact and case-sensitive, so a type of "BaoZi" matches no case and yields
        // null.
        switch (source.getType()) {
            case "sumanku":
                parse = new SuManKu(source);
                break;
            case "qixi":
                parse = new QiXi(source);
                break;
            case "gufeng":
                parse = new GuFeng(source);
                break;
            case "qimiao":
                parse = new QiMiao(source);
                break;
            case "bainian":
                parse = new BaiNian(source);
                break;
            case "cnbaozimh":
                parse = new CNBaoZiManHua(source);
                break;
            case "coco":
                parse = new CoCo(source);
                break;
            case "hanguomanhua":
                parse = new HanGuoManHua(source);
                break;
            case "baozi":
                parse = new BaoZi(source);
                break;
            case "pufei":
                parse = new PuFei(source);
                break;
            case "haomanba":
                parse = new HaoManBa(source);
                break;
            // Any unlisted type falls through here and the method returns null, which callers must
            // handle.
            default:
                break;
        }
        return parse;
    }
}
