/* Stand-in for Confluence: the scope that a Bandana value is stored under. */
package com.atlassian.bandana;

public interface BandanaContext
{
}
