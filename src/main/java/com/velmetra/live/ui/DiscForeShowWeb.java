/*
 * Shows /web/foreshow.html titled 预告 through the shared DiscWebAct screen.
 */
package com.velmetra.live.ui;

/** 预告页。 */
public class DiscForeShowWeb extends DiscWebAct {
    public DiscForeShowWeb() {
        super("/web/foreshow.html", "预告");
    }
}
