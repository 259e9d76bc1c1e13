package com.telvevik.confluence.WTFilter;

import com.atlassian.bandana.BandanaContext;
import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/*	Profanity Manager.
	This manager handles the creation, removal and listing of bad words.
	Bandana is used as the storage for this data.
*/
public class ProfanityManagerImpl implements ProfanityManager 
{
	
	/**
	 * Loaded from Bandana on the first getData call, then kept and changed in memory.
	 */
	private List<String> bannedWords;
	private BandanaManager bandanaManager;
	private BandanaContext bandanaContext = new ConfluenceBandanaContext();
	/**
	 * Changing this key loses access to the list already saved under it.
	 */
	protected static final String BANDANAKEY = "com.adaptavist.confluence.WTFilter.ProfanityManager";
	private static final Logger log = Logger.getLogger(ProfanityManagerImpl.class);
	private XStream xStream = new XStream();
	
	public ProfanityManagerImpl() 
	{
		// Lets XStream find classes through the plugin's class loader when reading stored XML.
		xStream.setClassLoader(getClass().getClassLoader());
	}
	
	// A copy, so that callers iterate it while an admin changes the list.
	public synchronized List<String> getWords()
	{
		return new ArrayList<String>(this.getData());
	}

	public synchronized void addWord(String badword) 
	{
		//check for existance of the word and write to data store if new.
		if (!this.getData().contains(badword)) 
		{
			// getData returns the cached list itself, so this add is what save writes.
			this.getData().add(badword);
			log.debug("Adding " + badword + " to bandana.");
			this.save();
		}
	}

	public synchronized void removeWord(String badword) 
	{
		//remove word and update bandana.
		if (this.getData().contains(badword)) 
		{
			this.getData().remove(badword);
			log.debug("Removing " + badword + " from bandana.");
		}
		else 
		{
			log.debug("Cannot remove " + badword + " as it is not a banned word.");
		}
		// Saves even when the word was not in the list.
		this.save();
	}

	public synchronized void clearWords() 
	{
		log.info("Clearing following words: "+this.getData());
		this.getData().clear();
		this.save();
	}

	//@return the input string with every banned word replaced.
	public String replaceCensoredWords(String input, String replacement) 
	{
		String returnValue = input;
		
		// Words are applied in list order. A later banned word can match text already replaced by
		// an earlier one.
		for (String bannedWord: this.getWords()) 
		{
			//This regex matches word in a case insensitive manner, with word boundaries so that "tithe" will not trigger word "tit"
			String regex = "(?i)(\\b)"+Pattern.quote(bannedWord)+"(\\b)";
			
			// With "tit" banned, "Tit tithe" becomes "###### tithe". The replacement is a regex
			// replacement string, so a "$" or "\" in it is not copied literally.
			returnValue = returnValue.replaceAll(regex, replacement);
		}
		return returnValue;
	}
	
	public void setBandanaManager(BandanaManager bandanaManager) {
		this.bandanaManager = bandanaManager;
	}
	
	/* Saves the data to bandana */
	private void save() {
		// Stored as an XML string, the only form getData reads back.
		bandanaManager.setValue(bandanaContext, BANDANAKEY, xStream.toXML(this.getData()));
	}
	


	/* Retrieves the data from the bandana */
	public List<String> getData() {
		if (this.bannedWords == null) {
			// A missing value, a non-string value or XML that is not a list all leave an empty
			// list.
			Object banData = bandanaManager.getValue(bandanaContext, BANDANAKEY);
			if (banData instanceof String) {
				Object xData = xStream.fromXML((String) banData);
				if (xData instanceof List<?>) {
					this.bannedWords = (List<String>) xData;
				}
			}
		}
		if (this.bannedWords == null) {
			this.bannedWords = new ArrayList<String>();
		}
		return this.bannedWords;
	}

	/* Replaces the in-memory word list. */
	public void setData(ArrayList<String> data) {
		// Replaces the cache without saving. The next add, remove or clear writes it.
		this.bannedWords = data;
	}

}
