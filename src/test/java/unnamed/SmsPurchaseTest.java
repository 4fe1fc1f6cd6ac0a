/*
 * Checks the paid-SMS offer that the merchant's script or a shortage of gold can put up.
 * GameConfig.soundOn is read as the flag that the offer is showing. The offer lives on
 * MainCanvas.splashRenderer, whose private product and message fields are read by reflection.
 * SmsBilling answers unpaid unless setPaidForTest(true) was called. So cancelling or an unpaid
 * charge leaves the counts and gold unchanged, while a paid answer records the product and applies
 * it.
 */
package unnamed;

import static org.junit.Assert.*;

import harness.Midp;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Midp.class)
public class SmsPurchaseTest {

	/** Walks into the merchant (npc03 at (2,7)) and reads his line until his script puts up the SMS offer. */
	private static void talkToMerchant() throws Exception {
		// Putting the hero on tile (3,7) and holding left walks him into the merchant at (2,7) and
		// starts his script.
		Play.walkInto(3, 7, -3, () -> GameScreen.sceneState == 1);
		// Up to 10 fire presses, each followed by up to 15 frames, read his lines until the offer
		// flag goes up.
		for (int i = 0; i < 10 && !GameConfig.soundOn; i++) {
			Midp.key(-5);
			for (int f = 0; f < 15 && !GameConfig.soundOn; f++) {
				Midp.frames(1);
			}
		}
		assertTrue("the offer", GameConfig.soundOn);
	}

	private static int product() {
		return Midp.<Integer>get(MainCanvas.splashRenderer, "product");
	}

	/** Key on the offer, then (with a result message up) any key back into the game. */
	private static void answer(int key) throws Exception {
		Midp.key(key);
		// If the offer flag is still set after the key, a result message must be up, and fire
		// closes it.
		if (GameConfig.soundOn) {
			assertNotNull(Midp.get(MainCanvas.splashRenderer, "message"));
			Midp.key(-5);
		}
		assertFalse(GameConfig.soundOn);
		Midp.waitUntil("the walk", () -> GameScreen.sceneState == 0);
	}

	private static void newGame() throws Exception {
		Play.menu();
		Midp.key(-5);
		Play.walking();
		ItemMenu.gold = 500;
	}

	@Test
	public void merchantOfferFreezesTheGameAndCancelOrUnpaidGrantNothing() throws Exception {
		newGame();
		talkToMerchant();
		assertEquals(1, product());
		GameScreen field = (GameScreen) MainCanvas.currentScene;
		// The field's frame counter must not move while the offer is up.
		int frame = field.frameCounter;
		Midp.frames(5);
		assertEquals("game frozen", frame, field.frameCounter);
		File png = File.createTempFile("sms", ".png");
		Midp.screenshot(png.getPath());
		BufferedImage img = ImageIO.read(png);
		png.delete();
		// Every second pixel in both directions must be grey (equal red, green and blue), so the
		// offer page covers the whole screen.
		for (int y = 0; y < img.getHeight(); y += 2) {
			for (int x = 0; x < img.getWidth(); x += 2) {
				int c = img.getRGB(x, y);
				assertTrue("the offer page, not the map", (c >> 16 & 255) == (c >> 8 & 255) && (c >> 8 & 255) == (c & 255));
			}
		}
		answer(-7);
		assertTrue(field.frameCounter > frame);
		talkToMerchant();
		// The left soft key accepts, but billing answers unpaid, so both count tables stay all
		// zero and gold stays 500.
		answer(-6);
		assertArrayEquals(new byte[8], SmsPurchaseScreen.usageCounts);
		assertArrayEquals(new byte[8], SmsPurchaseScreen.purchaseCounts);
		assertEquals(500, ItemMenu.gold);
	}

	@Test
	public void paidDoubleExperienceCountsAndDoubles() throws Exception {
		newGame();
		talkToMerchant();
		// Only from here does a charge answer paid.
		SmsBilling.setPaidForTest(true);
		answer(-5);
		assertEquals(1, SmsPurchaseScreen.usageCounts[1]);
		assertEquals(1, SmsPurchaseScreen.purchaseCounts[1]);
		assertEquals(500, ItemMenu.gold);
		Hero hero = new Hero("/animationFile/hero100", 0);
		int exp = GameScreen.heroes[0].experience;
		// addExp on a new Hero still adds to GameScreen.heroes[0]; with product 1 bought, 8
		// becomes 16.
		hero.addExp(8);
		assertEquals(exp + 16, GameScreen.heroes[0].experience);
	}

	@Test
	public void goldShortOffersTheGoldPackOnlyWhenEnabled() throws Exception {
		Play.menu();
		ItemMenu.gold = 100;
		// With 100 gold, isLevelUnlocked(2000) is false, and while usageCounts[7] is 0 no offer
		// appears.
		assertFalse(GfxUtil.isLevelUnlocked(2000));
		assertFalse("no offer without product 7", GameConfig.soundOn);
		// A nonzero usageCounts[7] turns on the gold-pack offer, which still only comes up when
		// gold falls short.
		SmsPurchaseScreen.usageCounts[7] = 1;
		assertTrue(GfxUtil.isLevelUnlocked(100));
		assertFalse("no offer with gold enough", GameConfig.soundOn);
		assertFalse(GfxUtil.isLevelUnlocked(2000));
		assertTrue(GameConfig.soundOn);
		assertEquals(0, product());
		SmsBilling.setPaidForTest(true);
		Midp.key(-5, -5);
		assertFalse(GameConfig.soundOn);
		// Paid product 0 adds 10000 gold: 100 + 10000 = 10100, and the main menu stays current.
		assertEquals(10100, ItemMenu.gold);
		assertEquals(1, SmsPurchaseScreen.usageCounts[0]);
		assertTrue(MainCanvas.currentScene instanceof MainMenuScreen);
	}
}
