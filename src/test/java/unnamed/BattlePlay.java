package unnamed;

import harness.Midp;

/** Shared by BattleTest and StatusEffectTest: a new game on the field and a battle played with keys. */
final class BattlePlay {

	/** Sound off, new game, the opening, the intro script read away: the hero stands at (5,7) in scene 1. */
	static Actor2 field() throws Exception {
		Midp.start();
		// State -50 is the sound question; -7 answers it with sound off.
		Midp.waitUntil("the sound question", () -> MainCanvas.currentScene instanceof SplashScreen && ((SplashScreen) MainCanvas.currentScene).state == -50);
		Midp.key(-7);
		Midp.waitUntil("the main menu", () -> MainCanvas.currentScene instanceof MainMenuScreen && Midp.<Integer>get(MainCanvas.currentScene, "screenState") == 8);
		Midp.key(-5);
		Midp.waitUntil("the field", () -> MainCanvas.currentScene instanceof GameScreen && !GameScreen.loading);
		// At most 20 fires, and the loop stops as soon as sceneState is 0, the walk state.
		for (int i = 0; i < 20 && GameScreen.sceneState != 0; i++) {
			Midp.key(-5);
		}
		return GameScreen.heroes[0];
	}

	static BattleScreen battle() {
		return ((GameScreen) MainCanvas.currentScene).battleScreen;
	}

	/** True when the first pending action of the battle queue is code. */
	static boolean at(int code) {
		TreeNode q = BattleScreen.actionQueue;
		// Only the first action not yet done counts. A null queue, or one with every action done,
		// gives false.
		for (int j = 0; q != null && j < q.actions.length; j++) {
			if (!q.done[j]) {
				return q.actions[j] == code;
			}
		}
		return false;
	}

	/** Moves the standing monster (16,18) below the hero at (5,7) and steps into it: a random battle starts. */
	static void touchMonster() throws Exception {
		for (Monster m : GameScreen.monsters) {
			if (m.kind == 3) {
				// (5,8) is the tile right below the hero at (5,7), so holding down walks into it.
				m.placeAt(5, 8);
			}
		}
		Midp.press(-2);
		Midp.waitUntil("the battle", () -> GameScreen.sceneState == 4 && !GameScreen.loading);
		Midp.release(-2);
		waitMenu();
	}

	static void waitMenu() throws Exception {
		Midp.waitUntil("the command menu", () -> at(1) && !BattleScreen.enemyPhase);
	}

	/**
	 * From the command menu (entry 0): right to entry sub (0 skills, 1 attack, 3 items, 4 rage skills), fire, in a
	 * list down to row and fire, then fire on the target if the game asks for one.
	 */
	static void command(int sub, int row) throws Exception {
		for (int i = 0; i < sub; i++) {
			Midp.key(-4);
			// Each move right is waited for at the menu; the list rows below are pressed without a
			// wait.
			Midp.waitUntil("the menu entry", () -> at(1));
		}
		Midp.key(-5);
		if (sub != 1) {
			Midp.waitUntil("the list", () -> at(6));
			for (int i = 0; i < row; i++) {
				Midp.key(-2);
			}
			Midp.key(-5);
		}
		// Codes 2 and 7 ask for a target. Attack (sub 1) skips the list and comes here directly.
		if (at(2) || at(7)) {
			Midp.key(-5);
		}
	}

	/** Attacks on every hero turn until the battle reaches code (14 results, 16 game over, -1 back to the script). */
	static void attackUntil(int end) throws Exception {
		while (true) {
			// This reads as at(end) || (at(1) && !enemyPhase). The end is checked first, so no
			// extra attack is sent after it.
			Midp.waitUntil("the menu or the end", () -> at(end) || at(1) && !BattleScreen.enemyPhase);
			if (at(end)) {
				return;
			}
			command(1, 0);
		}
	}
}
