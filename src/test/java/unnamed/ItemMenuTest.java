/*
 * Checks the field's item menu through key presses: equipping a weapon, using a potion, selling
 * equipment and paying for a skill upgrade. Each test starts a new game and uses openTab, which
 * opens the menu with the left soft key and steps right to a tab. It then reads the results from
 * the hero, from ItemMenu's static gold and inventory, and from the menu's private fields, read by
 * reflection through Midp.get.
 */
package unnamed;

import static org.junit.Assert.*;

import harness.Midp;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Midp.class)
public class ItemMenuTest {

	/** Left soft key on the field opens the menu; right moves to the tab. */
	private static ItemMenu openTab(GameScreen field, int tab) throws Exception {
		Midp.key(-6);
		// sceneState 3 is the menu open over the field.
		assertEquals(3, GameScreen.sceneState);
		for (int i = 0; i < tab; i++) {
			Midp.key(-4);
		}
		// Reads the private tab field by reflection to prove that the number of right presses
		// landed on the asked tab.
		assertEquals(tab, (int) Midp.<Integer>get(field.itemMenu, "tab"));
		return field.itemMenu;
	}

	@Test
	public void equippingChangesTheStat() throws Exception {
		GameScreen field = FieldPlay.newGame();
		Actor2 hero = FieldPlay.hero();
		assertEquals(0, hero.equipment[0]);
		// addItem(1, 1) puts one of item 1, the weapon to equip, in the bag; the hero starts with
		// item 0.
		ItemMenu.addItem(1, 1);
		int attack = hero.attack;
		openTab(field, 1);
		Midp.key(-5, -5, -5); // hero 0's weapon slot, its list, equip the first
		assertEquals(1, hero.equipment[0]);
		// Attack changes by the difference in itemStats column 2 between the new and old weapon;
		// for example, an old 5 and a new 12 give +7.
		assertEquals(attack + GameScreen.itemStats[1][2] - GameScreen.itemStats[0][2], hero.attack);
		assertEquals("the old weapon goes back", 1, FieldPlay.count(0));
		assertEquals(0, FieldPlay.count(1));
		Midp.key(-5, -2, -5); // past 装备成功, the armour slot: nothing in the bag to put on
		assertEquals("无装备物品", Midp.get(field.itemMenu, "message"));
	}

	@Test
	public void usingAnItemHeals() throws Exception {
		GameScreen field = FieldPlay.newGame();
		Actor2 hero = FieldPlay.hero();
		// hp 1 leaves room for any heal to show.
		hero.hp = 1;
		openTab(field, 2);
		Midp.key(-5, -5, -5, -5); // potions, the list, 使用, confirm
		assertEquals("使用成功", Midp.get(field.itemMenu, "message"));
		assertTrue(hero.hp > 1);
		// A new game starts with 10 of item 151, so one use leaves 9.
		assertEquals(9, FieldPlay.count(151));
	}

	@Test
	public void sellingGivesHalfThePrice() throws Exception {
		GameScreen field = FieldPlay.newGame();
		ItemMenu.addItem(1, 1);
		int gold = ItemMenu.gold;
		openTab(field, 2);
		Midp.key(-5, -2, -5, -5, -5); // equipment list, 卖出
		// subState 4 must be reached before the left soft key completes the sale.
		assertEquals(4, field.itemMenu.subState);
		Midp.key(-6);
		// The sale pays half of itemStats[1][1] with integer division, so a price of 25 pays 12.
		assertEquals(gold + GameScreen.itemStats[1][1] / 2, ItemMenu.gold);
		assertEquals(0, FieldPlay.count(1));
	}

	@Test
	public void skillUpgradeNeedsTheGold() throws Exception {
		GameScreen field = FieldPlay.newGame();
		Actor2 hero = FieldPlay.hero();
		// 1999 is one short of the cost, which the second half shows is 2000 by leaving 0.
		ItemMenu.gold = 1999;
		ItemMenu menu = openTab(field, 3);
		Midp.key(-5, -5, -5); // first skill, upgrade, confirm
		assertEquals("金钱不够 shows", 3, menu.subState);
		assertEquals(1999, ItemMenu.gold);
		assertEquals(0, hero.skillLevels[0]);

		// Fire dismisses the message; with gold at 2000, the same upgrade and confirm succeed.
		Midp.key(-5);
		ItemMenu.gold = 2000;
		Midp.key(-5, -5);
		assertEquals("升级成功 shows", 4, menu.subState);
		assertEquals(0, ItemMenu.gold);
		assertEquals(1, hero.skillLevels[0]);
	}
}
