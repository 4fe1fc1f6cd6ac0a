package unnamed;

/**
 * Tree node with parent, left, right and prev links, carrying one action code along with a
 * one-element count and done flag.
 */
public final class TreeNode {
		public TreeNode parent = null;
    public TreeNode left = null;
    public TreeNode right = null;
    public TreeNode prev = null;

		public boolean marked = false;

		public int[] actions = new int[1];
		public int[] count;
		public boolean[] done;

		/**
		 * Static, so a single flag is shared by every node.
		 */
		public static boolean queueAdvanced = false;


    /**
     * Both count and done are one-element arrays to match the single stored action, starting at 0
     * and false.
     */
    public TreeNode(int action) {
        actions[0] = action;
				count = new int[1];
				count[0] = 0;
				done = new boolean[1];
				done[0] = false;
    }

}
