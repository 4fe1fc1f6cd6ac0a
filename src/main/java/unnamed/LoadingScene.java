/*
 * Shows a progress screen with a random tip while a scene change completes. Each update advances a
 * counter, and the third update releases the previous scene. Later updates retry loading the next
 * scene until its load succeeds, and the render after that makes it current, using the static
 * scene fields held by MainCanvas.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class LoadingScene extends Scene
{

	private boolean transitionDone = false;

	private boolean pendingSwitch = false;

	private String[] tips = new String[]
		{
			"按3号键可加强浮游灵能力", "左右浮游灵可装备专属套装", "完美结局需要探索", "7号键查询当前任务", "战斗中可随时购买药品",
			"浮游灵无需操作自动攻击", "主角技能可以在菜单中升级", "断界之刃可以逆转时空", "左浮游灵为强力单攻",
			"右浮游灵为强力群攻", "支线剧情可能触发完美结局", "地缚灵可获得极品套装", "铸甲族人的秘密值得探索"};
	private Vector lines = new Vector();

	private int progress = 0;

	public LoadingScene(MainCanvas game)
	{
		this.game = game;
	}

	public final void release()
	{
	}

	public final boolean load()
	{
		progress = 0;
		pendingSwitch = false;
		transitionDone = false;
		lines.removeAllElements();
		GfxUtil.wrapTextByWidth(lines, tips[GfxUtil.randomBelow(tips.length)], GameConfig.screenWidth);
		return true;
	}

	public final void onKey(int key)
	{
	}

	public final void onKeyReleased(int key)
	{
	}

	public final void render(Graphics g)
	{
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		g.setColor(0xffffff);
		g.drawLine(0, GameConfig.screenHeight - 30, progress * (GameConfig.screenWidth / 20 + 1), GameConfig.screenHeight - 30);
		g.drawString("加载资源中" + progress * 5 + "%", GameConfig.halfWidth, 20, Graphics.TOP | Graphics.HCENTER);

		// Lines are stacked upward from 33 pixels above the bottom, 21 pixels apart, so the last
		// line sits lowest.
		for(int i = lines.size() - 1; i >= 0; i--)
		{
			g.drawString((String) lines.elementAt(i), GameConfig.halfWidth, GameConfig.screenHeight - 33 - (lines.size() - i - 1) * 21, Graphics.BOTTOM | Graphics.HCENTER);
		}

		// The swap happens after drawing, so the loading frame is shown once more before the new
		// scene takes over.
		if(pendingSwitch)
		{
			pendingSwitch = false;
			transitionDone = false;
			MainCanvas.currentScene = MainCanvas.nextScene;
			MainCanvas.nextScene = null;
		}

	}

	public final void update()
	{
		++progress;

		// On the third update the old scene is released and key state cleared; from the fourth
		// update on, load() of the next scene is called each frame until it returns true.
		if(progress == 3 && !transitionDone)
		{
			transitionDone = true;
			KeyInput.keyState = 0;

			if(MainCanvas.previousScene != null)
			{
				MainCanvas.previousScene.release();
				MainCanvas.previousScene = null;
				System.gc();
			}
		}
		else if(transitionDone && MainCanvas.nextScene != null && MainCanvas.nextScene.load())
		{
			pendingSwitch = true;
		}

	}

}
