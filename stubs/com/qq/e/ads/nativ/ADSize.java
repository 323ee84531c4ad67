// Stand-in for the ad SDK's ADSize (com.qq.e, not served here): an ad's requested size; no ad is ever loaded.
package com.qq.e.ads.nativ;

public class ADSize {

    public ADSize(int width, int height) {
    }
}
