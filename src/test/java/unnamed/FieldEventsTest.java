/*
 * Drives field and battle events with keys on a fresh game per test and checks what each leaves
 * behind. Covers the smith refusing then granting an upgrade by exact gold, a companion joining
 * and setting mission flags, a CG, narration and text panel with the keys that close each, the '1'
 * and '7' keys, the battle shop's gold check, and an escape item.
 */
package unnamed;

import static org.junit.Assert.*;

import harness.Midp;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The smith, Qingluan, the old man, the field keys '1'/'7', the battle shop and escape. */
@RunWith(Midp.class)
public class FieldEventsTest {

	@Test
	public void smithUpgradesTheWeaponOnlyWithGoldEnough() throws Exception {
		FieldPlay.newGame();
		Actor2 hero = FieldPlay.hero();
		Play.walkInto(5, 10, -2, () -> GameScreen.sceneState == 1);
		FieldPlay.fireUntil("the upgrade screen", () -> GameScreen.sceneState == 7);
		// Weapon level 1's price and attack come from itemStats row 1. The starting weapon's row 0
		// attack is replaced by it at the check below.
		int price = GameScreen.itemStats[1][1], attack = hero.attack;
		// One gold short, the upgrade must leave gold, equipment and attack unchanged.
		ItemMenu.gold = price - 1;
		Midp.key(-5, -5); // the weapon slot, confirm
		assertEquals("金钱不足", ((GameScreen) MainCanvas.currentScene).upgradeScreen.message);
		assertEquals(price - 1, ItemMenu.gold);
		assertEquals(0, hero.equipment[0]);
		assertEquals(attack, hero.attack);

		Midp.key(-5); // the message away
		// Exactly the price: the upgrade spends all of it, so a price of 500 leaves 0.
		ItemMenu.gold = price;
		Midp.key(-5);
		assertEquals(0, ItemMenu.gold);
		assertEquals(1, hero.equipment[0]);
		assertEquals(attack + GameScreen.itemStats[1][2] - GameScreen.itemStats[0][2], hero.attack);
		Midp.key(-7);
		assertEquals(0, GameScreen.sceneState);
	}

	@Test
	public void qingluanJoinsStartsSideMissionAndLeaves() throws Exception {
		FieldPlay.newGame();
		Npc her = null;
		for (Npc n : GameScreen.npcs) {
			if (n.name.endsWith("npc04")) {
				her = n;
			}
		}
		Play.walkInto(13, 4, -1, () -> GameScreen.sceneState == 1);
		FieldPlay.talkAway();
		assertEquals(2, GameScreen.heroes.length);
		assertEquals(1, GameScreen.heroes[1].typeIndex);
		// Side mission 2 is stored at index 0 of subMissionStates.
		assertEquals("side mission 2 = sub mission 0", 1, GameScreen.subMissionStates[0]);
		assertEquals(0, GameScreen.missionStates[0]);
		assertEquals(5, GameScreen.missionData[2]);
		assertFalse(her.visible);
	}

	@Test
	public void oldManShowsCgNarrationAndPanel() throws Exception {
		GameScreen field = FieldPlay.newGame();
		Play.walkInto(18, 10, -4, () -> MainCanvas.currentScene != field);
		Midp.waitUntil("scene 2", () -> MainCanvas.currentScene instanceof GameScreen && !GameScreen.loading);
		FieldPlay.talkAway(); // the rain
		FieldPlay.walk(-4, "the old man", () -> GameScreen.sceneState == 1);
		FieldPlay.fireUntil("the CG", () -> FieldPlay.showing(51));
		assertNotNull(ScriptSystem.cgScene);
		Midp.key(-5);
		// Opcode 51 stays running after fire. Only -7 closes it and lets the narration (opcode 6)
		// start.
		assertTrue("fire does not close the CG", FieldPlay.showing(51));
		Midp.key(-7);
		Midp.waitUntil("the narration", () -> FieldPlay.showing(6));
		assertEquals("百年前，妖兽横行，一位剑客以身封印了它们。", FieldPlay.line());
		FieldPlay.fireUntil("the text panel", () -> FieldPlay.showing(52));
		assertNotNull(ScriptSystem.subtitle);
		// The text panel (opcode 52) closes on the left soft key.
		Midp.key(-6);
		Midp.waitUntil("the walk", () -> GameScreen.sceneState == 0);
		assertEquals(1, GameScreen.missionData[4]);
	}

	@Test
	public void key1TogglesFlyModeAndKey7OpensMissions() throws Exception {
		GameScreen field = FieldPlay.newGame();
		// A char literal passes its key code: '1' is 49, the MIDP code for number key 1.
		Midp.key('1');
		assertTrue(GameScreen.flyMode);
		Midp.key('1');
		assertFalse(GameScreen.flyMode);
		Midp.key('7');
		assertEquals(3, GameScreen.sceneState);
		assertEquals(4, (int) Midp.<Integer>get(field.itemMenu, "tab"));
		assertEquals(1, field.itemMenu.subState);
	}

	@Test
	public void battleShopSellsOnlyWithGoldEnough() throws Exception {
		Actor2 h = BattlePlay.field();
		h.hp = h.maxHp = h.defense = 100000;
		BattlePlay.touchMonster();
		int price = GameScreen.itemStats[140][1], had = FieldPlay.count(140);
		// Gold for one and a half items: price 20 gives 30, one purchase leaves 10, too little for
		// a second.
		ItemMenu.gold = price + price / 2;
		BattlePlay.command(2, 0); // the shop, its first item 140
		assertEquals("购买成功", BattleScreen.message);
		assertEquals(price / 2, ItemMenu.gold);
		assertEquals(had + 1, FieldPlay.count(140));
		Midp.key(-5);
		Midp.waitUntil("the list", () -> BattlePlay.at(6));
		Midp.key(-5);
		assertEquals("金钱不足", BattleScreen.message);
		assertEquals(price / 2, ItemMenu.gold);
		assertEquals(had + 1, FieldPlay.count(140));
	}

	@Test
	public void escapeItemLeavesARandomBattle() throws Exception {
		Actor2 h = BattlePlay.field();
		h.hp = h.maxHp = h.defense = 100000;
		ItemMenu.addItem(149, 1); // 遁地符, listed before the new game's 止血草 (151)
		BattlePlay.touchMonster();
		BattlePlay.command(3, 0);
		Midp.waitUntil("the map", () -> GameScreen.sceneState == 0 && !GameScreen.loading);
		assertEquals(0, FieldPlay.count(149));
		// Result 0 and untouched hp show the item ended the battle before any fighting.
		assertTrue(BattleScreen.battleResult == 0 && h.hp == 100000);
	}
}
