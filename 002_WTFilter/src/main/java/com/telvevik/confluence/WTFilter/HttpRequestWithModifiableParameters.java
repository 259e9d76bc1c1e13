/*
 * Snapshots the request's parameter map into a LinkedHashMap at construction and serves every
 * parameter getter from that snapshot. A filter can therefore rewrite values with setParameter
 * before passing this wrapper down the chain. The map arrays are shared with the original until a
 * name is overwritten.
 */
package com.telvevik.confluence.WTFilter;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Wraps the posted request so that a filter can change its parameters for the rest of the chain.
 */
public class HttpRequestWithModifiableParameters extends HttpServletRequestWrapper
{
	private final Map<String, String[]> parameters;

	public HttpRequestWithModifiableParameters(HttpServletRequest request)
	{
		super(request);
		this.parameters = new LinkedHashMap<String, String[]>(request.getParameterMap());
	}

	public void setParameter(String name, String value)
	{
		// Any earlier values for this name, including several, are replaced by this single one.
		parameters.put(name, new String[] { value });
	}

	@Override
	public String getParameter(String name)
	{
		String[] values = parameters.get(name);
		// Missing names and names with an empty array both give null.
		return values == null || values.length == 0 ? null : values[0];
	}

	@Override
	public String[] getParameterValues(String name)
	{
		return parameters.get(name);
	}

	@Override
	public Map<String, String[]> getParameterMap()
	{
		return Collections.unmodifiableMap(parameters);
	}

	@Override
	public Enumeration<String> getParameterNames()
	{
		return Collections.enumeration(parameters.keySet());
	}
}
