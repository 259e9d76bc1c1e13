/*
 * Confluence admin action that adds a submitted word to the ProfanityManager, or clears the whole
 * list when the word is DELETEALL, and returns a result name that picks the view.
 */
package com.telvevik.confluence.WTFilter;

import com.atlassian.confluence.core.Administrative;
import com.atlassian.confluence.core.ConfluenceActionSupport;

import java.util.List;

import org.apache.log4j.Logger;

public class ProfanityConfigAction extends ConfluenceActionSupport implements Administrative {
	
	private ProfanityManager manager;
	private static final Logger log = Logger.getLogger(ProfanityConfigAction.class);
	private String word;
	private String errorMessage;
	
	public ProfanityConfigAction()
	{
		
	}
	
	public void setProfanityManager(ProfanityManager manager) {
		this.manager = manager;
	}

	public void setBadword(String word)
	{
		this.word = word;
	}
	
	/**
	 * A null word gives input, a single character gives error with profanityLength, and longer
	 * words give word-added; an empty string falls through to input.
	 */
	public String execute() throws Exception 
	{
		errorMessage = null;
		if (word != null) {
			log.debug("*** Word being submitted which is " + word.length() + " characters long.");
			
			// single characters are rejected
			if (word.length() == 1)
			{
				errorMessage = "profanityLength";
				return "error";
			}
			
			else if ("DELETEALL".equals(word))
			{
				manager.clearWords();
				return "words-cleared";
			}
			
			else if (word.length() > 1) {
				manager.addWord(word);
				return "word-added";
			}
		}

        return "input";
    }

	public String getWord() 
	{
		return this.word;
	}
	
	public List<String> getBadWords() {
		return manager.getWords();
	}


	public String getErrorMessage() {
		return errorMessage;
	}


}
