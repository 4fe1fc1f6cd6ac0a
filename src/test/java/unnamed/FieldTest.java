/*
 * Drives a new game on the first field scene with simulated keys and checks five things: the wall
 * and the east exit, the chief's yes/no branch, the reward box, a script IF that fails on a flag
 * value, and the refused star chart key. Each test starts from FieldPlay.newGame and moves the
 * hero by holding an arrow key until a condition holds. Game state is read and set through static
 * fields of GameScreen, ItemMenu and ScriptSystem. The tests also set some of these directly to
 * reach a case quickly.
 */
package unnamed;

import static org.junit.Assert.*;

import harness.Midp;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Midp.class)
public class FieldTest {

	@Test
	public void wallStopsTheHeroAndTheEastExitLoadsScene2() throws Exception {
		GameScreen field = FieldPlay.newGame();
		Actor2 hero = FieldPlay.hero();
		// 192 is 7 * 24 + 24, so the hero's feet start on row 7, as OpeningTest also checks.
		assertEquals(192, hero.pixelY);
		FieldPlay.walk(-1, "the wall", () -> hero.pixelY == 148);
		// Holding up again after the stop shows that 148 is a real block, not just the point where
		// the walk condition happened to fire.
		Midp.hold(-1, 6);
		assertEquals("the wall on row 5 stops the hero", 148, hero.pixelY);
		// Down to y 240 (9 * 24 + 24, feet on row 9) reaches the path that leads east.
		FieldPlay.walk(-2, "the path on row 9", () -> hero.pixelY >= 240);
		// The exit swaps in a new GameScreen instance, so identity against field, not the class,
		// marks the scene change.
		FieldPlay.walk(-4, "scene 2", () -> MainCanvas.currentScene instanceof GameScreen && MainCanvas.currentScene != field);
		// The new scene object exists before its load finishes; loading false with sprites set
		// marks a finished load.
		Midp.waitUntil("scene 2 loaded", () -> !GameScreen.loading && GameScreen.sprites != null);
		assertEquals(2, GameConfig.sceneNumber);
		assertEquals("山野小径", ScriptSystem.sceneName);
		// Entry point 0 of scene 2 is tile (2,8); x is the tile's centre, 2 * 24 + 12 = 60.
		assertEquals("entry 0 at (2,8)", 2 * 24 + 12, FieldPlay.hero().pixelX);
	}

	/** Walks right into the chief and reads on to his question. */
	private static void askChief() throws Exception {
		// Holding right until sceneState is 1, the running-script state, starts the chief's talk.
		FieldPlay.walk(-4, "the chief's script", () -> GameScreen.sceneState == 1);
		// Only the first two characters of the speaker name are compared, so the name may carry
		// more after them.
		Midp.waitUntil("the chief speaks", () -> FieldPlay.showing(0) && "村长".equals(ScriptSystem.speakerName.substring(0, 2)));
		// Fire presses advance the lines until showing(39) holds, the question that carries the
		// choice.
		FieldPlay.fireUntil("the choice", () -> FieldPlay.showing(39));
	}

	@Test
	public void chiefsChoiceBranches() throws Exception {
		FieldPlay.newGame();
		askChief();
		// Down then fire picks option 1, the second answer.
		Midp.key(-2, -5);
		Midp.waitUntil("the ELSE line", () -> FieldPlay.line().equals("那你再想想吧。"));
		FieldPlay.talkAway();
		// Option 1 leaves missionData[1] and mission 0's state at 0, so askChief can run again in
		// the same game.
		assertEquals("option 1 leaves flag1", 0, GameScreen.missionData[1]);
		assertEquals(0, GameScreen.missionStates[0]);

		askChief();
		// Fire alone keeps the cursor on option 0.
		Midp.key(-5);
		Midp.waitUntil("the IF body", () -> FieldPlay.line().equals("好！妖兽藏在村子东南的林子里。"));
		FieldPlay.talkAway();
		assertEquals("option 0 takes the quest", 1, GameScreen.missionData[1]);
		assertEquals("mission 0 started", 1, GameScreen.missionStates[0]);
	}

	/**
	 * Sums the count column (index 1) of every inventory row below itemKindCount, so any item
	 * gained raises it.
	 */
	private static int items() {
		int n = 0;
		for (int i = 0; i < ItemMenu.itemKindCount; i++) {
			n += ItemMenu.inventory[i][1];
		}
		return n;
	}

	@Test
	public void boxGivesItsItemOnce() throws Exception {
		FieldPlay.newGame();
		Actor2 hero = FieldPlay.hero();
		Npc box = GameScreen.boxes[0];
		assertEquals(3 * 24 + 24, box.pixelY);
		int before = items();
		// the reward is random (gold, a star point or potions): open the box until it gives potions
		for (int i = 0; i < 80 && items() == before; i++) {
			box.setMode(0);
			GameScreen.boxOpened[0] = 0;
			int gold = ItemMenu.gold, bonus = ItemMenu.starPoints, count = items();
			hero.setPosition(3 * 24 + 12, 1 * 24 + 24);
			FieldPlay.walk(-2, "the box", () -> GameScreen.boxOpened[0] == 1);
			// Every opening must add gold, a star point or items.
			assertTrue("the box gives something", ItemMenu.gold > gold || ItemMenu.starPoints > bonus || items() > count);
		}
		assertTrue("the box gave potions", items() > before);
		int gold = ItemMenu.gold, bonus = ItemMenu.starPoints, count = items();
		hero.setPosition(3 * 24 + 12, 1 * 24 + 24);
		// From the same tile with the box already open, the hero must walk past it to y 120 (5 *
		// 24) with no gain.
		FieldPlay.walk(-2, "past the box", () -> hero.pixelY >= 5 * 24);
		assertEquals(1, GameScreen.boxOpened[0]);
		assertEquals("an open box gives nothing", count, items());
		assertEquals(gold, ItemMenu.gold);
		assertEquals(bonus, ItemMenu.starPoints);
	}

	@Test
	public void failedFlagIfSkipsItsBody() throws Exception {
		FieldPlay.newGame();
		// missionData[1] at 3 makes the chief run script 9, whose IF fails while missionData[2] is
		// 0; setting it to 5 below makes it pass.
		GameScreen.missionData[1] = 3;
		FieldPlay.walk(-4, "the chief's script 9", () -> GameScreen.sceneState == 1);
		Midp.waitUntil("the ELSE line", () -> FieldPlay.line().equals("少侠，一路保重。"));
		FieldPlay.talkAway();

		GameScreen.missionData[2] = 5;
		FieldPlay.walk(-4, "the chief's script 9", () -> GameScreen.sceneState == 1);
		Midp.waitUntil("the IF body", () -> FieldPlay.line().equals("青鸾姑娘与你同行，老朽就放心了。"));
		FieldPlay.talkAway();
		// After talkAway the last line shown is still the IF body's, so the ELSE line never
		// followed it.
		assertEquals("the ELSE line is skipped", "青鸾姑娘与你同行，老朽就放心了。", FieldPlay.line());
	}

	@Test
	public void starChartKeyRefusedBeforeItOpens() throws Exception {
		GameScreen field = FieldPlay.newGame();
		// Before the chart is opened, key '3' only shows a toast, and the scene stays in walking
		// state 0.
		Midp.key('3');
		assertEquals("暂未开启", field.toastText);
		assertEquals(0, GameScreen.sceneState);
	}
}
