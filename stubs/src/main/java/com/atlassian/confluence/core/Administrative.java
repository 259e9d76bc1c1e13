/* Stand-in for Confluence: marks an action as one of the administration pages. */
package com.atlassian.confluence.core;

public interface Administrative
{
}
