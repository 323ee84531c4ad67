package com.welbeno.browser.activity;

import com.welbeno.browser.R;

/**
 * Asks for a comic that no source has. ResultActivity fills the field with the search word.
 */
public class FindBookActivity extends SuggestActivity {

    public FindBookActivity() {
        super(R.string.find_book, R.string.find_book_hint, "search_word", "/index/findBook");
    }
}
