package unnamed;

// type 0: a harmful effect that takes its amount every round (cleansable)
public final class BuffEffect extends Actor {

	public BuffEffect(int type, int amount, int turns, int subtype, int skillId, int level) {
		super(type, amount, turns, subtype, skillId, level);
	}

	/**
	 * Returns amount as it stands each time it is asked.
	 */
	public int damagePerRound() {
		return amount;
	}
}
