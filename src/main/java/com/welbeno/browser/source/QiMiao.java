package com.welbeno.browser.source;

import com.welbeno.browser.database.Source;

/**
 * Parser for the "qimiao" source: CNBaoZiManHua, with every selector read from the Source record.
 */
public class QiMiao extends CNBaoZiManHua {

    public QiMiao(Source source) {
        super(source);
    }
}
