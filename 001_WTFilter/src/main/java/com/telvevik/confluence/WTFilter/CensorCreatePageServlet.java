package com.telvevik.confluence.WTFilter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * Servlet filter that censors banned words in the posted page title and body before the request
 * continues down the chain.
 */
public class CensorCreatePageServlet implements Filter
{
	private ProfanityManager manager;
	
	public void setProfanityManager(ProfanityManager manager)
	{
		this.manager = manager;
	}
	
	@Override
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException
	{
			HttpServletRequest request = (HttpServletRequest) req;
	        // Only the wrapper gets the censored values; request keeps the text as posted, which
	        // the logging loop below checks.
	        HttpRequestWithModifiableParameters modifiedReq = new HttpRequestWithModifiableParameters(request);	
	        String editorUsed;
	        
	        // determine which editor 
	        if (request.getParameter("mode") != null && request.getParameter("mode").matches("richtext"))
	        {
	        	editorUsed = "wysiwygcontent";
	        } 
	        else if (request.getParameter("mode") != null && request.getParameter("mode").matches("markup"))
	        {
	        	editorUsed = "content";
	        }
	        else
	        {
	        	// matches needs the whole value to fit, so any mode other than exactly markup
	        	// reads the rich-text field.
	        	editorUsed ="wysiwygcontent";
	        }
	        
	        String postedTitle = request.getParameter("title");
	        String postedArticle = request.getParameter(editorUsed);
	        
	        if (manager.getWords() != null)
			{
				// The body and title use different replacements, for example "######" in the body
				// and "CENSORED" in the title.
				// A field that was not posted is left out.
				String editedText;
				if (postedArticle != null)
				{
					editedText = manager.replaceCensoredWords(postedArticle,"######");
					// replace the recognised words in the article text
					modifiedReq.setParameter(editorUsed, editedText);
				}

				if (postedTitle != null)
				{
					// replace recognised words in the post title
					editedText = manager.replaceCensoredWords(postedTitle,"CENSORED");
					modifiedReq.setParameter("title", editedText);
				}
	            
	            // This check is case-sensitive and ignores word boundaries, unlike the
	            // replacement, so "tithe" logs for "tit" though nothing is replaced. It prints one
	            // line per banned word found.
	            for (String word : manager.getWords()) 
				{
	            	// log each censored word found in the posted title or text
					if ((postedArticle != null && postedArticle.contains(word)) || (postedTitle != null && postedTitle.contains(word)))
					{
						String ipAddress = request.getRemoteAddr();
						String timeStamp = new java.util.Date().toString();
						String grassMessage = "User attempted to post censored word. "+timeStamp+" From IP: "+ipAddress;
						System.out.println(grassMessage);
					}
				}
			}

			chain.doFilter(modifiedReq, res);
		}
	@Override
	public void init(FilterConfig config) throws ServletException {
		
	}
	
	@Override
	public void destroy() {
		
	}

}
