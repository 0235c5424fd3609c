/*
 * Extends link handling on a TextView so that taps past the end of the text are swallowed instead
 * of reaching a link.
 */
package com.quadavio.platform.hguseragreement.common.utils;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public class MovementMethod extends LinkMovementMethod {
    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        // Only down (0) and up (1) are checked; other actions go to the parent.
        if (action == 1 || action == 0) {
            int x = (int) event.getX();

            int y = (int) event.getY();

            x -= widget.getTotalPaddingLeft();

            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();

            y += widget.getScrollY();

            Layout layout = widget.getLayout();

            int line = layout.getLineForVertical(y);

            int off = layout.getOffsetForHorizontal(line, x);

            // An offset at or past the text length means the touch lies beyond the last character;
            // returning true consumes it so no link fires.
            if (off >= widget.getText().length()) {
                return true;
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }

}
