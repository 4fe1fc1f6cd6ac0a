package unnamed;

// type 1: the bearer skips its turns (FightEffects.hasStunEffect)
public final class StunEffect extends Actor {

	/**
	 * Keeps both base answers: no damage per round, never protective.
	 */
	public StunEffect(int type, int amount, int turns, int subtype, int skillId, int level) {
		super(type, amount, turns, subtype, skillId, level);
	}
}
