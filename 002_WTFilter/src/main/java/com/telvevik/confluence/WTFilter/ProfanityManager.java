package com.telvevik.confluence.WTFilter;

import java.util.List;

public interface ProfanityManager
{
	public List<String> getWords();
	public void addWord(String badword);
	public void removeWord(String word);
	/**
	 * @param input the string we are checking to see if it contains a banned word
	 * @param replacementText The text that will be used to replace the profane word
	 * @return A new string, filtered. If no modifications were needed, just return the
	 * input string.
	 * */
	public String replaceCensoredWords(String input, String replacementText);
	/**
	 *
	 * Does the same as the other replaceCensored Words, but uses member
	 * field replacementText as our string to replace any bad words.
	 *
	 * */
	public String replaceCensoredWords(String input);

	/**
	 * Removes every banned word and persists the empty list.
	 */
	public void clearWords();

	/**
	 * Sets the text used by the one-argument replaceCensoredWords.
	 */
	public void setReplacementText(String word);
}
