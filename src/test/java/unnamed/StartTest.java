/*
 * Starts the program and answers the sound question (splash state -50) with the right soft key for
 * no sound. It then checks that the main menu comes up with music off and reaches its list,
 * screenState 8.
 */
package unnamed;

import static org.junit.Assert.assertFalse;

import harness.Midp;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Midp.class)
public class StartTest {

	@Test
	public void soundOffThenLogoThenMainMenu() throws Exception {
		Midp.start();
		Midp.waitUntil("the sound question", () -> {
			Scene s = MainCanvas.currentScene;
			return s instanceof SplashScreen && ((SplashScreen) s).state == -50;
		});
		Midp.key(-7);
		Midp.waitUntil("the main menu", () -> MainCanvas.currentScene instanceof MainMenuScreen);
		assertFalse(GameConfig.musicOn);
		Midp.waitUntil("the menu list", () -> Midp.<Integer>get(MainCanvas.currentScene, "screenState") == 8);
	}
}
