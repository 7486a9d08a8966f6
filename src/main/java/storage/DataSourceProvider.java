/*
 * Provides a ContentDecoder and a ContentSource as a pair, through two getters.
 */
package storage;

import feed.ContentDecoder;
import feed.ContentSource;

public interface DataSourceProvider {
    ContentDecoder getDecoder();

    ContentSource getSource();
}
