/*
 * Static factory returning a new Android ShortcutInfo.Builder for the given context and shortcut
 * id.
 */
package com.talvarex.evrorex;

import android.content.Context;
import android.content.pm.ShortcutInfo;

public abstract class ShortcutHelper {
    public static ShortcutInfo.Builder newShortcutBuilder(Context context, String id) {
        return new ShortcutInfo.Builder(context, id);
    }
}
