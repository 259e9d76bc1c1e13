/*
 * Keeps the banned-word list in an in-memory cache that is loaded on first use from Bandana, where
 * the whole list is stored as one XStream XML string under BANDANAKEY, and every change writes the
 * full list back. The filtering methods take a snapshot through getWords() and run one
 * case-insensitive whole-word regex per banned word. setBandanaManager must be called before any
 * list method, because loading and saving both use it.
 */
package com.telvevik.confluence.WTFilter;

import com.atlassian.bandana.BandanaContext;
import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.thoughtworks.xstream.XStream;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProfanityManagerImpl implements ProfanityManager {

    private List<String> bannedWords;
    private BandanaManager bandanaManager;
    private BandanaContext bandanaContext;
    protected static final String BANDANAKEY = "com.telvevik.confluence.WTFilter.ProfanityManager";
    private String replacementText = "CENSORED";
    private static final Logger log = LoggerFactory.getLogger(ProfanityManagerImpl.class);
    private XStream xStream;

    public ProfanityManagerImpl() {
        bandanaContext = new ConfluenceBandanaContext();
        xStream = new XStream();
        // Setting the class loader makes XML read back from Bandana resolve its classes through
        // the loader that loaded this class.
        xStream.setClassLoader(getClass().getClassLoader());
    }

    // A copy, so that callers iterate it while an admin changes the list.
    public synchronized List<String> getWords() {
        return new LinkedList<String>(getData());
    }

    public synchronized void addWord(String badword) {
        if (!getData().contains(badword)) {
            getData().add(badword);
            log.debug("Adding " + badword + " to bandana.");
            save();
        }
    }

    public synchronized void removeWord(String word) {
        if (getData().contains(word)) {
            getData().remove(word);
            log.debug("Removing " + word + " from bandana.");
        } else {
            log.debug("Cannot remove " + word + " as it is not a banned word.");
        }
        save();
    }

    public synchronized void clearWords() {
        log.info("Clearing total of " + getData().size() + " words.");
        // The getData() call in the log line above has already loaded the cache, so bannedWords is
        // not null here.
        this.bannedWords.clear();
        save();
    }

    public void setReplacementText(String word) {
        replacementText = word;
    }

    /**
     * @param input           the string we are checking to see if it contains a banned word
     * @param replacementText The text that will be used to replace the profane word
     * @return A new string, filtered. If no modifications were needed, just return the
     *         input string.
     */
    @Deprecated
    public String replaceCensoredWords(String input, String replacementText) {

        StringBuffer stringBuffer = new StringBuffer(input);

        for (String word : getWords()) {
            // Pattern.quote makes any regex characters in the word literal, (?i) ignores case and
            // \b requires word boundaries: with "darn", "Darn it, darned" becomes "CENSORED it,
            // darned", because there is no boundary inside "darned". Matcher.quoteReplacement
            // keeps $ and \ in the replacement literal.
            String regex = "(?i)(\\b)" + Pattern.quote(word) + "(\\b)";
            stringBuffer = new StringBuffer(stringBuffer.toString().replaceAll(regex,
                    Matcher.quoteReplacement(replacementText)));
        }

        return stringBuffer.toString();

    }

    /**
     * Uses the same per-word replacement, but with the replacementText field, which starts as
     * "CENSORED".
     */
    public String replaceCensoredWords(String input) {
        StringBuffer stringBuffer = new StringBuffer(input);

        for (String word : getWords()) {
            String regex = "(?i)(\\b)" + Pattern.quote(word) + "(\\b)";
            stringBuffer = new StringBuffer(stringBuffer.toString().replaceAll(regex,
                    Matcher.quoteReplacement(replacementText)));
        }

        return stringBuffer.toString();
    }

    public void setBandanaManager(BandanaManager bandanaManager) {
        this.bandanaManager = bandanaManager;
    }

    private void save() {
        this.bandanaManager.setValue(bandanaContext, BANDANAKEY, xStream.toXML(getData()));
    }

    private List<String> getData() {
        // The list is read from Bandana only once, and later calls return the cache. A missing
        // value, a value that is not a String, or XML that is not a List leaves the cache null, so
        // the empty list below is used.
        if (bannedWords == null) {
            Object banData = this.bandanaManager.getValue(bandanaContext, BANDANAKEY);
            if (banData instanceof String) {
                Object xData = xStream.fromXML((String) banData);
                if (xData instanceof List) {
                    bannedWords = (List) xData;
                }
            }
        }
        if (bannedWords == null) {
            bannedWords = new LinkedList<String>();
        }
        return bannedWords;
    }

    /**
     * Replaces the cache without saving, so Bandana keeps its old value until the next change.
     */
    public void setData(LinkedList<String> data) {
        this.bannedWords = data;
    }
}
