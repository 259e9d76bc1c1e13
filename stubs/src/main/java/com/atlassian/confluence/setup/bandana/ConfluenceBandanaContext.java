/* Stand-in for Confluence: the Bandana context; made with no space, it is the global one. */
package com.atlassian.confluence.setup.bandana;

import com.atlassian.bandana.BandanaContext;

public class ConfluenceBandanaContext implements BandanaContext
{
}
