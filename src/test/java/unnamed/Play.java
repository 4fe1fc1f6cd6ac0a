package unnamed;

import harness.Midp;

/** Shared by MainMenuTest, OpeningTest, SmsPurchaseTest, WorldMapTest: the player's way to the menu and the field. */
final class Play {

	/** Starts the game, answers the sound question with no sound and waits for the menu list. */
	static MainMenuScreen menu() throws Exception {
		Midp.start();
		Midp.waitUntil("the sound question", () -> MainCanvas.currentScene instanceof SplashScreen
				&& ((SplashScreen) MainCanvas.currentScene).state == -50);
		Midp.key(-7);
		Midp.waitUntil("the menu list", () -> MainCanvas.currentScene instanceof MainMenuScreen
				&& Midp.<Integer>get(MainCanvas.currentScene, "screenState") == 8);
		return (MainMenuScreen) MainCanvas.currentScene;
	}

	/** Waits for the field and plays the running script through with fire until the hero can walk. */
	static void walking() throws Exception {
		Midp.waitUntil("the field", () -> MainCanvas.currentScene instanceof GameScreen && !GameScreen.loading);
		// At most 20 presses, so a script that never ends fails in the wait below instead of
		// looping forever.
		for (int i = 0; i < 20 && GameScreen.sceneState != 0; i++) {
			Midp.key(-5);
		}
		Midp.waitUntil("walking", () -> GameScreen.sceneState == 0);
	}

	/** Puts the hero's feet on tile (col,row) and holds the arrow key until the condition holds. */
	static void walkInto(int col, int row, int key, java.util.function.BooleanSupplier until) throws Exception {
		// Tiles are 24 px. x is the tile's centre and y is its bottom edge, where the feet stand.
		// For example, tile (3,7) gives (84,192).
		GameScreen.heroes[0].setPosition(col * 24 + 12, row * 24 + 24);
		Midp.press(key);
		try {
			Midp.waitUntil("walking into (" + col + "," + row + ")", until);
		} finally {
			// The key is released even when the wait fails, so it is not left held for the next
			// test.
			Midp.release(key);
		}
	}
}
