/*
 * Walks out of scene 1's east side into scene 2, then off scene 2's east edge onto the world map.
 * It picks the village there and checks that the hero arrives at entry 1 of scene 1.
 */
package unnamed;

import static org.junit.Assert.*;

import harness.Midp;
import java.util.Vector;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Midp.class)
public class WorldMapTest {

	@Test
	public void eastExitOfScene2OpensTheWorldMapWhichTravelsToTheVillage() throws Exception {
		Play.menu();
		Midp.key(-5);
		Play.walking();
		// Holding right from tile (18,10) leaves scene 1 for scene 2, arriving at x 2 * 24 + 12.
		Play.walkInto(18, 10, -4, () -> !(MainCanvas.currentScene instanceof GameScreen));
		Play.walking();
		assertEquals(2, GameConfig.sceneNumber);
		assertEquals(2 * 24 + 12, GameScreen.heroes[0].pixelX);
		Play.walkInto(14, 8, -4, () -> MainCanvas.currentScene instanceof WorldMapScreen);
		WorldMapScreen map = (WorldMapScreen) MainCanvas.currentScene;
		Vector names = Midp.get(map, "names");
		assertEquals(2, names.size());
		assertEquals("青石村", names.elementAt(0));
		assertEquals("山野小径", names.elementAt(1));
		Midp.key(-2);
		assertEquals(1, Midp.<Integer>get(map, "cursor").intValue());
		// Down moved the cursor to 1; up returns it to entry 0, the village, and fire travels
		// there.
		Midp.key(-1, -5);
		Play.walking();
		assertEquals(1, GameConfig.sceneNumber);
		assertEquals(1, GameConfig.entryIndex);
		// Entry 1 of scene 1 is tile (17,10): x is 17 * 24 + 12 = 420, and feet y is 10 * 24 + 24
		// = 264.
		assertEquals(17 * 24 + 12, GameScreen.heroes[0].pixelX);
		assertEquals(10 * 24 + 24, GameScreen.heroes[0].pixelY);
	}
}
