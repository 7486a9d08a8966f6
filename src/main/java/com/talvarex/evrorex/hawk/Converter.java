package com.talvarex.evrorex.hawk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Turns objects into stored strings and back. fromString must reverse toString, using DataInfo for
 * the target type; both may return null.
 */
public interface Converter {

    /**
     * This method convert deserialize {@link Converter#toString(Object)} to {@link T}
     * @param content content of your view.
     * @param info info for underline type.
     * @param <T> return type.
     * @throws Exception throws in case of any problem.
     */
    @Nullable <T> T fromString(@NonNull String content, @NonNull DataInfo info) throws Exception;

    /**
     * This method is used in case you want to store your object.
     * @param object content which you try to serialize.
     * @param <T> return type.
     * @return string of your item.
     */
    @Nullable <T> String toString(@NonNull T object);
}
