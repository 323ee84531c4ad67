package com.welbeno.browser.source;

import com.welbeno.browser.database.Source;

/**
 * Parser for the "sumanku" source: CNBaoZiManHua, with every selector read from the Source record.
 */
public class SuManKu extends CNBaoZiManHua {

    public SuManKu(Source source) {
        super(source);
    }
}
