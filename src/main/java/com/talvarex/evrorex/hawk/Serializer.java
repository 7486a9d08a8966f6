/*
 * Turns a value into a stored string using a salt, and parses such a string back into DataInfo.
 */
package com.talvarex.evrorex.hawk;

public interface Serializer {

    <T> String serialize(String salt, T value);

    DataInfo deserialize(String content);
}
