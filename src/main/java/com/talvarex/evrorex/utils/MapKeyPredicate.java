package com.talvarex.evrorex.utils;

import java.util.Map;
import java.util.function.Predicate;

/**
 * Tests a key against the given map with the campaign check.
 */
public final class MapKeyPredicate
implements Predicate
{
	public final Map map;

	public MapKeyPredicate(final Map map)
	{
		super();

		this.map=map;
	}

	/**
	 * The key is cast to String, so any other type throws ClassCastException.
	 */
	@Override
	public final boolean test(final Object key)
	{
		return(EvrorexApp.ConversionListener.isSameCampaign(this.map,(String) key));
	}
}
