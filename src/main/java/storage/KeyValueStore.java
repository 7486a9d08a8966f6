/*
 * Storage keyed by string: values are read or computed with a NetworkThread, Pairs can be stored
 * and looked up, keys can be tested, and byte content can be written to a File.
 */
package storage;

import java.io.File;

import kotlin.Pair;

public interface KeyValueStore {
    Object readValue(String key, NetworkThread networkThread);

    Object computeValue(String key, NetworkThread networkThread);

    boolean putPair(String key, Pair pair);

    Pair getPair(String key);

    boolean hasKey(String key);

    File writeFile(String key, byte[] content);
}
