package unnamed;

import static org.junit.Assert.*;
import static unnamed.BattlePlay.*;

import harness.Midp;
import java.lang.reflect.Method;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Midp.class)
public class StatusEffectTest {

	/** A random battle against monsters that do not die; the hero takes every hit and survives. */
	static Actor2 battleWithToughMonsters() throws Exception {
		Actor2 h = field();
		// With a large hp and zero defense and block, every hit lands and the hero survives. A
		// drop in hp shows the monsters acted.
		h.hp = h.maxHp = 100000;
		h.defense = h.block = 0;
		touchMonster();
		for (Enemy m : BattleScreen.monsters) {
			m.stats[0] = m.stats[10] = 100000;
		}
		return h;
	}

	static int round() {
		// The round is the low 16 bits.
		return battle().roundAndPhase & 0xffff;
	}

	@Test
	public void stunnedMonstersThenAStunnedHeroSkipTheirTurns() throws Exception {
		Actor2.skillPower[11][10] = 100;
		Actor2 h = battleWithToughMonsters();
		int hp = h.hp, round = round();
		command(4, 1); // rage skill 雷霆万钧 on every monster: stunned for one round
		waitMenu();
		assertEquals(round + 1, round());
		assertEquals("no monster acted", hp, h.hp);
		assertNull(BattleScreen.monsters[0].effects);

		// a monster's stun (skill 15, two rounds) on the hero, as BattleScene's monster special adds it
		Method add = FightEffects.class.getDeclaredMethod("addEffect", Hero.class, int.class, int.class, int.class, int.class);
		add.setAccessible(true);
		add.invoke(battle().battleAnimator, BattleScreen.heroes[0], 1, 2, 15, 0);
		assertTrue(FightEffects.hasStunEffect(BattleScreen.heroes[0]));
		command(1, 0);
		waitMenu();
		// The stun round makes round+1. The hero's skipped round and the round of this command add
		// two more.
		assertEquals("the hero's menu skipped one round", round + 3, round());
		assertTrue("the monsters acted", h.hp < hp);
		assertFalse(FightEffects.hasStunEffect(BattleScreen.heroes[0]));
	}

	@Test
	public void burnTakesHpEachRoundAndAnAttackBuffIsTakenBack() throws Exception {
		Actor2.skillPower[2][10] = 100;
		Actor2 h = battleWithToughMonsters();
		// Burn is 25% of spirit, rounded down. For example, spirit 41 gives 10 hp per round. It is
		// taken from spirit before the buff.
		int burn = h.spirit * 25 / 100, attack = h.attack, spirit = h.spirit;
		command(0, 2); // 烈焰斩 burns every monster for three rounds
		waitMenu();
		Enemy m = BattleScreen.monsters[0];
		int mhp = m.stats[0];
		command(4, 2); // rage skill 战意 at level 1 raises the party's attack and spirit by 5% for one round; it hurts no monster
		Midp.waitUntil("the attack raised", () -> h.attack != attack);
		// Plus 5%, rounded down. For example, attack 50 becomes 52.
		assertEquals(attack + attack * 5 / 100, h.attack);
		assertEquals(spirit + spirit * 5 / 100, h.spirit);
		waitMenu();
		// 战意 hurts no monster, so the monster's hp drops only by one round of burn.
		assertEquals(mhp - burn, m.stats[0]);
		assertEquals(attack, h.attack);
	}
}
