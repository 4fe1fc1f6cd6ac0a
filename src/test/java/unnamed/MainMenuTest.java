/*
 * Drives the main menu list with arrow and fire keys and checks the help and about pages, the
 * music setting, and the exit and more-games routes that end the program. choose keeps the menu
 * screen in a static field. screen and line read its private screenState and helpItems by
 * reflection; screenState 8 is the list itself. The tests that end the program finish with
 * lastKey, since no frames follow the last key.
 */
package unnamed;

import static org.junit.Assert.*;

import harness.Midp;
import java.util.Vector;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Midp.class)
public class MainMenuTest {

	private static MainMenuScreen menu;

	/** Moves the menu cursor down to entry i (from 0) and presses fire. */
	private static void choose(int i) throws Exception {
		menu = Play.menu();
		for (int k = 0; k < i; k++) {
			Midp.key(-2);
		}
		Midp.key(-5);
	}

	/** The key that ends the game (no frames follow it to wait for). */
	private static void lastKey(int key) throws Exception {
		Midp.press(key);
		Midp.release(key);
		// Waits for the program to end instead of waiting for frames, since nothing runs after
		// this key.
		Midp.waitUntil("the end", Midp::exited);
	}

	private static int screen() {
		return Midp.<Integer>get(menu, "screenState");
	}

	private static String line() {
		// Each help page holds seven lines in helpItems, so page p starts at index (p - 1) * 7;
		// page 2 starts at 7.
		return (String) Midp.<Vector>get(menu, "helpItems").elementAt((menu.page - 1) * 7);
	}

	@Test
	public void helpPagesTurnWithLeftRightThenAbout() throws Exception {
		choose(4);
		assertEquals(4, screen());
		assertEquals(1, menu.page);
		assertEquals("剧情介绍：", line());
		assertTrue(menu.pageCount > 1);
		Midp.key(-4);
		assertEquals(2, menu.page);
		String second = line();
		assertNotEquals("剧情介绍：", second);
		// Pressing right pageCount + 1 times from page 2 tries to go past the end; the page stops
		// at pageCount.
		for (int k = 0; k < menu.pageCount + 1; k++) {
			Midp.key(-4);
		}
		assertEquals(menu.pageCount, menu.page);
		Midp.key(-3);
		assertEquals(menu.pageCount - 1, menu.page);
		// The right soft key goes back to the list, screenState 8.
		Midp.key(-7);
		assertEquals(8, screen());
		// The cursor is still on help, so down reaches the about entry (screenState 5), which
		// opens on page 1.
		Midp.key(-2, -5);
		assertEquals(5, screen());
		assertEquals(1, menu.page);
		assertEquals("公司信息：", line());
		assertTrue(Midp.<Vector>get(menu, "helpItems").contains("4000000000"));
		Midp.key(-7);
		assertEquals(8, screen());

		Vector lines = new Vector();
		// With width 160 both words fit on one line, and the last word keeps its trailing space.
		GfxUtil.wrapText(lines, "剑气 纵横", 160, 1); // by words: the last word is kept
		assertEquals("剑气 纵横 ", lines.elementAt(0));
	}

	@Test
	public void settingsTogglesMusic() throws Exception {
		choose(3);
		assertEquals(3, screen());
		// Play.menu answered the sound question with no sound, so music starts off; fire turns it
		// on and the left soft key turns it off.
		assertFalse(GameConfig.musicOn);
		Midp.key(-5);
		assertTrue(GameConfig.musicOn);
		Midp.key(-6);
		assertFalse(GameConfig.musicOn);
		Midp.key(-7);
		assertEquals(8, screen());
	}

	@Test
	public void exitAsksThenMoreGamesPageThenEnds() throws Exception {
		choose(6);
		assertEquals(6, screen());
		Midp.key(-7);
		assertEquals(8, screen());
		assertFalse(Midp.exited());
		// Fire re-enters the exit entry and the left soft key answers yes: screenState 999 is the
		// more-games page, with exitFlag set and the program still running.
		Midp.key(-5, -6);
		assertEquals(999, screen());
		assertTrue(menu.exitFlag);
		assertFalse(Midp.exited());
		// Leaving the more-games page with the right soft key ends the program without handing
		// over a link.
		lastKey(-7);
		assertNull(Midp.lastUrl);
	}

	@Test
	public void moreGamesPageLeftSoftKeyHandsTheLinkAndEnds() throws Exception {
		choose(6);
		Midp.key(-6);
		// The left soft key on the more-games page hands over an http link, then ends.
		lastKey(-6);
		assertTrue(Midp.lastUrl, Midp.lastUrl.startsWith("http://"));
	}

	@Test
	public void moreGamesEntryHandsTheLinkAndEnds() throws Exception {
		menu = Play.menu();
		// Two down from the first entry is the more-games entry; fire there hands over the link
		// and ends at once.
		Midp.key(-2, -2);
		lastKey(-5);
		assertTrue(Midp.lastUrl, Midp.lastUrl.startsWith("http://"));
	}
}
