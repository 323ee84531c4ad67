package com.welbeno.browser.source;

import com.welbeno.browser.database.Source;

/**
 * Parser for the "pufei" source: CNBaoZiManHua, with every selector read from the Source record.
 */
public class PuFei extends CNBaoZiManHua {

    public PuFei(Source source) {
        super(source);
    }
}
