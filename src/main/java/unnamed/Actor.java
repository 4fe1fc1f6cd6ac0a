package unnamed;

// a status effect held by a battle sprite (Panel.effects); FightEffects builds, ticks and removes them
public abstract class Actor {

	public int type;                       // 0..4
	public int subtype;                    // 0..6 (icon column, refresh key)
	public int roundsLeft;
	public int duration;                   // rounds in all
	public int skillLevel;
	public int skillId;                    // the skill that cast it
	public int[] statDeltas = new int[6];  // stat deltas it applied
	public boolean resolved;               // its damage already counted this round
	public int amount;                     // strength (damage per round where it deals any)

	public Actor(int type, int amount, int turns, int subtype, int skillId, int level) {
		this.type = type;
		this.amount = amount;
		roundsLeft = turns;
		duration = turns;
		this.subtype = subtype;
		this.skillId = skillId;
		skillLevel = level;
	}

	// hit points lost by the bearer each round, 0 for none
	public int damagePerRound() {
		// The default is no damage. Only the type 0 and type 2 effects override this.
		return 0;
	}

	// true while the effect protects its bearer
	public boolean isProtective() {
		// Only SceneManager overrides this, and only subtype 1 answers true.
		return false;
	}
}
