/*
 * Contract for a stored list of banned words and for masking those words in text.
 */
package com.telvevik.confluence.WTFilter;

import java.util.List;

public interface ProfanityManager {

	List<String> getWords();
	
	void addWord(String badword); 
	
	void removeWord(String badword); 
	
	String replaceCensoredWords(String articleString, String preferredReplacement);
	
	void clearWords();
}
