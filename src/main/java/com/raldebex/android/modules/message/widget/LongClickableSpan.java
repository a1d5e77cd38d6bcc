/*
 * Clickable span that adds a long-click callback for subclasses to implement.
 */
package com.raldebex.android.modules.message.widget;

import android.text.style.ClickableSpan;
import android.view.View;

abstract class LongClickableSpan extends ClickableSpan {
    public abstract void onLongClick( View view);

}
