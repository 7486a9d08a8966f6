/*
 * Adapts FontDownloadWorker.addFontName to a raw Consumer, passing the same files list on every
 * accept call.
 */
package com.talvarex.evrorex.utils;


import java.io.File;
import java.util.List;
import java.util.function.Consumer;

/**
 * Helper consumer for [addFontName] in [FontDownloadWorker].
 */
public final class  FontFileConsumer implements Consumer {
    public final List files;

    public FontFileConsumer(List files) {
        this.files = files;
    }

    @Override
    public void accept(Object object) {
        // Casts each item to File, so a non-File argument throws ClassCastException.
        FontDownloadWorker.addFontName(this.files, (File) object);
    }

    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
