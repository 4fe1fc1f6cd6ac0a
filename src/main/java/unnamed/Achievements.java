package unnamed;

import javax.microedition.lcdui.Graphics;

// Star chart (key '3' on the field): spends the points in ItemMenu.starPoints.
// Group g belongs to hero kind g (MainMenuScreen.heroes[g]); each group is a chain,
// node k touches nodes k-1 and k+1. Saves store one byte per node, so the sizes are fixed.
public final class Achievements {
    public static ActionSlot[][] slots;
    // stat code per node is k % 8: attack, defense, block, spirit, magicDefense, crit, maxHp, maxMp
    private static final String[] STAT_NAMES = {"\u6b66\u529b", "\u9632\u5fa1", "\u62b5\u6321", "\u7075\u529b", "\u5fa1\u9b54", "\u4f1a\u5fc3", "\u6c14\u8840", "\u4ed9\u6cd5"};
    private static final int[] STAT_AMOUNTS = {5, 5, 100, 5, 5, 100, 50, 20};
    private int group;
    private int node;
    private int tick;

    static {
        // Chain lengths 17, 16 and 16 are part of the save layout, one byte per node, so changing
        // them breaks old saves.
        slots = new ActionSlot[][]{new ActionSlot[17], new ActionSlot[16], new ActionSlot[16]};
        for (int g = 0; g < slots.length; g++) for (int k = 0; k < slots[g].length; k++) slots[g][k] = new ActionSlot(0);
        // Each chain starts with one endpoint lit: group 0's last node, group 1's first and group
        // 2's last. Buying needs a lit neighbour, so each chain grows from that end.
        slots[0][16].active = true;
        slots[1][0].active = true;
        slots[2][15].active = true;
    }

    public final void open() {
        group = 0;
        // The cursor opens on group 0's pre-lit node 16.
        node = 16;
        tick = 0;
    }

    public final void update() {
        tick++;
    }

    // Key codes: -7 right soft key, -6 left soft key, -5 fire, -4 right, -3 left, -2 down, -1 up
    public final void onKey(int key) {
        switch (key) {
            case -1: if (node > 0) node--; break;
            case -2: if (node < slots[group].length - 1) node++; break;
            // Group 0 has one node more than the others, so moving from its node 16 lands on node
            // 15.
            case -3: group = group == 0 ? 2 : group - 1; if (node >= slots[group].length) node = slots[group].length - 1; break;
            case -4: group = group == 2 ? 0 : group + 1; if (node >= slots[group].length) node = slots[group].length - 1; break;
            case -5:
            case -6:
                // A node is bought only with a point left, while unlit, and next to a lit node of
                // the same chain. Nodes lit here therefore stay one unbroken run per chain.
                if (ItemMenu.starPoints > 0 && !slots[group][node].active && ((node > 0 && slots[group][node - 1].active) || (node < slots[group].length - 1 && slots[group][node + 1].active))) {
                    slots[group][node].active = true;
                    ItemMenu.starPoints--;
                    // Node k raises stat k % 8 through addStat code -1 - k % 8. For example, node
                    // 10 gives code -3, block +100. group indexes heroes directly, so group g must
                    // be hero kind g.
                    MainMenuScreen.heroes[group].addStat(-1 - node % 8, STAT_AMOUNTS[node % 8]);
                }
                break;
            // The right soft key leaves the chart.
            case -7: GameScreen.sceneState = 0; break;
            default: break;
        }
    }

    public final void render(Graphics g) {
        GfxUtil.drawButton(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 928556);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        for (int i = 0; i < slots.length; i++) {
            // Columns sit at x = 40, 120 and 200.
            int x = 40 + i * 80;
            g.setColor(16777215);
            g.drawString(GameScreen.heroNames[i], x, 10, Graphics.TOP | Graphics.HCENTER);
            g.setColor(5607817);
            // The line runs from the first node's centre (y 36) to the last node's centre.
            g.drawLine(x, 36, x, 36 + (slots[i].length - 1) * 14);
            for (int k = 0; k < slots[i].length; k++) {
                g.setColor(slots[i][k].active ? 16773120 : 7504511);
                g.fillArc(x - 4, 32 + k * 14, 9, 9, 0, 360);
            }
        }
        // The cursor shows 4 frames out of every 6, so it blinks. Its 14-pixel box is centred on
        // the node, at y 36 + node * 14.
        if (tick % 6 < 4) { g.setColor(16711680); g.drawRect(40 + group * 80 - 7, 29 + node * 14, 14, 14); }
        // Block and crit are kept in hundredths of a percent, so +100 is shown as +1.
        int amount = (node % 8 == 2 || node % 8 == 5) ? STAT_AMOUNTS[node % 8] / 100 : STAT_AMOUNTS[node % 8];
        g.setColor(16777215);
        g.drawString(STAT_NAMES[node % 8] + "+" + amount, 8, GameConfig.screenHeight - 30, Graphics.TOP | Graphics.LEFT);
        g.drawString("\u771f\u6c14:" + ItemMenu.starPoints, GameConfig.screenWidth - 8, GameConfig.screenHeight - 30, Graphics.TOP | Graphics.RIGHT);
        g.drawString("\u8fd4\u56de", GameConfig.screenWidth - 8, GameConfig.screenHeight - 4, Graphics.BOTTOM | Graphics.RIGHT);
    }
}
