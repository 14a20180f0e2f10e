/*
 * Shows /web/act.html titled 活动 through the shared DiscWebAct screen.
 */
package com.velmetra.live.ui;

/** 活动页。 */
public class DiscActWeb extends DiscWebAct {
    public DiscActWeb() {
        super("/web/act.html", "活动");
    }
}
