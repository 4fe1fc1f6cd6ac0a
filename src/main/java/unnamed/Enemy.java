/*
 * An enemy battler built on Panel: it keeps its stats, skills, kind and home position, and records
 * damage numbers in a ten-slot ring that applyDamage fills in turn.
 */
package unnamed;

public final class Enemy extends Panel {

    public int[] stats = new int[11];
    public int[] skills;
    public int kind;
    public int homeX, homeY;
    public int[][] damageLog = new int[10][3];
    public boolean[] logValid = new boolean[10];
    public int pendingDamage;
    public boolean acted;
    public boolean gone;
    private int logIndex;
    private int parity;

    public Enemy(String path, int unused, int kind) {
        super(path, unused);
        this.kind = kind;
    }

    // Log a damage number {value, parity, animation step} round robin; the caller changes the hp
    public void applyDamage(int value) {
        damageLog[logIndex][0] = value;
        damageLog[logIndex][1] = parity;
        damageLog[logIndex][2] = 0;
        logValid[logIndex] = true;
        // Wraps after slot 9, so the eleventh number overwrites the first.
        logIndex = (logIndex + 1) % 10;
        parity = (parity + 1) % 2;
    }
}
