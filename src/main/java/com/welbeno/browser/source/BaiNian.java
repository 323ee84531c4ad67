package com.welbeno.browser.source;

import com.welbeno.browser.database.Source;

/**
 * Parser for the "bainian" source: CNBaoZiManHua, with every selector read from the Source record.
 */
public class BaiNian extends CNBaoZiManHua {

    public BaiNian(Source source) {
        super(source);
    }
}
