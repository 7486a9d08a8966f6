package com.talvarex.evrorex.hawk;

/** A stored value as the serializer reads it back: the class it was written from and its text. */
public final class DataInfo {
    final Class<?> valueClazz;
    final String cipherText;

    DataInfo(Class<?> valueClazz, String cipherText) {
        this.valueClazz = valueClazz;
        this.cipherText = cipherText;
    }
}
