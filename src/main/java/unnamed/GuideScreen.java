/*
 * Shows the help text lines six at a time in a framed panel, while the selected line scrolls
 * sideways through a 115px clip. handleKey moves the cursor and the visible window, or leaves to
 * scene state 0. update advances the sideways scroll once per call after a short delay, and paint
 * draws the window with a scroll bar. Both cursor moves reset the scroll counters, so each newly
 * selected line starts again from its left edge.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GuideScreen
{
    public int selected;

    /**
     * Index of the first visible line, kept so that topIndex + 6 never exceeds lines.length; with
     * 18 lines it ranges from 0 to 12.
     */
    public int topIndex;
	public GameScreen game;

	public int frameCounter;
    /**
     * Sideways pixel offset of the selected line, subtracted from its x in paint.
     */
    public int textScroll;

    private String[] lines = {
			"在主战场时，点击屏幕下方的按钮或按下相应的功能键可以使用对应的道具",
			"主角死亡后，所有已上阵的库伙及对应装备将损失50%后回归",
			"阵法的提升不光能提升伤害，更能增加已上阵库伙的血量(神)及魔法攻击(仙)",
			"库伙死亡后获得-1500%*库伙idx/招募最大idx的仙玉消耗",
			"天赋增幅影响库伙生命*1.5,其余属性*0.8",
			"救援会使受伤的库伙排到队列尾部 招募前的tpl容纳人数增幅=last idx-7",
			"阵法每一阶对全体库伙伤害+50%",
			"阵法同列库伙伤害*1.5 ，同行*1.2",
			"克制系相反",
			"仙玉会在敌我双方交战中每回合获得如下器精华(上丹下仙上仙下魔 克制减少 上魔下丹上丹下仙)",
			"每回合敌方除去命中的总力量值 增幅为器的精华数量/敌方数量也即每个精华掉落期望",
			"克制属性为正 升级增幅生命为0 魔法为队伍平均值/7",
			"区域前五为属性 最左侧为属性系性 其余为相关属性 属性计算 攻击为这三项均值",
			"六个属性相加除以10仙气加1 属性计算 防御为这三项均值",
			"召唤兽为自己的属性均值",
			"每次重生动态创造好友几率+0.5%",
			"战斗失败后回到主战场（还是登陆界面 无伤",
			"死亡的动态好友单位生命不肯见归零 召唤瞬间均恢复",
			};
	public Image images[];
	public String message;

    public GuideScreen() {
		selected = 0;
		topIndex = 0;
		frameCounter = 0;
		textScroll = 0;
		message = "";
    }

    /**
     * Drops the game's shopScreen reference when leaving this screen.
     */
    private void clearShopScreen()
    {
		game.shopScreen = null;
	}

	public final void handleKey(int key) 
	{
		// any key only dismisses a pending message
		if(!message.equals(""))
		{
			message = "";
			return;
		}

		if(key == -7)
		{
			clearShopScreen();
			GameScreen.sceneState = 0;
		} else
		if(key == -1)
		{
			// Resetting both counters restarts the delay and puts the newly selected line back at
			// its left edge.
			textScroll = 0;
			frameCounter = 0;

			selected--;
			if(selected < 0)
			{
				selected = 0;
				if(topIndex > 0)
					topIndex--;
			}
		} else
		if(key == -2)
		{
			textScroll = 0;
			frameCounter = 0;

			selected++;
			// Past the last row the cursor stays on row 5 and the window scrolls down instead,
			// until the last line is in view.
			if(selected > 5)
			{
				selected = 5;
				if(topIndex + 6 < lines.length)
					topIndex++;
			}
		}
	}

	public final void paint(Graphics g)
	{
		g.translate((GameConfig.screenWidth - 176) / 2, (GameConfig.screenHeight - 204) / 2);
		GfxUtil.drawButton(g, 7, 10, 162, 197, 3372152);

		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		g.drawImage(images[2], 0, 5, 0);
		g.setColor(0xffdb8c);
		g.drawString("游戏攻略", 88, 12, Graphics.TOP | Graphics.HCENTER);

		// Line text is clipped to x 28 to 143, so scrolled text does not spill over the row
		// frames.
		g.setClip(28, 0, 115, GameConfig.screenHeight);
		for(int i = 0; i < 6; i++)
		{
			g.drawImage(images[0], 14, 68 + i * 25, 0);
			g.drawImage(images[0], 144, 68 + i * 25, Graphics.TOP | Graphics.RIGHT);
			g.setColor(0xc3ce8e);
			// the selected line scrolls horizontally
			if(i == selected)
				g.drawString(lines[topIndex + i], 28 - textScroll, 68 + i * 25 - 2, Graphics.BOTTOM | Graphics.LEFT);
			else
				g.drawString(lines[topIndex + i], 28, 68 + i * 25 - 2, Graphics.BOTTOM | Graphics.LEFT);
		}
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		g.drawImage(images[3], 10, 68 + selected * 25 - 15, 0);
		GfxUtil.drawScrollBar(g, 147, 65, lines.length, 110, topIndex, 5, images[1]);
		
		if(!message.equals(""))
		{
			g.setClip(GameConfig.halfWidth - 78, GameConfig.halfHeight - 20, 156, 30);

			g.setColor(0xefeeee);
			g.drawString(message, GameConfig.halfWidth, GameConfig.halfHeight - 15, Graphics.TOP | Graphics.HCENTER);
		}
		g.translate(-(GameConfig.screenWidth - 176) / 2, -(GameConfig.screenHeight - 204) / 2);
	}

	public final void update()
	{
		// wait a few frames before the selected line starts scrolling
		if(frameCounter < 10)
		{
			frameCounter++;
			return;
		}
		
		// The offset grows by 1 per call until the whole string has passed the left edge, then
		// jumps to -115, which puts the text's x at 143 so it re-enters from the clip's right
		// edge.
		if(textScroll < GfxUtil.font.stringWidth(lines[selected + topIndex]))
			textScroll++;
		else
			textScroll = -115;
	}

}
