package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shop overlay owned by host. Setting host.shopScreen to null is what closes it.
 */
public final class ShopMenu {

  public GameScreen host;
  public String[] itemNames;     // item name strings
  public Image[] images;         // [0]=row icon, [1]=scroll icon, [2]=banner, [3]=cursor
  public int firstVisible;       // first visible row index (scroll offset)
  public int cursor;             // selected row cursor
  public String message;         // status message (empty = none)

  // ------------------------------------------------------------------
  //  paint — draw the shop overlay
  //  Panel is 176x204, centered on screen; 4 visible item rows at y = 68 + i*25,
  //  cursor image at the selected row, scroll bar on the right.
  //  Message box (drawn if message not empty): 176x26 at halfHeight-15.
  // ------------------------------------------------------------------
  public final void paint(Graphics g) {
    // Centers the 176x204 panel; for example, a 240-wide screen gives offX 32.
    int offX = (GameConfig.screenWidth - 176) / 2;
    int offY = (GameConfig.screenHeight - 204) / 2;

    g.translate(offX, offY);
    GfxUtil.drawButton(g, 7, 10, 162, 197, 3372152);
    // The clip is in translated coordinates, so it starts at the panel corner.
    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    g.drawImage(images[2], 0, 5, 0);
    g.setColor(16767884);
    g.drawString("游戏商城", 88, 12, Graphics.TOP | Graphics.HCENTER);

    for (int row = 0; row < 4; row++) {
      g.drawImage(images[0], 14, 68 + row * 25, 0);
      g.drawImage(images[0], 144, 68 + row * 25, Graphics.TOP | Graphics.RIGHT);
      g.setColor(12832398);
      // itemNames needs at least firstVisible + 4 entries, so at least four items.
      g.drawString(itemNames[firstVisible + row], 28, 68 + row * 25 - 2, Graphics.BOTTOM | Graphics.LEFT);
    }

    g.drawImage(images[3], 10, 68 + cursor * 25 - 15, 0);
    GfxUtil.drawScrollBar(g, 147, 65, itemNames.length, 110, firstVisible, 5, images[1]);
    // Undone before the message box, which uses screen coordinates.
    g.translate(-offX, -offY);

    // Status message box
    if (!message.equals("")) {
      int msgX = (GameConfig.screenWidth - 176) / 2;
      int msgY = GameConfig.halfHeight - 15;
      g.setClip(msgX, msgY, 176, 26);
      g.setColor(7723);
      g.fillRect(msgX, msgY, 176, 26);
      g.setColor(6788237);
      g.fillRect(msgX + 1, msgY + 1, 174, 24);
      g.setColor(14914);
      g.fillRect(msgX + 2, msgY + 2, 172, 22);
      g.setColor(12832398);
      g.drawString(message, GameConfig.halfWidth, msgY + 2, Graphics.TOP | Graphics.HCENTER);
    }
  }

  // ------------------------------------------------------------------
  private void closeShop() {
    host.shopScreen = null;
  }

  // ------------------------------------------------------------------
  //  onKey
  // ------------------------------------------------------------------
  public final void onKey(int keyCode) {
    // Dismiss status message on any key
    if (!message.equals("")) {
      // The dismissing key is consumed and not acted on.
      message = "";
      return;
    }

    if (keyCode == -7) {
      // Close shop
      closeShop();
      GameScreen.sceneState = 0;

    } else if (keyCode == -5 || keyCode == -6) {
      // Confirm selection
      switch (cursor + firstVisible) {
        case 0:
        case 1:
        case 2:
        case 3:
          int idx = cursor + firstVisible;
          int usageCount = SmsPurchaseScreen.usageCounts[idx];
          int limit = SmsPurchaseScreen.directions[idx];
          // Block purchase once the count reached the limit (-1 = no limit)
          if (usageCount >= limit && limit != -1) {
            message = "已购买";
          } else {
            // Initiate purchase for selected item
            MainCanvas.splashRenderer.selectProduct(idx);
          }
          break;
      }

    } else if (keyCode == -1) {
      // Scroll / cursor up
      cursor--;
      // The cursor stays on the top row while the list scrolls up.
      if (cursor < 0) {
        cursor = 0;
        if (firstVisible > 0) {
          firstVisible--;
        }
      }

    } else if (keyCode == -2) {
      // Scroll / cursor down
      cursor++;
      if (cursor > 3) {
        cursor = 3;
        // Scrolling stops once firstVisible + 6 reaches the item count.
        if (firstVisible + 6 < itemNames.length) {
          firstVisible++;
        }
      }
    }
  }
}
