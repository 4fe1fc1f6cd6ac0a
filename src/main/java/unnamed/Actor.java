package unnamed;

// a status effect held by a battle sprite (Panel.effects); FightEffects builds, ticks and removes them
public abstract class Actor {

	public int x;                          // effect type 0..4
	public int hitPoints;                  // subtype 0..6 (icon column, refresh key)
	public int startFrame;                 // rounds left
	public int frame;                      // full duration
	public int speed;                      // skill level
	public int command;                    // skill id that cast it
	public int[] stateTimers = new int[6]; // stat deltas it applied
	public boolean dead;                   // already resolved this round
	public int amount;                     // strength (damage per round where it deals any)

	public Actor(int type, int amount, int turns, int subtype, int skillId, int level) {
		x = type;
		this.amount = amount;
		startFrame = turns;
		frame = turns;
		hitPoints = subtype;
		command = skillId;
		speed = level;
	}

	// hit points lost by the bearer each round, 0 for none
	public int nextAction() {
		return 0;
	}

	// true while the effect protects its bearer
	public boolean isActive() {
		return false;
	}
}
