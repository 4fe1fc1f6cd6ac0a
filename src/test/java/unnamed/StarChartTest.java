/*
 * Opens the star chart after the chief's script 4 and checks that lighting a node costs one star
 * point, needs a lit neighbour and raises the hero's stat. sceneState 10 is the chart, and the
 * nodes are Achievements.slots[0], with node 16 as the start.
 */
package unnamed;

import static org.junit.Assert.*;

import harness.Midp;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Midp.class)
public class StarChartTest {

	@Test
	public void chiefOpensTheChartAndAPointLightsANode() throws Exception {
		GameScreen field = FieldPlay.newGame();
		Actor2 hero = FieldPlay.hero();
		GameScreen.missionData[1] = 2; // the beast beaten: the chief runs script 4
		FieldPlay.walk(-4, "the chief's script 4", () -> GameScreen.sceneState == 1);
		FieldPlay.talkAway();
		assertEquals(5, GameScreen.missionData[15]);

		Midp.key('3');
		assertEquals(10, GameScreen.sceneState);
		ActionSlot[] chain = Achievements.slots[0];
		int maxMp = hero.maxMp;
		ItemMenu.starPoints = 0;
		// Up moves from the start node to node 15; fire with no points leaves it dark.
		Midp.key(-1, -5); // node 15, next to the start node 16
		assertFalse("no point, nothing lights", chain[15].active);

		ItemMenu.starPoints = 1;
		Midp.key(-1, -5); // node 14 touches no lit node
		assertFalse(chain[14].active);
		assertEquals(1, ItemMenu.starPoints);

		// Down returns to node 15, and fire spends the single point because it touches the start
		// node.
		Midp.key(-2, -5);
		assertTrue(chain[15].active);
		assertEquals(0, ItemMenu.starPoints);
		assertEquals("node 15 gives 仙法+20", maxMp + 20, hero.maxMp);

		// The right soft key returns to the same field, in walking state 0.
		Midp.key(-7);
		assertEquals(0, GameScreen.sceneState);
		assertSame(field, MainCanvas.currentScene);
	}
}
