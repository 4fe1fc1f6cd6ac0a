package unnamed;

public final class TreeNode {
		public TreeNode parent = null;
    public TreeNode left = null;
    public TreeNode right = null;
    public TreeNode next = null;

		public boolean marked = false;

		public int[] key = new int[1];
		public int[] count;
		public boolean[] flags;

		public static boolean debug = false;


    public TreeNode(int k) {
        key[0] = k;
				count = new int[1];
				count[0] = 0;
				flags = new boolean[1];
				flags[0] = false;
    }

}
