/* Stand-in for Confluence: the base of its actions, here XWork's own ActionSupport (INPUT, ERROR, getText). */
package com.atlassian.confluence.core;

import com.opensymphony.xwork.ActionSupport;

public class ConfluenceActionSupport extends ActionSupport
{
}
