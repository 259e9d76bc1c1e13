/* Stand-in for Confluence: its Bandana store, kept in memory while the host runs. The host has only
   the global context, so values are kept by key alone. */
package com.telvevik.confluence.host;

import com.atlassian.bandana.BandanaContext;
import com.atlassian.bandana.BandanaManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MemoryBandanaManager implements BandanaManager
{
	private final Map<String, Object> values = new ConcurrentHashMap<String, Object>();

	public Object getValue(BandanaContext context, String key)
	{
		return values.get(key);
	}

	public void setValue(BandanaContext context, String key, Object value)
	{
		values.put(key, value);
	}
}
