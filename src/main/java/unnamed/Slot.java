package unnamed;

public final class Slot {

    public boolean dirty;
    public int count;
    public int[] values;
}
