/*
 * Holds a public mutable active flag and counter, starting false and zero.
 */
package unnamed;

public final class ActionSlot
{
	public boolean active = false;
	public int count = 0;

	public ActionSlot(int time)
	{}
}
