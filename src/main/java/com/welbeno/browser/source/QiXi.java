package com.welbeno.browser.source;

import com.welbeno.browser.database.Source;

/**
 * Parser for the "qixi" source: CNBaoZiManHua, with every selector read from the Source record.
 */
public class QiXi extends CNBaoZiManHua {

    public QiXi(Source source) {
        super(source);
    }
}
