package com.talvarex.evrorex.hawk;

import androidx.annotation.NonNull;

import java.lang.reflect.Type;

/**
 * This is required interface in case you want to add external GSON or anything you have to implement this
 * interface.
 */
public interface Parser {

    <T> T fromJson(@NonNull String content, @NonNull Type type) throws Exception;

    /**
     * Must produce JSON that fromJson can rebuild into the given type.
     */
    String toJson(@NonNull Object content);
}
