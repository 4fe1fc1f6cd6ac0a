package unnamed;

import harness.Midp;
import java.util.function.BooleanSupplier;

/** Shared by FieldTest, ItemMenuTest, SaveLoadTest, StarChartTest: a new game played into the field. */
final class FieldPlay {

	/** Sound question off, main menu entry 0 (new game), the opening, the intro script read away. */
	static GameScreen newGame() throws Exception {
		Midp.start();
		// -7 answers the sound question with sound off.
		Midp.waitUntil("the sound question", () -> MainCanvas.currentScene instanceof SplashScreen && ((SplashScreen) MainCanvas.currentScene).state == -50);
		Midp.key(-7);
		menu();
		Midp.key(-5);
		Midp.waitUntil("the field", () -> MainCanvas.currentScene instanceof GameScreen && !GameScreen.loading);
		talkAway();
		return (GameScreen) MainCanvas.currentScene;
	}

	static void menu() throws Exception {
		Midp.waitUntil("the main menu", () -> MainCanvas.currentScene instanceof MainMenuScreen && Midp.<Integer>get(MainCanvas.currentScene, "screenState") == 8);
	}

	/** Fire until the running script has ended. */
	static void talkAway() throws Exception {
		// At most 40 fires. The wait after it fails if the script still runs.
		for (int i = 0; i < 40 && GameScreen.sceneState == 1; i++) {
			Midp.key(-5);
		}
		Midp.waitUntil("the walk state", () -> GameScreen.sceneState == 0);
	}

	/** Holds a direction key until the condition holds. */
	static void walk(int key, String what, BooleanSupplier until) throws Exception {
		Midp.press(key);
		// The key is released even when the wait fails, so no held key carries into the next step.
		try {
			Midp.waitUntil(what, until);
		} finally {
			Midp.release(key);
		}
		// Two frames run after the release before the caller goes on.
		Midp.frames(2);
	}

	/** Fire until the condition holds (a script read on to a point). */
	static void fireUntil(String what, BooleanSupplier until) throws Exception {
		// The condition is checked before each fire, so one already true sends no key.
		for (int i = 0; i < 40 && !until.getAsBoolean(); i++) {
			Midp.key(-5);
		}
		Midp.waitUntil(what, until);
	}

	/** True while the running script runs a command with this opcode (0 dialog line, 39 choice). */
	static boolean showing(int kind) {
		// The commands field is read by name through the harness; null slots are skipped.
		Slot[] fx = Midp.get(ScriptSystem.class, "commands");
		for (Slot s : fx) {
			if (s != null && !s.done && s.opcode == kind) {
				return true;
			}
		}
		return false;
	}

	/** The text of the dialog line on screen. */
	static String line() {
		// Gives an empty string when no line is held.
		return ScriptSystem.textChars == null ? "" : new String(ScriptSystem.textChars);
	}

	static Actor2 hero() {
		return GameScreen.heroes[0];
	}

	/** How many of an item the inventory holds. */
	static int count(int item) {
		// Only the first itemKindCount rows are live. The first row holding the item gives its
		// count; an absent item gives 0.
		for (int i = 0; i < ItemMenu.itemKindCount; i++) {
			if (ItemMenu.inventory[i][0] == item) {
				return ItemMenu.inventory[i][1];
			}
		}
		return 0;
	}
}
