/*
 * Runs the word-list admin action, the create-page and edit-page filters, and persistence end to
 * end. In each test one in-memory store is shared by a manager, and the action and filters are
 * built around that manager. Filter tests push a POST through a mock chain and inspect the request
 * the chain received, so they see whatever wrapped request the filter forwarded. Persistence is
 * checked by reading the list through a second manager built over the same store.
 */
package com.telvevik.confluence.WTFilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.opensymphony.xwork.util.LocalizedTextUtil;
import com.telvevik.confluence.host.MemoryBandanaManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;

import javax.servlet.Filter;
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
	/**
	 * JUnit makes a new instance for each test method, so each test starts with its own empty
	 * store.
	 */
	private final MemoryBandanaManager bandanaManager = new MemoryBandanaManager();
	/**
	 * Field initializers run in order, so bandanaManager is already set when newManager wires it
	 * in here.
	 */
	private final ProfanityManager manager = newManager();

	/**
	 * A second call gives another manager over the same store, so a test can read back only what
	 * was persisted there.
	 */
	private ProfanityManager newManager()
	{
		ProfanityManagerImpl manager = new ProfanityManagerImpl();
		manager.setBandanaManager(bandanaManager);
		return manager;
	}

	/**
	 * A null or empty badword asks for the plain listing page, which execute answers with "input".
	 */
	private ProfanityConfigAction action(String word)
	{
		ProfanityConfigAction action = new ProfanityConfigAction();
		action.setProfanityManager(manager);
		action.setBadword(word);
		return action;
	}

	private Filter createPage()
	{
		CensorCreatePageServlet filter = new CensorCreatePageServlet();
		filter.setProfanityManager(manager);
		return filter;
	}

	private Filter editPage()
	{
		CensorshipServlet filter = new CensorshipServlet();
		filter.setProfanityManager(manager);
		return filter;
	}

	/**
	 * Arguments are name, value pairs, so an odd count throws ArrayIndexOutOfBoundsException on
	 * the last name.
	 */
	private ServletRequest post(Filter filter, String... parameters) throws Exception
	{
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/pages/docreatepage.action");
		for (int i = 0; i < parameters.length; i += 2)
		{
			request.addParameter(parameters[i], parameters[i + 1]);
		}
		MockFilterChain chain = new MockFilterChain();
		filter.doFilter(request, new MockHttpServletResponse(), chain);
		// The chain records the request the filter passed on, which can be a wrapper holding the
		// censored values rather than the mock itself.
		return chain.getRequest();
	}

	@Test
	public void adminPageWithoutWordShowsList() throws Exception
	{
		manager.addWord("darn");
		ProfanityConfigAction action = action(null);
		assertEquals("input", action.execute());
		assertEquals(Arrays.asList("darn"), action.getBadWords());
		assertEquals("input", action("").execute());
	}

	@Test
	public void addsWordOnce() throws Exception
	{
		assertEquals("word-added", action("darn").execute());
		// Adding a duplicate still reports "word-added", but the list keeps a single copy.
		assertEquals("word-added", action("darn").execute());
		assertEquals(Arrays.asList("darn"), manager.getWords());
	}

	@Test
	public void deleteAllEmptiesTheStoredList() throws Exception
	{
		manager.addWord("darn");
		manager.addWord("heck");
		// DELETEALL is a command rather than a word to ban; the emptied list is read through a
		// fresh manager so the stored value is what gets checked.
		assertEquals("words-cleared", action("DELETEALL").execute());
		assertEquals(Collections.emptyList(), newManager().getWords());
	}

	@Test
	public void refusesOneCharacterWord() throws Exception
	{
		ProfanityConfigAction action = action("x");
		assertEquals("error", action.execute());
		// getErrorMessage gives a message key that getText resolves only once this bundle is
		// registered.
		LocalizedTextUtil.addDefaultResourceBundle("com.telvevik.confluence.WTFilter.profanity");
		assertEquals("A banned word must be longer than one character.", action.getText(action.getErrorMessage()));
		assertEquals(Collections.emptyList(), manager.getWords());
	}

	@Test
	public void createPageCensorsWholeWordsInAnyCaseAndLogsEachWordFound() throws Exception
	{
		manager.addWord("darn");
		manager.addWord("heck");
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is captured to count log lines and is restored in finally, so a failing
		// filter cannot leave later tests printing into the buffer.
		System.setOut(new PrintStream(printed));
		ServletRequest request;
		try
		{
			request = post(createPage(), "mode", "markup", "title", "Darn it", "content", "darn darned heck HECK");
		}
		finally
		{
			System.setOut(out);
		}
		assertEquals("CENSORED it", request.getParameter("title"));
		// Matching is whole-word and case-insensitive. "darned" stays, while darn, heck and HECK
		// each become six hashes whatever their length. The title instead gets the word CENSORED.
		assertEquals("###### darned ###### ######", request.getParameter("content"));
		// Two lines for the two listed words, although darn occurs in both title and body and heck
		// twice in the body; split drops the trailing empty piece after the last newline.
		assertEquals(2, printed.toString().split("\n").length);
	}

	@Test
	public void editPageCensorsRichTextBody() throws Exception
	{
		manager.addWord("heck");
		ServletRequest request = post(editPage(), "mode", "richtext", "title", "heck", "wysiwygcontent", "Heck!");
		assertEquals("CENSORED", request.getParameter("title"));
		assertEquals("######!", request.getParameter("wysiwygcontent"));
	}

	@Test
	public void anyModeButMarkupCensorsRichTextField() throws Exception
	{
		manager.addWord("heck");
		// "markup2" is not "markup", so both filters treat it like rich text: wysiwygcontent is
		// censored and content is left as posted.
		for (Filter filter : new Filter[] { createPage(), editPage() })
		{
			ServletRequest request = post(filter, "mode", "markup2", "title", "t", "wysiwygcontent", "heck", "content", "heck");
			assertEquals("######", request.getParameter("wysiwygcontent"));
			assertEquals("heck", request.getParameter("content"));
		}
	}

	@Test
	public void missingModeTitleOrBodyPassesOnTheFieldsPosted() throws Exception
	{
		manager.addWord("heck");
		for (Filter filter : new Filter[] { createPage(), editPage() })
		{
			// With no mode and no title, the rich-text field is still censored.
			assertEquals("######", post(filter, "wysiwygcontent", "heck").getParameter("wysiwygcontent"));
			ServletRequest request = post(filter, "mode", "markup", "title", "heck");
			assertEquals("CENSORED", request.getParameter("title"));
			// A body that was not posted is not added by the filter.
			assertEquals(null, request.getParameter("content"));
		}
	}

	@Test
	public void wordsSurviveNewManager() throws Exception
	{
		manager.addWord("darn");
		manager.addWord("heck");
		manager.removeWord("heck");
		// The list is stored as one String under BANDANAKEY. A null context is enough because the
		// memory store keys values by name alone.
		assertTrue(bandanaManager.getValue(null, ProfanityManagerImpl.BANDANAKEY) instanceof String);
		assertEquals(Arrays.asList("darn"), newManager().getWords());
	}
}
