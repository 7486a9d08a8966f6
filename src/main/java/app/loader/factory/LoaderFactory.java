/*
 * Builds a DataFetcher for a ModelRequest; building may throw IOException.
 */
package app.loader.factory;

import java.io.IOException;

public interface LoaderFactory 
{
	DataFetcher build(ModelRequest modelRequest) throws IOException;
}
