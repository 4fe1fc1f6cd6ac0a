package unnamed;

// type 4: lowers an enemy's defense and magic defense while present (FightEffects)
public final class DrowsyEffect extends Actor {

	public DrowsyEffect(int type, int amount, int turns, int subtype, int skillId, int level) {
		super(type, amount, turns, subtype, skillId, level);
	}
}
