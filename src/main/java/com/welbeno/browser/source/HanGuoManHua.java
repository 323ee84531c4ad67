package com.welbeno.browser.source;

import com.welbeno.browser.database.Source;

/**
 * Parser for the "hanguomanhua" source: CNBaoZiManHua, with every selector read from the Source record.
 */
public class HanGuoManHua extends CNBaoZiManHua {

    public HanGuoManHua(Source source) {
        super(source);
    }
}
