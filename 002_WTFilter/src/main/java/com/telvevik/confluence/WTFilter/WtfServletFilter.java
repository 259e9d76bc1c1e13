/*
 * Rewrites edit-form submissions before they reach the rest of the chain. It picks the parameter
 * that holds the page body from the "mode" parameter, runs the title and the body through the
 * ProfanityManager's replacement, and passes a wrapped request with the edited values downstream.
 */
package com.telvevik.confluence.WTFilter;

import java.io.IOException;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class WtfServletFilter implements Filter
{
	
	private ProfanityManager manager;
		
	public void setProfanityManager(ProfanityManager manager)
	{
		this.manager = manager;
	}



	public void init(FilterConfig filterConfig) throws ServletException
	{
	}

	public void destroy()
	{
	}

	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain)
			throws IOException, ServletException
		{

		HttpServletRequest httpRequest = (HttpServletRequest) req;
		HttpRequestWithModifiableParameters modifiedReq = 
			new HttpRequestWithModifiableParameters(httpRequest);
		
		Map params = httpRequest.getParameterMap();
		String editorUsed;

		// matches() needs the whole value to match, so "richtext" maps to "wysiwygcontent",
		// "markup" maps to "content", and any other or missing mode maps to "wysiwygContent" with
		// a capital C.
		if(params.containsKey("mode") && httpRequest.getParameter("mode").matches("richtext"))
		{
			editorUsed = "wysiwygcontent";
		}
		else if (params.containsKey("mode") && httpRequest.getParameter("mode").matches("markup"))
		{
			editorUsed = "content";			
		}
		else
		{
			editorUsed = "wysiwygContent";
		}

		// When the list is empty nothing is rewritten, but the wrapped request still goes down the
		// chain.
		if ( manager.getWords().size() >=1 )
		{

			if (params.containsKey("title"))
			{
				String title = httpRequest.getParameter("title");
				String editedTitle = manager.replaceCensoredWords(title);
				modifiedReq.setParameter("title", editedTitle);
			}



			if(params.containsKey(editorUsed))
			{
				String content = httpRequest.getParameter(editorUsed);
				String editedContent = manager.replaceCensoredWords(content);
				modifiedReq.setParameter(editorUsed, editedContent);
			}
		}
		
		chain.doFilter(modifiedReq, res);
	}

	private void logMessage()
	{

	}

}
