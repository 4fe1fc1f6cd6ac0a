/*
 * Checks saving to the rpg001 record store and loading it back, from both the main menu and the
 * in-game system tab. saveQuitLoadRoundTrip sets a recognisable state, saves to slot 1, quits and
 * overwrites that state in memory, then loads twice. Each load is checked by assertRestored
 * against the x, y and gold values kept at save time.
 */
package unnamed;

import static org.junit.Assert.*;

import harness.Midp;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import javax.microedition.rms.RecordStore;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Midp.class)
public class SaveLoadTest {

	/**
	 * The hero's position and gold at save time, compared after each load.
	 */
	private int x, y, gold;

	private void assertRestored() throws Exception {
		Midp.waitUntil("the loaded field", () -> MainCanvas.currentScene instanceof GameScreen && !GameScreen.loading && GameScreen.sprites != null);
		assertEquals(1, GameConfig.sceneNumber);
		assertEquals("青石村", ScriptSystem.sceneName);
		assertEquals(x, FieldPlay.hero().pixelX);
		assertEquals(y, FieldPlay.hero().pixelY);
		assertEquals(2, GameScreen.heroes.length);
		assertEquals(1, GameScreen.heroes[1].typeIndex);
		assertEquals(gold, ItemMenu.gold);
		assertEquals(2, ItemMenu.starPoints);
		assertEquals(7, ItemMenu.inventory[ItemMenu.itemKindCount - 1][1]);
		assertEquals(5, ItemMenu.inventory[ItemMenu.itemKindCount - 1][0]);
		assertEquals(1, GameScreen.boxOpened[0]);
		// The opened box must come back in mode 2, not the closed mode 0 that setMode(0) gives.
		assertEquals("the open box stays open", 2, GameScreen.boxes[0].mode);
		assertEquals(3, GameScreen.missionData[4]);
		assertEquals(1, GameScreen.missionStates[0]);
		assertTrue(Achievements.slots[0][15].active);
	}

	@Test
	public void firstLaunchStoresTheEmptySlotTable() throws Exception {
		Play.menu();
		// A second load reads the table back; the record count below shows it added nothing.
		SaveStore.loadState(); // the next launch reads the table back and adds nothing
		RecordStore store = RecordStore.openRecordStore("rpg001", false);
		// Record 1 is the slot table, followed by 64 one-byte records: 65 in all.
		assertEquals("the table and 64 one-byte records", 65, store.getNumRecords());
		// The table starts with the empty-slot label as a UTF string.
		assertEquals("无记录", new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readUTF());
		assertEquals(1, store.getRecordSize(2));
		store.closeRecordStore();
	}

	@Test
	public void saveQuitLoadRoundTrip() throws Exception {
		GameScreen field = FieldPlay.newGame();
		Actor2 hero = FieldPlay.hero();
		hero.setPosition(3 * 24 + 12, 1 * 24 + 24);
		FieldPlay.walk(-2, "the box", () -> GameScreen.boxOpened[0] == 1);
		x = hero.pixelX;
		y = hero.pixelY;
		gold = ItemMenu.gold = 4321;
		ItemMenu.starPoints = 2;
		ItemMenu.addItem(5, 7);
		GameScreen.missionData[4] = 3;
		GameScreen.missionStates[0] = 1;
		Achievements.slots[0][15].active = true;
		GameScreen.heroes = new Actor2[] {hero, MainMenuScreen.heroes[1]};

		// Opens the menu, moves left to the system tab, and picks save and then slot 1; subState 8
		// is the store question.
		Midp.key(-6, -3, -5, -2, -5, -2, -5); // system tab, 保存, slot 1, 是否存储记录
		assertEquals(8, field.itemMenu.subState);
		Midp.key(-5);
		// The saved slot's label takes the scene name.
		assertEquals("青石村", GameConfig.saveSlotInfo[1][0]);
		Midp.key(-7, -2, -2, -2, -2, -5, -6); // back, 退出, yes
		FieldPlay.menu();

		// another game's state in memory
		GameScreen.loadMission();
		ItemMenu.clearInventory();
		ItemMenu.starPoints = 0;
		GameScreen.boxOpened[0] = 0;
		Achievements.slots[0][15].active = false;
		GameScreen.missionStates[0] = 0;

		Midp.key(-2, -5); // 读取
		MainMenuScreen menu = (MainMenuScreen) MainCanvas.currentScene;
		assertEquals(7, (int) Midp.<Integer>get(menu, "screenState"));
		// Slot 0 stays empty; fire on it keeps subState 0 and leaves the menu current.
		assertEquals("无记录", GameConfig.saveSlotInfo[0][0]);
		Midp.key(-5);
		assertEquals("an empty slot cannot be loaded", 0, (int) Midp.<Integer>get(menu, "subState"));
		assertSame(menu, MainCanvas.currentScene);
		Midp.key(-2, -5, -5);
		assertRestored();

		// the same from the in-game system tab
		GameScreen loaded = (GameScreen) MainCanvas.currentScene;
		// Gold 1 differs from the saved 4321, so the second load must restore it.
		ItemMenu.gold = 1;
		Midp.key(-6, -3, -5, -2, -2, -5, -2, -5, -5); // system tab, 读取, slot 1, 是否读取记录
		// The in-game load replaces the GameScreen, so a new instance marks it done.
		Midp.waitUntil("a new field", () -> MainCanvas.currentScene != loaded);
		assertRestored();
	}
}
