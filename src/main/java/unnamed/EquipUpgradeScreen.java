/*
 * Runs the equipment upgrade menu for the first hero: a list of six equipped items, each with an
 * upgrade-status icon, and a preview page that compares the current item with the next item id.
 * open loads the artwork and sets the starting mode, and it must run before paint, which draws
 * from those images. handleKey switches between mode 0 (list) and mode 1 (preview). Entering the
 * preview runs loadPreview, which fills the colors, labels and deltas arrays; paint shows them,
 * and a confirmed upgrade adds them to the hero's stats. A non-empty message overlays the panel
 * and swallows the next key, and reset drops the list state and images before control returns to
 * scene state 0.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EquipUpgradeScreen 
{

    /**
     * Null until open, which fills indices 0 to 4 of a ten-slot array; paint reads 0, 2, 3 and 4,
     * so open must come before any paint, and reset clears every slot.
     */
    public Image images[];

    /**
     * Empty means no overlay; any other text is drawn as a centered box, and the next key only
     * clears it.
     */
    public String message;

	public Vector items = new Vector();

	public int scroll;
    
	/**
	 * Indices 0 and 1 hold the palette colors of the current and next item names; loadPreview
	 * fills 2 to 7 for each slot.
	 */
	public int[] colors = new int[8];
    /**
     * Per-stat gains from the current item to the next, added in handleKey in this order: attack,
     * defense, block, spirit, magicDefense, crit, maxHp, maxMp.
     */
    public int[] deltas = new int[8];
    /**
     * Indices 0 and 1 are the current and next item names; 2 to 7 are old/new value pairs for up
     * to three rows, and paint skips a pair whose first entry is null.
     */
    public String[] labels = new String[8];
    
	/**
	 * 0 shows the equipment list, 1 the upgrade preview for the slot at selected + scroll.
	 */
	public int mode;
	/**
	 * Cursor row within the six visible rows, 0 to 5; the equipment slot is selected + scroll.
	 */
	public int selected;
    
    public EquipUpgradeScreen()
    {
        scroll = 0;
		selected = 0;
		mode = 0;
		message = "";
		images = null;
    }

    /**
     * Loads the five images that paint uses and sets the starting mode from state.
     */
    public final void open(int state)
    {

		images = new Image[10];
		images[0] = GfxUtil.loadImage("/gamemenu/23.png");
		images[1] = GfxUtil.loadImage("/gamemenu/38.png");
		images[2] = GfxUtil.loadImage("/gamemenu/35.png");
		images[3] = GfxUtil.loadImage("/gamemenu/34.png");
		images[4] = GfxUtil.loadImage("/gamemenu/24.png");
		mode = state;
    }

    /**
     * Returns the cursor and scroll to the top, clears the message and item list, and nulls all
     * images, so open must be called again before the next paint.
     */
    public final void reset()
    {
		selected = 0;
		scroll = 0;
		message = "";
		items.removeAllElements();
		for(int i = 0; i < images.length; i++)
			images[i] = null;
	}

    public final void handleKey(int key) 
    {
		// any key only dismisses a pending message
		if(!message.equals(""))
		{
			message = "";
			return;
		}
		
		switch(mode)
		{

		// List mode: key -7 leaves, -5 or -6 try to open the preview, and -1 and -2 move the
		// cursor.
		case 0:
			if(key != -7)
			{
				if(key == -5 || key == -6)
				{
					int status;
	
					// Status comes from upgradeStatus on the item id in this slot; 0 opens the
					// preview for the next id, while 1 or 2 sets a message and stays on the list.
					status = upgradeStatus(GameScreen.heroes[0].equipment[selected + scroll]);
					if(status == 0)
					{
						mode = 1;
						// loadPreview reads selected + scroll, which is unchanged here, so its
						// slot argument and the current item it looks up refer to the same
						// equipment entry.
						loadPreview(selected + scroll, GameScreen.heroes[0].equipment[selected + scroll] + 1);
					} else
					{
						// Status 2 (an id ending in 9) picks the first text, and status 1 (level
						// too low) picks the second.
						message = status != 1 ? "已满级" : "无法升级";
						return;
					}
					break;
				}
				if(key == -1)
				{
					// Moving up past row 0 keeps the cursor at 0 and scrolls the list up by one
					// while scroll is positive.
					selected--;
					if(selected < 0)
					{
						selected = 0;
						if(scroll > 0)
							scroll--;
					}
		
				}else
					if(key == -2)
					{
						selected++;
		
						// The cursor stops at the last visible row, 5; this branch never changes
						// scroll.
						if(selected > 5)
						{
							selected = 5;
							return;
						}
					}
			}
			else
			{
				// reset runs before the scene switch, so the images and list state are dropped on
				// exit.
				reset();
				GameScreen.sceneState = 0;
			}
			break;

		// Preview mode: -7 returns to the list without changes, and -5 or -6 buy the upgrade.
		case 1:
			if(key == -7)
			{
				mode = 0;
			} else
				if(key == -5 || key == -6)
				{
					// The cost is column 1 of the next item's stats row, the row one id above the
					// item now in the slot.
					if(ItemMenu.gold >= GameScreen.itemStats[GameScreen.heroes[0].equipment[scroll + selected] + 1][1])
					{
						
						// loadPreview set the deltas for this slot and left the others at zero, so
						// adding all eight changes only the stats this slot affects.
						GameScreen.heroes[0].attack += deltas[0];
						GameScreen.heroes[0].defense += deltas[1];
						GameScreen.heroes[0].block += deltas[2];
						GameScreen.heroes[0].spirit += deltas[3];
						GameScreen.heroes[0].magicDefense += deltas[4];
						GameScreen.heroes[0].crit += deltas[5];
						GameScreen.heroes[0].maxHp += deltas[6];
						GameScreen.heroes[0].maxMp += deltas[7];

						// Current HP and MP are lowered to the new maximums when they now exceed
						// them.
						if(GameScreen.heroes[0].maxHp < GameScreen.heroes[0].hp)
							GameScreen.heroes[0].hp = GameScreen.heroes[0].maxHp;
						if(GameScreen.heroes[0].maxMp < GameScreen.heroes[0].mp)
							{
								GameScreen.heroes[0].mp = GameScreen.heroes[0].maxMp;
								
							}
						mode = 0;
						// The cost is read again before the slot's id is incremented on the next
						// line; for example, a slot holding id 12 is charged row 13's price and
						// then becomes 13. Swapping the two lines would charge the price of row
						// 14.
						ItemMenu.gold -= GameScreen.itemStats[GameScreen.heroes[0].equipment[scroll + selected] + 1][1];
						GameScreen.heroes[0].equipment[scroll + selected]++;
					} else
					{
						message =  "金钱不足";
						return;
					}
				}
			break;
		}
	}

    public final void paint(Graphics g)
    {

		// Centers a 176 by 204 panel: on a 240 by 320 screen the origin moves by (32, 58), and the
		// translate after the switch undoes it.
		g.translate((GameConfig.screenWidth - 176) / 2, (GameConfig.screenHeight - 204) / 2);
		GfxUtil.drawButton(g, 7, 10, 162, 197, 275010);
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		g.drawImage(images[2], 0, 5, 0);
		g.setColor(0xffdb8c);
		g.drawString("装备升级", 88, 12, Graphics.TOP | Graphics.HCENTER);
		
		switch(mode)
		{
		default:
			break;

		case 0:
			for(int i = 0; i < 6; i++)
			{
					g.drawImage(images[0], 88, 68 + i * 25, Graphics.TOP | Graphics.HCENTER);
		            // The name color is the palette entry indexed by column 6 of the item's stats
		            // row.
		            g.setColor(ItemMenu.palette[GameScreen.itemStats[GameScreen.heroes[0].equipment[i + scroll]][6]]);
					g.drawString(GameScreen.itemTexts[GameScreen.heroes[0].equipment[i + scroll]][0],
							70, 68 + i * 25 - 2, Graphics.BOTTOM | Graphics.LEFT);
					
	            // status icon strip: one 20px row per upgrade status
	            g.setClip(25, 48 + i * 25, 100, 20);
	        	// The strip image is shifted up by status * 20 inside the 20px clip, so status 0
	        	// shows its top band and status 2 shows the band 40px down.
	        	g.drawImage(images[4], 25, 48 + i * 25 - upgradeStatus(GameScreen.heroes[0].equipment[i + scroll]) * 20, 0);
	        	g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			}
			g.drawImage(images[3], 10, 68 + selected * 25 - 15, 0);
			break;

		case 1:
			g.setColor(colors[0]);
			// The names sit on either side of a centered arrow: the current name is right-aligned
			// half a CJK glyph left of x 88, and the next name is left-aligned half a glyph right
			// of it.
			g.drawString(labels[0], 88 - (GfxUtil.cjkCharWidth / 2), 48, Graphics.TOP | Graphics.RIGHT);
			g.setColor(65280);
			g.drawString("→", 88, 48, Graphics.TOP | Graphics.HCENTER);
			g.setColor(colors[1]);
			g.drawString(labels[1], 88 +(GfxUtil.cjkCharWidth / 2), 48, 0);
			// Rows use the pairs (2,3), (4,5) and (6,7) at y 68, 88 and 108; slot 4 leaves the
			// last pair null, so only two rows show.
			for(int i = 2; i < 8; i+=2)
			{
				if(labels[i] == null)
					continue;
				g.setColor(0xffffff);
				g.drawString(labels[i], 88 - (GfxUtil.cjkCharWidth / 2), 48 + (i / 2) * 20, Graphics.TOP | Graphics.RIGHT);
				g.setColor(65280);
				g.drawString("→", 88, 48 + (i / 2) * 20, Graphics.TOP | Graphics.HCENTER);
				g.setColor(0xffffff);
				g.drawString(labels[i + 1], 88 + (GfxUtil.cjkCharWidth / 2), 48 + (i / 2) * 20, 0);
			}

			// The price shown is the same next-item cost that handleKey checks against gold.
			g.drawString("升级需要" + GameScreen.itemStats[GameScreen.heroes[0].equipment[scroll + selected] + 1][1], 88, 138, Graphics.TOP | Graphics.HCENTER);
		}

		// The centering is undone first so the message box below is placed in screen coordinates.
		g.translate(-(GameConfig.screenWidth - 176) / 2, -(GameConfig.screenHeight - 204) / 2);

		if(!message.equals(""))
		{
			g.setClip((GameConfig.screenWidth - 176) / 2, GameConfig.halfHeight - 15, 176, 26);
			g.setColor(7723);
			// Three nested fills, each inset by 1px, draw a two-layer border around the message
			// band.
			g.fillRect((GameConfig.screenWidth - 176) / 2, GameConfig.halfHeight - 15, 176, 26);
			g.setColor(6788237);
			g.fillRect((GameConfig.screenWidth - 176) / 2 + 1, GameConfig.halfHeight - 15 + 1, 174, 24);
			g.setColor(14914);
			g.fillRect((GameConfig.screenWidth - 176) / 2 + 2, GameConfig.halfHeight - 15 + 2, 172, 22);

			g.setColor(0xc3ce8e);
			g.drawString(message, GameConfig.halfWidth, GameConfig.halfHeight - 15 + 2, Graphics.TOP | Graphics.HCENTER);
		}
    }

    // 0 = can upgrade, 1 = level requirement not met, 2 = already at max level
    private static int upgradeStatus(int id)
    {
		// Ids ending in 9 count as the top level; for example, 29 returns 2 without reading the
		// next row.
		if(id % 10 == 9)
			return 2;
    	// Column 5 of the next id's row is compared with the hero's level; a requirement of 12 at
    	// level 11 returns 1.
    	if(GameScreen.itemStats[id + 1][5] > GameScreen.heroes[0].level)
			return 1;
    	return 0;
    }

	/**
	 * Fills the preview arrays for slot, where nextItemId is the current id + 1. The current item
	 * is read through selected + scroll, which equals slot in the only call, and each slot case
	 * maps stats columns 2 to 4 to different hero stats.
	 */
	private void loadPreview(int slot, int nextItemId)
    {
    	colors[0] = ItemMenu.palette[GameScreen.itemStats[GameScreen.heroes[0].equipment[selected + scroll]][6]];
    	colors[1] = ItemMenu.palette[GameScreen.itemStats[GameScreen.heroes[0].equipment[selected + scroll] + 1][6]];
    	labels[0] = GameScreen.itemTexts[GameScreen.heroes[0].equipment[selected + scroll]][0];
    	labels[1] = GameScreen.itemTexts[GameScreen.heroes[0].equipment[selected + scroll] + 1][0];
		// All deltas are zeroed first, because each case sets only the stats its slot affects
		// while handleKey adds all eight.
		deltas[0] = 0;
		deltas[1] = 0;
		deltas[2] = 0;
		deltas[3] = 0;
		deltas[4] = 0;
		deltas[5] = 0;
		deltas[6] = 0;
		deltas[7] = 0;
    	switch(slot)
    	{
    	case 0:
		    
			// Slot 0: column 2 feeds attack, column 3 spirit and column 4 crit.
			deltas[0] = GameScreen.itemStats[nextItemId][2] - GameScreen.itemStats[GameScreen.heroes[0].equipment[slot]][2];
			deltas[3] = GameScreen.itemStats[nextItemId][3] - GameScreen.itemStats[GameScreen.heroes[0].equipment[slot]][3];
			deltas[5] = GameScreen.itemStats[nextItemId][4] - GameScreen.itemStats[GameScreen.heroes[0].equipment[slot]][4];

    		// nextItemId - 1 is the current item, so each row shows its old value beside the new
    		// one.
    		labels[2] = "武力:" + GameScreen.itemStats[nextItemId - 1][2];
    		labels[3] = "" + GameScreen.itemStats[nextItemId][2];
    		labels[4] = "灵力:" + GameScreen.itemStats[nextItemId - 1][3];
    		labels[5] = "" + GameScreen.itemStats[nextItemId][3];
    		// Crit values are displayed divided by 100 with integer division, so 250 shows as 2,
    		// while the delta keeps the raw difference.
    		labels[6] = "会心:" + GameScreen.itemStats[nextItemId - 1][4] / 100;
    		labels[7] = "" + GameScreen.itemStats[nextItemId][4] / 100;

    		colors[2] = ItemMenu.palette[0];
    		colors[3] = ItemMenu.palette[0];
    		colors[4] = ItemMenu.palette[3];
    		colors[5] = ItemMenu.palette[3];
    		colors[6] = ItemMenu.palette[5];
			colors[7] = ItemMenu.palette[5];
			
    		break;
    	case 1:
			// Slot 1: column 2 feeds defense, column 4 maxHp and column 3 magicDefense.
			deltas[1] = GameScreen.itemStats[nextItemId][2] - GameScreen.itemStats[GameScreen.heroes[0].equipment[slot]][2];
			deltas[6] = GameScreen.itemStats[nextItemId][4] - GameScreen.itemStats[GameScreen.heroes[0].equipment[slot]][4];
			deltas[4] = GameScreen.itemStats[nextItemId][3] - GameScreen.itemStats[GameScreen.heroes[0].equipment[slot]][3];
			
    		labels[2] = "防御:" + GameScreen.itemStats[nextItemId - 1][2];
    		labels[3] = "" + GameScreen.itemStats[nextItemId][2];
    		labels[4] = "气血:" + GameScreen.itemStats[nextItemId - 1][4];
    		labels[5] = "" + GameScreen.itemStats[nextItemId][4];
    		labels[6] = "御魔:" + GameScreen.itemStats[nextItemId - 1][3];
    		labels[7] = "" + GameScreen.itemStats[nextItemId][3];

    		colors[2] = ItemMenu.palette[1];
    		colors[3] = ItemMenu.palette[1];
    		colors[4] = ItemMenu.palette[6];
    		colors[5] = ItemMenu.palette[6];
    		colors[6] = ItemMenu.palette[4];
			colors[7] = ItemMenu.palette[4];
			
    		break;
    	case 2:
			// Slots 2 and 3 use the same mapping: column 2 maxHp, column 4 maxMp and column 3
			// magicDefense.
			deltas[6] = GameScreen.itemStats[nextItemId][2] - GameScreen.itemStats[GameScreen.heroes[0].equipment[slot]][2];
			deltas[7] = GameScreen.itemStats[nextItemId][4] - GameScreen.itemStats[GameScreen.heroes[0].equipment[slot]][4];
			deltas[4] = GameScreen.itemStats[nextItemId][3] - GameScreen.itemStats[GameScreen.heroes[0].equipment[slot]][3];

    		labels[2] = "气血:" + GameScreen.itemStats[nextItemId - 1][2];
    		labels[3] = "" + GameScreen.itemStats[nextItemId][2];
    		labels[4] = "仙法:" + GameScreen.itemStats[nextItemId - 1][4];
    		labels[5] = "" + GameScreen.itemStats[nextItemId][4];
    		labels[6] = "御魔:" + GameScreen.itemStats[nextItemId - 1][3];
    		labels[7] = "" + GameScreen.itemStats[nextItemId][3];

    		colors[2] = ItemMenu.palette[6];
    		colors[3] = ItemMenu.palette[6];
    		colors[4] = ItemMenu.palette[7];
    		colors[5] = ItemMenu.palette[7];
    		colors[6] = ItemMenu.palette[4];
    		colors[7] = ItemMenu.palette[4];
			
    		break;
    	case 3:
			deltas[6] = GameScreen.itemStats[nextItemId][2] - GameScreen.itemStats[GameScreen.heroes[0].equipment[slot]][2];
			deltas[7] = GameScreen.itemStats[nextItemId][4] - GameScreen.itemStats[GameScreen.heroes[0].equipment[slot]][4];
			deltas[4] = GameScreen.itemStats[nextItemId][3] - GameScreen.itemStats[GameScreen.heroes[0].equipment[slot]][3];

    		labels[2] = "气血:" + GameScreen.itemStats[nextItemId - 1][2];
    		labels[3] = "" + GameScreen.itemStats[nextItemId][2];
    		labels[4] = "仙法:" + GameScreen.itemStats[nextItemId - 1][4];
    		labels[5] = "" + GameScreen.itemStats[nextItemId][4];
    		labels[6] = "御魔:" + GameScreen.itemStats[nextItemId - 1][3];
    		labels[7] = "" + GameScreen.itemStats[nextItemId][3];

    		colors[2] = ItemMenu.palette[6];
    		colors[3] = ItemMenu.palette[6];
    		colors[4] = ItemMenu.palette[7];
    		colors[5] = ItemMenu.palette[7];
    		colors[6] = ItemMenu.palette[4];
    		colors[7] = ItemMenu.palette[4];
			
    		break;
    	case 4:
			// Slot 4 uses only column 2 (maxHp) and column 3 (maxMp), and labels 6 and 7 are
			// nulled so paint draws just two rows.
			deltas[6] = GameScreen.itemStats[nextItemId][2] - GameScreen.itemStats[GameScreen.heroes[0].equipment[slot]][2];
			deltas[7] = GameScreen.itemStats[nextItemId][3] - GameScreen.itemStats[GameScreen.heroes[0].equipment[slot]][3];

    		labels[2] = "气血:" + GameScreen.itemStats[nextItemId - 1][2];
    		labels[3] = "" + GameScreen.itemStats[nextItemId][2];
    		labels[4] = "仙法:" + GameScreen.itemStats[nextItemId - 1][3];
    		labels[5] = "" + GameScreen.itemStats[nextItemId][3];
    		labels[6] = null;
    		labels[7] = null;

    		colors[2] = ItemMenu.palette[6];
    		colors[3] = ItemMenu.palette[6];
    		colors[4] = ItemMenu.palette[7];
    		colors[5] = ItemMenu.palette[7];
    		colors[6] = ItemMenu.palette[4];
    		colors[7] = ItemMenu.palette[4];
    		break;
    	case 5:
			// Slot 5: column 2 feeds attack, column 4 crit and column 3 spirit, with crit shown in
			// the second row.
			deltas[0] = GameScreen.itemStats[nextItemId][2] - GameScreen.itemStats[GameScreen.heroes[0].equipment[slot]][2];
			deltas[5] = GameScreen.itemStats[nextItemId][4] - GameScreen.itemStats[GameScreen.heroes[0].equipment[slot]][4];
			deltas[3] = GameScreen.itemStats[nextItemId][3] - GameScreen.itemStats[GameScreen.heroes[0].equipment[slot]][3];

    		labels[2] = "武力:" + GameScreen.itemStats[nextItemId - 1][2];
    		labels[3] = "" + GameScreen.itemStats[nextItemId][2];
    		labels[4] = "会心:" + GameScreen.itemStats[nextItemId - 1][4] / 100;
    		labels[5] = "" + GameScreen.itemStats[nextItemId][4] / 100;
    		labels[6] = "灵力:" + GameScreen.itemStats[nextItemId - 1][3];
    		labels[7] = "" + GameScreen.itemStats[nextItemId][3];

    		colors[2] = ItemMenu.palette[0];
    		colors[3] = ItemMenu.palette[0];
    		colors[4] = ItemMenu.palette[5];
    		colors[5] = ItemMenu.palette[5];
    		colors[6] = ItemMenu.palette[3];
    		colors[7] = ItemMenu.palette[3];
    		break;
    	}
    }

}
