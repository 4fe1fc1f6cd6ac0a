/*
 * Starts a new game from the first menu entry and waits through the opening scene into the field.
 * It then checks the starting state: scene 1, one level 1 hero shared with the menu's hero table,
 * 10 of item 151, and the hero's feet on tile (5,7).
 */
package unnamed;

import static org.junit.Assert.*;

import harness.Midp;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Midp.class)
public class OpeningTest {

	@Test
	public void newGamePlaysTheOpeningIntoTheField() throws Exception {
		Play.menu();
		Midp.key(-5);
		Midp.waitUntil("the opening", () -> MainCanvas.currentScene instanceof OpeningScene);
		Play.walking();
		assertEquals(1, GameConfig.sceneNumber);
		assertEquals(1, GameScreen.heroes.length);
		assertEquals(1, GameScreen.heroes[0].level);
		assertSame(MainMenuScreen.heroes[0], GameScreen.heroes[0]);
		assertEquals(151, ItemMenu.inventory[0][0]);
		assertEquals(10, ItemMenu.inventory[0][1]);
		assertEquals(5 * 24 + 12, GameScreen.heroes[0].pixelX);
		assertEquals(7 * 24 + 24, GameScreen.heroes[0].pixelY);
		assertEquals(1, GameScreen.missionData[0]);
	}
}
