/*
 * Shows /web/store.html titled 商城 through the shared DiscWebAct screen.
 */
package com.velmetra.live.ui;

/** 商城页。 */
public class DiscStoreWeb extends DiscWebAct {
    public DiscStoreWeb() {
        super("/web/store.html", "商城");
    }
}
