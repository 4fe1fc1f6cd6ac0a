package unnamed;

// type 2: damage over time, the amount every round
public final class DamageOverTimeEffect extends Actor {

	public DamageOverTimeEffect(int type, int amount, int turns, int subtype, int skillId, int level) {
		super(type, amount, turns, subtype, skillId, level);
	}

	/**
	 * Returns amount as it stands each time it is asked.
	 */
	public int damagePerRound() {
		return amount;
	}
}
