/*
 * Turns messages into LoopView actions on its looper's thread: invalidate redraws, smooth-scroll
 * runs LoopView.smoothScroll, and item-selected calls itemSelected. Any other code only reaches
 * the base Handler.
 */
package com.ixnedex.folo.wheelPicker;

import android.os.Handler;
import android.os.Message;

final class MessageHandler extends Handler {
    final LoopView loopview;

    MessageHandler(LoopView loopview) {
        this.loopview = loopview;
    }

    @Override
    public final void handleMessage(Message message) {
        if (message.what == LoopView.MSG_INVALIDATE) {
            this.loopview.invalidate();
        }
        if (message.what == LoopView.MSG_SMOOTH_SCROLL) {
            LoopView.smoothScroll(loopview);
        } else if (message.what == LoopView.MSG_ITEM_SELECTED) {
            this.loopview.itemSelected();
        }

        super.handleMessage(message);
    }
}
