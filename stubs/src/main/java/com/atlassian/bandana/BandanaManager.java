/* Stand-in for Confluence: the Bandana store, where plugins keep their settings. */
package com.atlassian.bandana;

public interface BandanaManager
{
	Object getValue(BandanaContext context, String key);

	void setValue(BandanaContext context, String key, Object value);
}
