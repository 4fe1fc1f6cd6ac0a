/*
 * Plays battles with keys on a fresh game per test and sets the hero's stats directly to force a
 * win or a loss. Covers random battles started by touching a monster and a scripted one started by
 * script 8's zone, and checks the rewards, items, game over and the mission flag the script sets.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.BattlePlay.*;

import harness.Midp;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Midp.class)
public class BattleTest {

	@Test
	public void randomBattleWonGivesExperienceLevelAndGold() throws Exception {
		Actor2 h = field();
		// Makes the hero unbeatable and one experience point short of the next level, so any
		// reward levels him up once.
		h.attack = 100000;
		h.maxHp = h.hp = h.defense = 100000;
		h.experience = h.expToNextLevel - 1;
		int need = h.expToNextLevel, spirit = h.spirit, gold = ItemMenu.gold;
		touchMonster();
		attackUntil(14);
		int reward = battle().expReward;
		assertTrue(reward > 0);
		for (int i = 0; i < 20 && (GameScreen.sceneState != 0 || GameScreen.loading); i++) {
			Midp.key(-5);
		}
		assertEquals(0, GameScreen.sceneState);
		assertEquals(2, h.level);
		// The level-up subtracts the old threshold: need 100 and reward 30 leave 99 + 30 - 100 =
		// 29.
		assertEquals(need - 1 + reward - need, h.experience);
		assertTrue(h.spirit > spirit);
		assertTrue(ItemMenu.gold > gold);
	}

	@Test
	public void randomBattleLostShowsGameOverThenMainMenu() throws Exception {
		Actor2 h = field();
		h.hp = 1;
		// Hp 1 with no attack, defense or block makes the hero lose.
		h.attack = h.defense = h.block = 0;
		touchMonster();
		attackUntil(16);
		assertNotNull(BattleScreen.fightImages[1]);
		Midp.key(-5);
		Midp.waitUntil("the main menu", () -> MainCanvas.currentScene instanceof MainMenuScreen);
	}

	@Test
	public void mpItemRestoresMpInBattle() throws Exception {
		Actor2 h = field();
		h.mp = 0;
		h.maxMp = 1000;
		h.hp = h.maxHp = 100000;
		ItemMenu.clearInventory();
		ItemMenu.addItem(141, 1);
		touchMonster();
		command(3, 0);
		waitMenu();
		assertEquals(0, ItemMenu.itemKindCount);
		// Item 141 restores 30% of max mp plus 10: 1000 * 30 / 100 + 10 = 310. Its only unit is
		// used up.
		assertEquals(1000 * 30 / 100 + 10, h.mp);
	}

	/** Flag1 = 1 (the chief's quest taken), walk down col 16 into the zone (16,13)-(17,15): script 8 starts its battle. */
	static void scriptedBattle() throws Exception {
		GameScreen.missionData[1] = 1;
		// With 24-pixel tiles, x 396 is the middle of column 16 and y 312 is the top edge of row
		// 13, so walking down enters the zone.
		GameScreen.heroes[0].setPosition(16 * 24 + 12, 12 * 24 + 24);
		Midp.press(-2);
		Midp.waitUntil("script 8", () -> GameScreen.sceneState == 1);
		Midp.release(-2);
		for (int i = 0; i < 20 && GameScreen.sceneState != 4; i++) {
			Midp.key(-5);
		}
		Midp.waitUntil("the battle", () -> GameScreen.sceneState == 4 && !GameScreen.loading);
		assertFalse(BattleScreen.randomSpawn);
	}

	/** Fire through the results or the defeat until the script has the control again, then through its last lines. */
	static void backToScript() throws Exception {
		for (int i = 0; i < 20 && (GameScreen.sceneState == 4 || GameScreen.loading); i++) {
			Midp.key(-5);
		}
		assertEquals(1, GameScreen.sceneState);
		for (int i = 0; i < 20 && GameScreen.sceneState == 1; i++) {
			Midp.key(-5);
		}
		assertEquals(0, GameScreen.sceneState);
	}

	@Test
	public void scriptedBattleWonHandsBackToItsScript() throws Exception {
		field().attack = 100000;
		scriptedBattle();
		attackUntil(14);
		backToScript();
		assertEquals(2, GameScreen.missionData[1]);
	}

	@Test
	public void scriptedBattleLostTakesTheScriptsElseBranch() throws Exception {
		Actor2 h = field();
		h.hp = 1;
		h.attack = h.defense = h.block = 0;
		scriptedBattle();
		// A lost scripted battle returns to its script (code -1) rather than reaching the
		// game-over code 16 that a random battle reaches.
		attackUntil(-1);
		backToScript();
		assertEquals(1, BattleScreen.battleResult);
		// The flag stays 1 after a loss, while a win sets it to 2.
		assertEquals(1, GameScreen.missionData[1]);
	}
}
