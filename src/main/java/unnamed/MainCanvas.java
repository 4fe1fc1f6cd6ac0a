/*
 * Runs the game. The constructor starts a thread whose loop, about every 80 ms, hands one buffered
 * key to the active handler, updates the current scene and repaints synchronously. Scenes live in
 * static fields, and switchScene routes each change through the loading scene, which releases the
 * old scene and installs the new one. Hiding the canvas pauses the game until a key code of -1
 * arrives. When GameConfig.soundOn is set, keys and drawing go to splashRenderer and scene updates
 * stop.
 */
package unnamed;

import controller.GameMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends Canvas implements Runnable
{

	public static Scene currentScene = null;

	public static Scene nextScene = null;

	public static Scene previousScene = null;

	public static SmsPurchaseScreen splashRenderer = new SmsPurchaseScreen();

	public Scene loadingScene = null;

	private Thread gameThread = null;

	private GameMIDlet midlet = null;

	private boolean paintDone = true;

	/**
	 * Starts true, so key presses are dropped until the loop's first frame clears it; only one key
	 * is held until the loop consumes it.
	 */
	public static boolean keyPending = true;

	public static int lastKeyCode = 0;

	private boolean hidden = false;

	private boolean active = true;

	private int frameDelay = 80;

	private boolean looping = false;

	public long frameTime = 0L;

	public MainCanvas(GameMIDlet midlet)
	{
		setFullScreenMode(true);
		this.midlet = midlet;
		loadingScene = new LoadingScene(this);
		currentScene = new SplashScreen(this);
		currentScene.load();
		gameThread = new Thread(this);
		gameThread.start();
	}

	private static void renderScene(Graphics g)
	{
		g.setFont(GfxUtil.font);
		currentScene.render(g);
	}

	private static void updateScene()
	{
		currentScene.update();
	}

	public final void keyPressed(int key)
	{
		if(!active)
		{
			if(key == -1)
			{
				active = true;

				if(GameConfig.musicOn)
				{
					GameConfig.music.play(-1);
					GameConfig.music.resume();
				}
			}

			// While paused, only key code -1 resumes; the key itself is still queued only when
			// soundOn is set and no key is pending.
			if(!GameConfig.soundOn || keyPending)
			{
				return;
			}
		}
		else if(keyPending)
		{
			return;
		}

		keyPending = true;
		KeyInput.pressKey(key);
		lastKeyCode = key;
	}

	public final void keyReleased(int key)
	{
		if(!hidden)
		{
			KeyInput.releaseKey(key);
			currentScene.onKeyReleased(key);
		}

	}

	public final void switchScene(int sceneId)
	{
		// Reset the loading scene before it becomes current; the old scene stays in previousScene
		// until the loading scene releases it on its third update.
		loadingScene.load();
		previousScene = currentScene;
		currentScene = loadingScene;
		nextScene = createScene(sceneId);
	}

	private Scene createScene(int sceneId)
	{
		switch(sceneId)
		{
			case 1:
				return new SplashScreen(this);
			case 3:
			case 9:
				return new MainMenuScreen(this);
			case 4:
				return new GameScreen(this);
			case 7:
				return new OpeningScene(this);
			case 10:
				return new InventoryScene(this);
			case 11:
				return new WorldMapScreen(this);
			// Unknown ids, such as 2, yield the loading scene itself as the next scene.
			default:
				return loadingScene;
		}
	}

	public final void showNotify()
	{
		hidden = false;
	}

	public final void hideNotify()
	{
		// Repeated hide notifications return early, so the music is stopped once per hide.
		if(hidden)
		{
			return;
		}
		hidden = true;
		active = false;
		KeyInput.keyState = 0;

		if(GameConfig.musicOn)
		{
			GameConfig.music.stop();
		}

	}

	public final void run()
	{
		looping = true;
		long lastFrame = 0L;

		while(looping)
		{
			long currentTimeMillis = System.currentTimeMillis();

			if(!hidden)
			{
				if(paintDone)
				{
					if(keyPending)
					{
						if(GameConfig.soundOn)
						{
							splashRenderer.handleKey(KeyInput.normalizeKey(lastKeyCode));
						}
						else
						{
							currentScene.onKey(KeyInput.normalizeKey(lastKeyCode));
						}

						keyPending = false;
					}

					if(active && !GameConfig.soundOn)
					{
						updateScene();
					}

					repaintScreen();
				}

				// frameTime is only measured while visible; when hidden, the last value keeps
				// setting the sleep.
				frameTime = System.currentTimeMillis() - currentTimeMillis;
			}

			// With the 80 ms delay, a 30 ms frame sleeps 50 ms; frames of 80 ms or more skip
			// sleeping.
			if(frameDelay - frameTime > 0L)
			{
				try
				{
					Thread.sleep(frameDelay - frameTime);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		midlet.notifyDestroyed();
	}

	public final void stopLoop()
	{
		looping = false;
	}

	private void repaintScreen()
	{
		repaint(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		serviceRepaints();
	}

	public final void paint(Graphics g)
	{
		// paintDone stays false while drawing, so the loop skips input, updates and repaints until
		// this paint ends.
		paintDone = false;
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

		if(GameConfig.soundOn)
		{
			splashRenderer.paint(g);
			paintDone = true;
		}
		else
		{
			renderScene(g);

			if(!active)
			{
				// paused overlay shown after the canvas was hidden
				g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				g.setColor(0);
				g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				GfxUtil.drawBeveledBox(g, 3612693, 7222802, 16774789, 10047029, GameConfig.halfWidth - 80, GameConfig.halfHeight - 15, 160, 30);
				g.setFont(GfxUtil.font);
				g.setColor(16774789);
				g.drawString("按方向键上继续", GameConfig.halfWidth, GameConfig.halfHeight - 10, Graphics.HCENTER | Graphics.TOP);
			}

			paintDone = true;
		}

	}

	private void openUrl(String url)
	{
		try
		{
			midlet.platformRequest(url);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public final void openAdLink()
	{
		openUrl("http://go.i139.cn/gcomm1/portal/spchannel.do?url=http://gamepie.i139.cn/wap/s.do?j=3channel");
	}

	/**
	 * Each touch region is forwarded through keyPressed, so the same pause and pending-key rules
	 * apply.
	 */
	public final void pointerPressed(int x, int y)
	{
		// screen corners act as left soft key, right soft key and key '1'
		if(x < 50 && y > GameConfig.screenHeight - 60)
		{
			keyPressed(-6);
		}
		else if(x > GameConfig.screenWidth - 50 && y > GameConfig.screenHeight - 60)
		{
			keyPressed(-7);
		}
		else if(x > GameConfig.screenWidth - 50 && y < 50)
		{
			keyPressed('1');
		}

	}

}
