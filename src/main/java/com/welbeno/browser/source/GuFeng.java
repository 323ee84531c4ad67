package com.welbeno.browser.source;

import com.welbeno.browser.database.Source;

/**
 * Parser for the "gufeng" source: CNBaoZiManHua, with every selector read from the Source record.
 */
public class GuFeng extends CNBaoZiManHua {

    public GuFeng(Source source) {
        super(source);
    }
}
