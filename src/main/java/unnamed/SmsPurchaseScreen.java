package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// The SMS purchase page. While GameConfig.soundOn is true MainCanvas sends it the keys and the painting
// and the game stands still. The charge is asked of SmsBilling (see stubs/).
public final class SmsPurchaseScreen {

    // per product: times bought, paid messages, purchase limit (-1 = none)
    public static byte[] usageCounts = new byte[8];
    public static byte[] purchaseCounts = new byte[8];
    public static byte[] directions = {-1, 1, 3, 1, 1, 1, 1, 1};

    // what each product does: 0 ItemMenu.gold, 1 Hero.addExp, 2 and 3 BattleScreen's gold, 2 the heroes' direction
    // (GameScreen load), 7 the gold-short offer in GfxUtil.isLevelUnlocked; 4..6 are read by nothing
    private static final String[] names = {"金钱礼包", "经验加倍", "金钱加成", "金钱翻倍", "未开放", "未开放", "未开放", "金钱补充"};
    private static final String[] texts = {
        "立即获得10000金钱。",
        "战斗获得的经验翻倍。",
        "战斗获得的金钱增加一倍，可购买3次，每次再加一倍。",
        "战斗获得的金钱翻倍。",
        "此商品暂未开放。",
        "此商品暂未开放。",
        "此商品暂未开放。",
        "金钱不足时提示购买金钱礼包。"
    };

    private int product = 0;
    private String message = null;

    public void selectProduct(int product) {
        this.product = product;
        message = null;
        GameConfig.soundOn = true;
    }

    public void handleKey(int key) {
        if (message != null) {
            // any key gives the game back
            GameConfig.soundOn = false;
        } else if (key == -6 || key == -5) {
            if (SmsBilling.charge(product)) {
                usageCounts[product]++;
                purchaseCounts[product]++;
                if (product == 0) {
                    ItemMenu.gold += 10000;
                } else if (product == 2 && usageCounts[2] <= 3) {
                    // 400, 700, 1000 for 1..3, as GameScreen sets them when a save is loaded
                    for (int i = 0; i < MainMenuScreen.heroes.length; i++) {
                        MainMenuScreen.heroes[i].direction = 100 + 300 * usageCounts[2];
                    }
                }
                message = "购买成功";
            } else {
                message = "购买失败";
            }
        } else if (key == -7) {
            GameConfig.soundOn = false;
        }
    }

    public void paint(Graphics g) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setFont(GfxUtil.font);
        g.setColor(0xffffff);
        if (message != null) {
            g.drawString(message, GameConfig.halfWidth, GameConfig.halfHeight, Graphics.HCENTER | Graphics.BOTTOM);
            g.drawString("按任意键返回", GameConfig.halfWidth, GameConfig.halfHeight + 4, Graphics.HCENTER | Graphics.TOP);
            return;
        }
        g.drawString(names[product], GameConfig.halfWidth, 30, Graphics.HCENTER | Graphics.TOP);
        Vector lines = new Vector();
        GfxUtil.wrapTextByWidth(lines, texts[product], GameConfig.screenWidth - 30);
        for (int i = 0; i < lines.size(); i++) {
            g.drawString((String) lines.elementAt(i), 15, 70 + i * GfxUtil.lineHeight, Graphics.LEFT | Graphics.TOP);
        }
        g.drawString("资费：2元，以短信支付", GameConfig.halfWidth, 200, Graphics.HCENTER | Graphics.TOP);
        g.drawString("是否购买？", GameConfig.halfWidth, 230, Graphics.HCENTER | Graphics.TOP);
        g.drawString("确定", 0, GameConfig.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString("返回", GameConfig.screenWidth, GameConfig.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
    }
}
