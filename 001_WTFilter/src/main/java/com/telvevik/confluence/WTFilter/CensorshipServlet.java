/*
 * Servlet filter that rewrites a posted page's title and body before the rest of the chain sees
 * them, masking each word from the injected ProfanityManager. For each listed word found in the
 * posted values, it prints a line with the time and client IP to standard output. The wrapped
 * request is always passed on, edited or not.
 */
package com.telvevik.confluence.WTFilter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class CensorshipServlet implements Filter
{
	private ProfanityManager manager;
	
	/**
	 * doFilter calls the manager without a null check, so this must be set before any request
	 * arrives.
	 */
	public void setProfanityManager(ProfanityManager manager)
	{
		this.manager = manager;
	}

	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException
	{
		HttpServletRequest request = (HttpServletRequest) req;
        // Edits go into this wrapper while the posted values are still read from the original
        // request.
        HttpRequestWithModifiableParameters modifiedReq = new HttpRequestWithModifiableParameters(request);	
        // matches needs the whole mode value to equal the pattern: richtext, a missing mode or any
        // other value reads the body from wysiwygcontent, and only markup reads content.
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
        	editorUsed ="wysiwygcontent";
        }
        
        String postedTitle = request.getParameter("title");
        String postedArticle = request.getParameter(editorUsed);
        
        if (manager.getWords() != null)
		{
			// The body is masked with "######" and the title with "CENSORED".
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
            
            // This check is a case-sensitive substring test on the unedited values, not the
            // word-boundary match used for replacement, and it prints one line per matching word.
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

		// Runs even when the manager has no words, so posting is never blocked.
		chain.doFilter(modifiedReq, res);
	}

	public void init(FilterConfig config) throws ServletException {
	}

	public void destroy() {
		
	}
}
