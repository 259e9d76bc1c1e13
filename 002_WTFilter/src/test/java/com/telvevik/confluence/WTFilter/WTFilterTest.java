/*
 * Runs the config action and the single WtfServletFilter against one in-memory store per test.
 * submit sets a banned word and runs the action. post pushes a POST through a fresh filter and
 * returns the request the mock chain received. The tests pin down the action's result names, the
 * replacement text, which body field each mode censors, and that the list persists in the store as
 * one String.
 */
package com.telvevik.confluence.WTFilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.opensymphony.xwork.util.LocalizedTextUtil;
import com.telvevik.confluence.host.MemoryBandanaManager;

import java.util.Arrays;
import java.util.Collections;

import javax.servlet.ServletRequest;

import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * What the plugin does, through its own classes wired as the host wires them.
 */
public class WTFilterTest
{
	private final MemoryBandanaManager bandanaManager = new MemoryBandanaManager();
	private final ProfanityManager manager = newManager();

	private ProfanityManager newManager()
	{
		ProfanityManagerImpl manager = new ProfanityManagerImpl();
		manager.setBandanaManager(bandanaManager);
		return manager;
	}

	/**
	 * Each call builds a new action over the same manager, so a setting made through one action
	 * can only carry over through the manager or its store.
	 */
	private ConfigAction action()
	{
		ConfigAction action = new ConfigAction();
		action.setProfanityManager(manager);
		return action;
	}

	private String submit(String bannedWord) throws Exception
	{
		ConfigAction action = action();
		action.setBannedWord(bannedWord);
		return action.execute();
	}

	/**
	 * A new filter for every post, always aimed at doeditpage; arguments are name, value pairs.
	 */
	private ServletRequest post(String... parameters) throws Exception
	{
		WtfServletFilter filter = new WtfServletFilter();
		filter.setProfanityManager(manager);
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/pages/doeditpage.action");
		for (int i = 0; i < parameters.length; i += 2)
		{
			request.addParameter(parameters[i], parameters[i + 1]);
		}
		MockFilterChain chain = new MockFilterChain();
		filter.doFilter(request, new MockHttpServletResponse(), chain);
		return chain.getRequest();
	}

	@Test
	public void adminPageWithoutWordShowsList() throws Exception
	{
		manager.addWord("darn");
		ConfigAction action = action();
		assertEquals("input", action.execute());
		assertEquals(Arrays.asList("darn"), action.getBannedWords());
	}

	@Test
	public void addsWordOnce() throws Exception
	{
		assertEquals("word-added", submit("darn"));
		assertEquals("word-added", submit("darn"));
		assertEquals(Arrays.asList("darn"), manager.getWords());
	}

	@Test
	public void deleteAllEmptiesTheStoredList() throws Exception
	{
		manager.addWord("darn");
		manager.addWord("heck");
		assertEquals("words-cleared", submit("DELETEALL"));
		assertEquals(Collections.emptyList(), newManager().getWords());
	}

	@Test
	public void refusesEmptyAndOneCharacterWords() throws Exception
	{
		// An empty word is refused with "error" here, not treated as a request for the listing
		// page.
		assertEquals("error", submit(""));
		ConfigAction action = action();
		action.setBannedWord("x");
		assertEquals("error", action.execute());
		LocalizedTextUtil.addDefaultResourceBundle("com.telvevik.confluence.WTFilter.config");
		// The error message is a key that getText can resolve only after the config bundle is
		// registered.
		assertEquals("A banned word must be longer than one character.", action.getText(action.getErrorMessage()));
		assertEquals(Collections.emptyList(), manager.getWords());
	}

	@Test
	public void replacementTextIsSetAndUsedLiterally() throws Exception
	{
		manager.addWord("darn");
		assertEquals("CENSORED", post("title", "darn").getParameter("title"));
		// The Java literal is $1\x. It comes back unchanged, so dollar signs and backslashes in
		// the replacement are not read as group references or escapes.
		action().setReplacementWord("$1\\x");
		assertEquals("$1\\x it", post("title", "Darn it").getParameter("title"));
	}

	@Test
	public void censorsTitleAndBodyFieldChosenByMode() throws Exception
	{
		manager.addWord("darn");
		// Each mode is paired with the one body field it censors. The mode "other", which is
		// neither richtext nor markup, picks the capital-C wysiwygContent.
		String[][] cases = { { "richtext", "wysiwygcontent" }, { "markup", "content" }, { "other", "wysiwygContent" } };
		for (String[] modeAndField : cases)
		{
			ServletRequest request = post("mode", modeAndField[0], "title", "DARN",
					"wysiwygcontent", "darn darned", "content", "darn darned", "wysiwygContent", "darn darned");
			assertEquals("CENSORED", request.getParameter("title"));
			for (String[] other : cases)
			{
				// Only the field paired with this mode changes. The identity test works because
				// both loops walk the same array. "darned" surviving shows matching is by whole
				// word.
				assertEquals(other == modeAndField ? "CENSORED darned" : "darn darned", request.getParameter(other[1]));
			}
		}
		// With no mode posted at all, the capital-C field is the one censored.
		assertEquals("CENSORED", post("wysiwygContent", "darn").getParameter("wysiwygContent"));
	}

	@Test
	public void leavesRequestAloneWithEmptyListOrMissingField() throws Exception
	{
		// Before any word is added, a posted title is left as it was.
		assertEquals("darn", post("title", "darn").getParameter("title"));
		manager.addWord("darn");
		ServletRequest request = post("mode", "markup", "content", "darn");
		assertEquals("CENSORED", request.getParameter("content"));
		// A title that was not posted is not added to the forwarded parameters, not even as an
		// empty value.
		assertFalse(request.getParameterMap().containsKey("title"));
	}

	@Test
	public void wordsSurviveNewManager() throws Exception
	{
		manager.addWord("darn");
		manager.addWord("heck");
		manager.removeWord("heck");
		// The stored form is one String, and the context can be null because the memory store
		// ignores it.
		assertTrue(bandanaManager.getValue(null, ProfanityManagerImpl.BANDANAKEY) instanceof String);
		assertEquals(Arrays.asList("darn"), newManager().getWords());
	}
}
