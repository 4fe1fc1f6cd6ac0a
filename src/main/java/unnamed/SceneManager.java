package unnamed;

// type 3: a helpful effect cast by a hero. Subtype 0 raises attack and spirit by 5% a skill level (FightEffects),
// subtype 6 cleanses, subtype 1 protects the bearer from damage over time and new statuses
public final class SceneManager extends Actor {

	public SceneManager(int type, int amount, int turns, int subtype, int skillId, int level) {
		super(type, amount, turns, subtype, skillId, level);
	}

	public boolean isProtective() {
		// Only subtype 1 protects; attack-up and cleanse return false.
		return subtype == 1;
	}
}
