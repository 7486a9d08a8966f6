package com.talvarex.evrorex.hawk;

/**
 * Base interface for storage
 */
public interface Storage {
    /**
     * Persist data
     *
     * @param key   value's key
     * @param value the value you want to store
     * @param <T>   type of value
     * @return true if successfully saved, false otherwise
     */
    <T> boolean put(String key, T value);

    /**
     * Retrieve data
     *
     * @param key value's key
     * @param <T> type of value
     * @return the value associated with the provided key
     */
    <T> T get(String key);

    /**
     * Delete data
     *
     * @param key value's key
     * @return true if exist value with provided key, false otherwise
     */
    boolean delete(String key);

    /**
     * Remove everything
     *
     * @return true it's successfully deleted all, false otherwise
     */
    boolean deleteAll();

    /**
     * Check for existence
     *
     * @param key value's key
     * @return true if value associated with key is present
     */
    boolean contains(String key);

    /**
     * @return number of key-value pairs stored
     */
    long count();
}
