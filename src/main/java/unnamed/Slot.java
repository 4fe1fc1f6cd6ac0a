package unnamed;

public final class Slot {

    /**
     * A new Slot starts with done false, opcode 0 and values null.
     */
    public boolean done;
    public int opcode;
    public int[] values;
}
