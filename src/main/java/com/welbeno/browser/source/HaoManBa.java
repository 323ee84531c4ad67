package com.welbeno.browser.source;

import com.welbeno.browser.database.Source;

/**
 * Parser for the "haomanba" source: CNBaoZiManHua, with every selector read from the Source record.
 */
public class HaoManBa extends CNBaoZiManHua {

    public HaoManBa(Source source) {
        super(source);
    }
}
