/*
 * Backs the admin form for the banned-word list: the framework sets the form fields, execute()
 * checks the submitted word and then adds it, clears the list or redisplays the form, and
 * getBannedWords() supplies the current list to the view.
 */
package com.telvevik.confluence.WTFilter;

import com.atlassian.confluence.core.ConfluenceActionSupport;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigAction extends ConfluenceActionSupport
{


	private ProfanityManager manager;
	private static final Logger log = LoggerFactory.getLogger(ConfigAction.class);
	private String bannedWord;
	private String errorMessage;

	public void setProfanityManager(ProfanityManager manager)
	{
		this.manager = manager;
	}

	public void setBannedWord(String bannedWord)
	{
		this.bannedWord = bannedWord;
	}


	public void setReplacementWord(String replacementWord)
	{
		this.manager.setReplacementText(replacementWord);
	}

	/**
	 * A null word means nothing was submitted and gives INPUT; one character or fewer gives ERROR
	 * with the key "profanityLength"; the exact text "DELETEALL" empties the list instead of being
	 * banned.
	 */
	public String execute() throws Exception
	{
		errorMessage = null;
		if (bannedWord != null)
		{
			log.debug("Word added to list of banned words: " + bannedWord);
			if (bannedWord.length() <= 1)
			{
				errorMessage="profanityLength";
				return ERROR;
			}
			else if("DELETEALL".equals(bannedWord))
			{
				this.manager.clearWords();
				return "words-cleared";
			}
			else if (bannedWord.length() > 1)
			{
				manager.addWord(bannedWord);
				return "word-added";
			}
		}

		return INPUT;
	}

	public String getBannedWord()
	{
		return bannedWord;
	}

	public List<String> getBannedWords()
	{
		return manager.getWords();
	}


	public String getErrorMessage()
	{
		return errorMessage;
	}
}
