package com.velmetra.live.view.widget;

import android.app.Activity;
import android.widget.PopupWindow;

public class PicSelectorMenu extends PopupWindow {

    public PicSelectorMenu(Activity act, int sourceTag) {
        super(act);
    }
}
