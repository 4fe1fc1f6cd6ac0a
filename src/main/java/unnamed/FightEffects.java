/*
 * Keeps a list of status effects for each combatant in a fight. It builds effect objects from the
 * skill and effect tables, then appends, refreshes or removes them. Hero and enemy stats stay in
 * step because each effect saves its stat change in statDeltas, so the change can be taken back
 * later. Each round, tickEffects counts effects down and drops expired ones. Then
 * startEnemyEffectDamage and startHeroEffectDamage walk the lists with cursors held on the battle
 * object and queue one damage animation per group. The update methods advance
 * BattleScene.skillAnim, apply damage or new effects at set animation steps and complete the
 * action slot, while the draw methods paint the animation and the status icons.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// manages the status effects of heroes and enemies during a fight
public final class FightEffects
{
	
	// array for effect buffer images
	public static Image[] effectIcons = new Image[5];
	
	/**
	 * Battle state shared with the rest of the fight: heroIndex, monsterIndex, effectIndex,
	 * effectId, targetIndex, skillLevel and paused are read and written here across calls.
	 */
	public BattleScreen battle = null;

	public FightEffects(BattleScreen battle)
	{
		this.battle = battle;
		for( int i = 0; i < effectIcons.length; i++ ){
			// Fills the shared static icon array with one image per effect type 0 to 4, and
			// reloads it each time an instance is built. The draw methods read each image as a row
			// of 15-pixel cells indexed by subtype.
			effectIcons[i] = GfxUtil.loadImage("/animationFile/fight/buffer" + i + ".png");
		}
		

	}

	/**
	 * Builds an effect for an enemy target. Each case scales with the spirit of the hero at
	 * battle.heroIndex times column 6 of the skill's effect row, as a percentage, and takes its
	 * third argument from column 2. Example: spirit 40 and a column 6 of 150 give 40*150/100 = 60.
	 * A type outside 0 to 4 returns null.
	 */
	private Actor createEnemyEffect(final int type, final int subtype, final int skillId, final int level)
	{
		Actor anEffect = null;

		switch( type )
		{
			case 0:
				anEffect = new BuffEffect(type, (GameScreen.heroes[BattleScreen.heroes[battle.heroIndex].typeIndex].spirit*Actor2.effectTable[Actor2.skillTable[skillId][0]][6])/100, Actor2.effectTable[Actor2.skillTable[skillId][0]][2], subtype, skillId, level);
				break;
			case 1:
				// Skill 11 replaces the column-2 value with level + 1, so level 2 gives 3.
				if(BattleScene.skillId == 11)
					anEffect = new StunEffect(type, (GameScreen.heroes[BattleScreen.heroes[battle.heroIndex].typeIndex].spirit*Actor2.effectTable[Actor2.skillTable[skillId][0]][6])/100, level + 1, subtype, skillId, level);		
				else
					anEffect = new StunEffect(type, (GameScreen.heroes[BattleScreen.heroes[battle.heroIndex].typeIndex].spirit*Actor2.effectTable[Actor2.skillTable[skillId][0]][6])/100, Actor2.effectTable[Actor2.skillTable[skillId][0]][2], subtype, skillId, level);		
				break;
			case 2:
				anEffect = new DamageOverTimeEffect(type, (GameScreen.heroes[BattleScreen.heroes[battle.heroIndex].typeIndex].spirit*Actor2.effectTable[Actor2.skillTable[skillId][0]][6])/100, Actor2.effectTable[Actor2.skillTable[skillId][0]][2], subtype, skillId, level);
				break;
			case 3:
				anEffect = new SceneManager(type, (GameScreen.heroes[BattleScreen.heroes[battle.heroIndex].typeIndex].spirit*Actor2.effectTable[Actor2.skillTable[skillId][0]][6])/100, Actor2.effectTable[Actor2.skillTable[skillId][0]][2], subtype, skillId, level);
				break;
			case 4:
				anEffect = new DrowsyEffect(type, (GameScreen.heroes[BattleScreen.heroes[battle.heroIndex].typeIndex].spirit*Actor2.effectTable[Actor2.skillTable[skillId][0]][6])/100, Actor2.effectTable[Actor2.skillTable[skillId][0]][2], subtype, skillId, level);
				break;
		}
			
		return anEffect;
	}

	
	/**
	 * Builds an effect for a hero target, scaled by stats[5] of the monster at
	 * BattleScene.casterIndex. Type 0 uses 100 + level*50 percent instead of column 6, so at level
	 * 2 (200%) a stats[5] of 30 yields 60. Type 3 uses the current hero's spirit and passes level
	 * + 1 as its third argument. Any other type returns null.
	 */
	private Actor createHeroEffect(final int type, final int subtype, final int skillId, final int level)
	{
		Actor anEffect = null;

		switch( type )
		{
			case 0:
				anEffect = new BuffEffect(type, (BattleScreen.monsters[BattleScene.casterIndex].stats[5]*(100 + level*50))/100, Actor2.effectTable[Actor2.skillTable[skillId][0]][2], subtype, skillId, level);
				break;
			case 1:
				anEffect = new StunEffect(type, (BattleScreen.monsters[BattleScene.casterIndex].stats[5]*Actor2.effectTable[Actor2.skillTable[skillId][0]][6])/100, Actor2.effectTable[Actor2.skillTable[skillId][0]][2], subtype, skillId, level);		
				break;
			case 2:
				anEffect = new DamageOverTimeEffect(type, (BattleScreen.monsters[BattleScene.casterIndex].stats[5]*Actor2.effectTable[Actor2.skillTable[skillId][0]][6])/100, Actor2.effectTable[Actor2.skillTable[skillId][0]][2], subtype, skillId, level);
				break;
			case 3:
				anEffect = new SceneManager(type, (GameScreen.heroes[BattleScreen.heroes[battle.heroIndex].typeIndex].spirit*Actor2.effectTable[Actor2.skillTable[skillId][0]][6])/100, level+1, subtype, skillId, level);
				break;
			case 4:
				anEffect = new DrowsyEffect(type, (BattleScreen.monsters[BattleScene.casterIndex].stats[5]*Actor2.effectTable[Actor2.skillTable[skillId][0]][6])/100, Actor2.effectTable[Actor2.skillTable[skillId][0]][2], subtype, skillId, level);
				break;
		}
			
		return anEffect;
	}
	
	// adds an effect to a hero - an existing effect of type 3 with the
	// same subtype gets its duration refreshed, else the new effect
	// is appended to the list.

	private void addEffect(final Hero hero, final int type, final int subtype, final int skillId, final int level)
	{

		// The effect is built even when it only ends up refreshing an existing entry, in which
		// case it is dropped.
		Actor newEffect = createHeroEffect(type, subtype, skillId, level);
		boolean effectFound = false;

		// if the other has no effects, add one
		if( hero.effects == null ){
			hero.effects = new Actor[1];
			hero.effects[0] = newEffect;
		}
		// else add the effect to the other's list
		else {
			
			// Only type 3 effects are deduplicated by subtype; all other types stack as separate
			// entries, each counting down on its own.
			if( type == 3 ){
				for( int i = 0; i < hero.effects.length; i++ ){
					// A match restarts that entry's countdown from its full duration; for example,
					// an entry with 1 of 3 rounds left goes back to 3.
					if( hero.effects[ i ].type == type && hero.effects[ i ].subtype == subtype ){
						// reset the duration
						hero.effects[ i ].roundsLeft = hero.effects[ i ].duration;
						
						effectFound = true;
						
						break;
					}
				}
			}

			// Each append grows the array by one and copies it, so list order is the order in
			// which effects were added.
			if( !effectFound ){
				final Actor[] newSet = new Actor[ hero.effects.length + 1 ];

				// copy the old list
				for( int i = 0; i < hero.effects.length; i++ ) {
					newSet[ i ] = hero.effects[ i ];
				}
				newSet[ newSet.length - 1 ] = newEffect;

				hero.effects = null;
				hero.effects = newSet;
			}
		}

		// an effect of type 3 with subtype 6 removes the effects of types 0, 1 and 4
		if( type == 3 && subtype == 6 ){
			// removeEffect shifts later entries down by one, so i is stepped back to test the
			// entry that moved into slot i.
			for( int i = 0; i < hero.effects.length; i++ ){
				if( hero.effects[ i ].type == 0 
						|| hero.effects[ i ].type == 1 
						|| hero.effects[ i ].type == 4 ){
					removeEffect(hero, i);
					i--;
				}
			}
		}
		
		// Recomputes the stat changes of all remaining effects now that the list has changed.
		applyHeroModifiers(hero);
	}
	
	
	// adds an effect to an enemy by appending it to the enemy's list
	private void addEffect(final Enemy enemy, final int type, final int subtype, final int skillId, final int level)
	{
		// Enemy effects always stack and no existing entry is refreshed, so two casts of the same
		// skill leave two entries.
		Actor newEffect = createEnemyEffect(type, subtype, skillId, level);

		// if the other has no effects, add one
		if( enemy.effects == null ){
			enemy.effects = new Actor[1];
			enemy.effects[0] = newEffect;
		}
		// else add the effect to the other's list
		else {
			final Actor[] newSet = new Actor[ enemy.effects.length + 1 ];

			// copy the old list
			for( int i = 0; i < enemy.effects.length; i++ ) {
				newSet[ i ] = enemy.effects[ i ];
			}
			newSet[ newSet.length - 1 ] = newEffect;

			enemy.effects = null;
			enemy.effects = newSet;
		}
				
		applyEnemyModifiers(enemy);
	}

	
	// resets and reapplies the stat modifiers of a hero's effects
	private static void applyHeroModifiers(Hero hero)
	{
		if( hero.effects == null ){
			return;
		}


		// clear effect timer modifiers
		for( int i = 0; i < hero.effects.length; i++ )
		{
			// take the saved modifiers back from the stats first, as the enemy twin does
			takeBackModifiers(hero, hero.effects[ i ]);
			// Every effect's old deltas are removed and zeroed before any are recomputed. This way
			// the percentages below are taken from stats without effect bonuses, and repeated
			// calls do not compound.
			for( int b = 0; b < 6; b++ )
				hero.effects[ i ].statDeltas[ b ] = 0;
		}

		for( int i = 0; i < hero.effects.length; i++ )
		{

			// Only type 3 subtype 0 changes hero stats: attack and spirit each rise by 5% per
			// skill level plus one. Example: attack 120 at skillLevel 1 gives 120*10/100 = 12,
			// stored in statDeltas[0] so it can be taken back later.
			switch( hero.effects[ i ].type ){
				case 3:
					switch( hero.effects[ i ].subtype )
					{
						case 0:

							hero.effects[ i ].statDeltas[ 0 ] = (GameScreen.heroes[hero.typeIndex].attack*(5*(hero.effects[i].skillLevel + 1)))/100;
							hero.effects[ i ].statDeltas[ 4 ] = (GameScreen.heroes[hero.typeIndex].spirit*(5*(hero.effects[i].skillLevel + 1)))/100;

							// apply the modifiers to the hero's stats
							GameScreen.heroes[hero.typeIndex].attack += hero.effects[ i ].statDeltas[ 0 ];
							GameScreen.heroes[hero.typeIndex].spirit += hero.effects[ i ].statDeltas[ 4 ];

							break;
					}
					break;

			}
		}

	}

	// resets and reapplies the stat modifiers of an enemy's effects
	private static void applyEnemyModifiers(Enemy enemy)
	{
		if( enemy.effects == null ){
			return;
		}

		// the modifiers saved in statDeltas are taken back
		// from the stats before they are cleared
		for( int i = 0; i < enemy.effects.length; i++ ){
			
			// Here statDeltas index b maps to enemy.stats[b + 1].
			for( int b = 0; b < 6; b++ ){
				enemy.stats[ b + 1 ] -= enemy.effects[ i ].statDeltas[ b ];
			}
			
			for( int b = 0; b < 6; b++ ){
				enemy.effects[ i ].statDeltas[ b ] = 0;
			}
		}

		for( int i = 0; i < enemy.effects.length; i++ )
		{

			switch( enemy.effects[ i ].type ){
				case 4:
					// Type 4 lowers stats[2] and stats[6] by 5% per skill level plus one, stored
					// as negative deltas. Example: stats[2] of 80 at skillLevel 0 gives
					// -(80*5/100) = -4. Integer division truncates, so a stat under 20 loses
					// nothing at level 0.
					enemy.effects[i].statDeltas[ 1 ] = -((enemy.stats[2]*(5*(enemy.effects[i].skillLevel + 1)))/100);
					enemy.effects[i].statDeltas[ 5 ] = -((enemy.stats[6]*(5*(enemy.effects[i].skillLevel + 1)))/100);
					// make modifications
					enemy.stats[2] += enemy.effects[ i ].statDeltas[ 1 ];
					enemy.stats[6] += enemy.effects[ i ].statDeltas[ 5 ];
					break;

			}
		}

	}
	
	// takes the stat modifiers an effect saved back from the hero's stats
	private static void takeBackModifiers(Hero hero, Actor effect)
	{
		// statDeltas slots 0 to 5 map to attack, defense, block, crit, spirit and magicDefense in
		// the hero's shared record in GameScreen.heroes, indexed by typeIndex.
		GameScreen.heroes[hero.typeIndex].attack -= effect.statDeltas[ 0 ];
		GameScreen.heroes[hero.typeIndex].defense -= effect.statDeltas[ 1 ];
		GameScreen.heroes[hero.typeIndex].block -= effect.statDeltas[ 2 ];
		GameScreen.heroes[hero.typeIndex].crit -= effect.statDeltas[ 3 ];
		GameScreen.heroes[hero.typeIndex].spirit -= effect.statDeltas[ 4 ];
		GameScreen.heroes[hero.typeIndex].magicDefense -= effect.statDeltas[ 5 ];
	}

	/**
	 * Removes the effect at index, which must be in range. Its deltas are taken back, and the
	 * others are copied in order into a shorter array. The list becomes null when its last effect
	 * goes, which the null checks elsewhere rely on. The remaining effects' modifiers are then
	 * rebuilt.
	 */
	public final void removeEffect(Hero hero, int index)
	{
		// clear any modifiers these effects may have done to the other
		takeBackModifiers(hero, hero.effects[ index ]);
        
        Actor[] newSet = null;
		if( hero.effects.length > 1 )
		{
			int setPos = 0;
			newSet = new Actor[ hero.effects.length - 1 ];
			for( int i = 0; i < hero.effects.length; i++ )
			{
				if( i != index )
				{
					newSet[ setPos ] = hero.effects[ i ];
					setPos++;
				}
			}
		}
		hero.effects = newSet;

		//apply whatever modifications remain
		applyHeroModifiers(hero);
	}
	
	
	/**
	 * Enemy counterpart of hero removal: the removed entry's deltas are subtracted from fixed stat
	 * slots, and the list is rebuilt without it or set to null when empty. The remaining modifiers
	 * are then recomputed.
	 */
	private void removeEffect(Enemy enemy, int index)
	{
		// clear any modifiers these effects may have done to the other
		enemy.stats[ 1 ] -= enemy.effects[ index ].statDeltas[ 0 ];
		enemy.stats[ 2 ] -= enemy.effects[ index ].statDeltas[ 1 ];
		enemy.stats[ 4 ] -= enemy.effects[ index ].statDeltas[ 2 ];
		enemy.stats[ 3 ] -= enemy.effects[ index ].statDeltas[ 3 ];
		enemy.stats[ 5 ] -= enemy.effects[ index ].statDeltas[ 4 ];
		enemy.stats[ 6 ] -= enemy.effects[ index ].statDeltas[ 5 ];

		Actor[] newSet = null;
		if( enemy.effects.length > 1 )
		{
			int setPos = 0;
			newSet = new Actor[ enemy.effects.length - 1 ];
			for( int i = 0; i < enemy.effects.length; i++ )
			{
				if( i != index )
				{
					newSet[ setPos ] = enemy.effects[ i ];
					setPos++;
				}
			}
		}
		enemy.effects = newSet;

		//apply whatever modifications remain
		applyEnemyModifiers(enemy);
	}
	
	
	// tells if the hero is stunned
	public static boolean hasStunEffect(Hero hero)
	{
		if( hero.effects == null ){
			return false;
		}
			
		for( int i = 0; i < hero.effects.length; i++ ){
			// Type 1 is the type both factories build as StunEffect; a single such entry is
			// enough.
			if( hero.effects[ i ].type == 1 ){
				return true;
			}
		}

		return false;
	}

	// tells if the enemy is stunned
	public static boolean hasStunEffect(Enemy enemy)
	{
		if( enemy.effects == null ){
			return false;
		}
			
		for( int i = 0; i < enemy.effects.length; i++ ){
			if( enemy.effects[ i ].type == 1 ){
				return true;
			}
		}

		return false;
	}

	/**
	 * Runs over living combatants only. Each effect loses one round and has its resolved flag
	 * cleared so the damage pass can pick it again; it is removed when it reaches exactly zero.
	 * Example: an effect with 2 rounds left becomes 1 and stays, while one with 1 left becomes 0
	 * and is removed. Dead combatants keep their effects unchanged.
	 */
	public final void tickEffects(Enemy[] monsters, Hero[] heroes){

		for( int i = 0; i < monsters.length; i++ )
		{
			if( !monsters[ i ].alive )
				continue;
			
			// The null test is rechecked on each pass because removing the last effect sets the
			// list to null.
			for( int a = 0; monsters[ i ].effects != null && a < monsters[ i ].effects.length; a++ ){
				monsters[ i ].effects[ a ].roundsLeft--;

				// reset the resolved flag
				monsters[ i ].effects[ a ].resolved = false;
				if( monsters[ i ].effects[ a ].roundsLeft == 0 ){
					removeEffect(monsters[ i ], a);
					// Steps back so the entry shifted into slot a is not skipped.
					a--;
				}
			}
		}

		// same for the heroes
		for( int i = 0; i < heroes.length; i++ ) {
			
			if( !heroes[ i ].alive )
				continue;

			for( int a = 0; heroes[ i ].effects != null && a < heroes[ i ].effects.length; a++ ){
				heroes[ i ].effects[ a ].roundsLeft--;

				// reset the resolved flag
				heroes[ i ].effects[ a ].resolved = false;
				if( heroes[ i ].effects[ a ].roundsLeft == 0 ){
					removeEffect(heroes[ i ], a);
					a--;
				}
			}
		}
	}

	// runs the next pending effect action of the enemies
	public final void startEnemyEffectDamage(final Enemy[] monsters, final int slot){

		// battle.monsterIndex and battle.effectIndex act as a cursor that survives between calls.
		// Each call resumes where the last one returned and handles at most one effect group.
		for( ; battle.monsterIndex < monsters.length; battle.monsterIndex++ ){

			if( monsters[ battle.monsterIndex ].alive && monsters[ battle.monsterIndex ].effects != null ){
				for( ; battle.effectIndex < monsters[ battle.monsterIndex ].effects.length; battle.effectIndex++ ){
					// An effect is picked only if it deals damage each round and was not already
					// folded into an earlier group this round.
					if( monsters[ battle.monsterIndex ].effects[ battle.effectIndex ].damagePerRound() != 0 && !monsters[ battle.monsterIndex ].effects[ battle.effectIndex ].resolved ){
						final int type = monsters[ battle.monsterIndex ].effects[ battle.effectIndex ].type;
						final int subtype = monsters[ battle.monsterIndex ].effects[ battle.effectIndex ].subtype;

						battle.selectSkillAnim(monsters[ battle.monsterIndex ].effects[ battle.effectIndex ].skillId);
						monsters[ battle.monsterIndex ].pendingDamage = 0;
						battle.effectId = Actor2.skillTable[monsters[ battle.monsterIndex ].effects[ battle.effectIndex ].skillId][0];

						// Sums damagePerRound of every effect with the same type and subtype into
						// pendingDamage and marks them all resolved, so stacked copies play one
						// animation. Example: two such entries dealing 4 and 6 give pendingDamage
						// 10, and neither is picked again until tickEffects clears the flags.
						for( int a = 0; a < monsters[ battle.monsterIndex ].effects.length; a++ ){
							if( monsters[ battle.monsterIndex ].effects[ a ].type == type && monsters[ battle.monsterIndex ].effects[ a ].subtype == subtype ){
								monsters[ battle.monsterIndex ].effects[ a ].resolved = true;
								monsters[ battle.monsterIndex ].pendingDamage += monsters[ battle.monsterIndex ].effects[ a ].damagePerRound();
							}
						}

						switch(battle.effectId){
							case 0:
								// pick the skill animation's action
								BattleScene.skillAnim.setMode(2);

								break;
							case 2:
								// pick the skill animation's action
								BattleScene.skillAnim.setMode(1);

								break;
						}

						// Action 28 goes to the front of the queue before the current slot is
						// completed, and action 34 goes to the back. Returning leaves the cursor
						// on this effect, which is now resolved and will be skipped next time.
						BattleScreen.prependAction(28, BattleScreen.actionQueue);
						
						battle.completeAction(slot);
						
						BattleScreen.appendAction(34, BattleScreen.actionQueue);
						
						return;
					}
				}
			}
			// Resets the effect cursor before moving on to the next monster.
			battle.effectIndex = 0;
		}

		// With no group left, the slot is completed and the monster cursor is rewound for the next
		// round.
		battle.completeAction(slot);

		battle.monsterIndex = 0;
	}

	// runs the next pending effect action of the heroes
	public final void startHeroEffectDamage(final Hero[] heroes, final int slot){

		// Same cursor walk as the enemy pass, but it uses battle.heroIndex and queues actions 29
		// and 35 instead.
		for( ; battle.heroIndex < heroes.length; battle.heroIndex++ ){

			if( heroes[ battle.heroIndex ].alive && heroes[ battle.heroIndex ].effects != null ){
				for( ; battle.effectIndex < heroes[ battle.heroIndex ].effects.length; battle.effectIndex++ ){
					if( heroes[ battle.heroIndex ].effects[ battle.effectIndex ].damagePerRound() != 0 && !heroes[ battle.heroIndex ].effects[ battle.effectIndex ].resolved ){
						final int type = heroes[ battle.heroIndex ].effects[ battle.effectIndex ].type;
						final int subtype = heroes[ battle.heroIndex ].effects[ battle.effectIndex ].subtype;

						// the damage is summed below
						heroes[ battle.heroIndex ].pendingDamage = 0;

						// the animation of the skill that cast it
						battle.selectSkillAnim(heroes[ battle.heroIndex ].effects[ battle.effectIndex ].skillId);
						battle.effectId = Actor2.skillTable[heroes[ battle.heroIndex ].effects[ battle.effectIndex ].skillId][0];
						
						for( int a = 0; a < heroes[ battle.heroIndex ].effects.length; a++ ){
							if( heroes[ battle.heroIndex ].effects[ a ].type == type && heroes[ battle.heroIndex ].effects[ a ].subtype == subtype ){
								heroes[ battle.heroIndex ].effects[ a ].resolved = true;
								heroes[ battle.heroIndex ].pendingDamage += heroes[ battle.heroIndex ].effects[ a ].damagePerRound();
							}
						}

						// effectId 0 and 12 select mode 0 here, while the enemy pass uses mode 2
						// for 0. effectId 2 selects mode 1 on both sides, and other ids leave the
						// mode unchanged.
						switch(battle.effectId){
							case 12:
							case 0:
								// pick the skill animation's action
								BattleScene.skillAnim.setMode(0);

								break;
							case 2:
								// pick the skill animation's action
								BattleScene.skillAnim.setMode(1);

								break;
						}
						
						BattleScreen.prependAction(29, BattleScreen.actionQueue);

						battle.completeAction(slot);
						
						BattleScreen.appendAction(35, BattleScreen.actionQueue);
						
						return;
					}
				}
			}
			battle.effectIndex = 0;
		}


		battle.completeAction(slot);

		// Rewinds the hero cursor for the next round.
		battle.heroIndex = 0;
	}

	/**
	 * Draws one 15x15 icon per distinct type and subtype pair above the hero, ordered by type then
	 * subtype rather than by list order. The type must be below 5 and the subtype below 7, or the
	 * marking step throws.
	 */
	public static void drawHeroEffects(Hero hero, Graphics g) {

		// return if there aren't any effects to draw
		if( hero.effects == null ){
			return;
		}
		
		// effect matrix - if type and subtype match those of
		// a certain effect, the effect exists
		boolean[][] drawn = new boolean[5][7];

		// Duplicates collapse here, so three stacked copies of one effect still show a single
		// icon.
		for( int i = 0; i < hero.effects.length; i++ ){
			// mark the effect as registered so it won't be drawn twice
			drawn[hero.effects[i].type][hero.effects[i].subtype] = true;
		}

		int offset = 0;
		for( int type = 0; type < drawn.length; type++ ){
			for( int subtype = 0; subtype < drawn[type].length; subtype++ ){
				if( drawn[type][subtype] ){
					// The clip selects one 15-pixel cell, and the image is shifted left by
					// subtype*15 so cell number subtype shows in it. Example: type 2, subtype 3 at
					// offset 1 clips from x-7 and draws the image at x-52, exposing its pixels 45
					// to 59.
					g.setClip(hero.x - 22 + offset*15, hero.y + hero.bobY - 95, 15, 15);
					g.drawImage(effectIcons[type], hero.x - 22 - (subtype*15) + offset*15, hero.y + hero.bobY - 95, 0);
					offset++;
				}
			}
		}
	}

	/**
	 * Same icon layout as for heroes, placed stats[9] + 22 pixels above the enemy's bobbing y
	 * position.
	 */
	public static void drawEnemyEffects(Enemy enemy, Graphics g) {

		// return if there aren't any effects to draw
		if( enemy.effects == null ){
			return;
		}

		// effect matrix - if type and subtype match those of
		// a certain effect, the effect exists
		boolean[][] drawn = new boolean[5][7];

		for( int i = 0; i < enemy.effects.length; i++ ){
			drawn[enemy.effects[i].type][enemy.effects[i].subtype] = true;
		}

		int offset = 0;
		for( int type = 0; type < drawn.length; type++ ){
			for( int subtype = 0; subtype < drawn[type].length; subtype++ ){
				if( drawn[type][subtype] ){
					g.setClip(enemy.x - 22 + offset*15, enemy.y + enemy.bobY - enemy.stats[9] - 22, 15, 15);
					g.drawImage(effectIcons[type], enemy.x - 22 - (subtype*15) + offset*15, enemy.y + enemy.bobY - enemy.stats[9] - 22, 0);
					offset++;
				}
			}
		}
	}

	// update an attack action
	public final void updateEffectOnEnemies(int slot) {

		// advance returns true when the skill animation has finished. Only then is action 23
		// queued, the slot completed and the skill's effect attached.
		if( BattleScene.skillAnim.advance() ){
			// finish animation
			
			BattleScreen.prependAction(23, BattleScreen.actionQueue);
			
			battle.completeAction(slot);
			
			switch(battle.effectId){
				case 0:
				case 4:
					// effectId 0 and 4 attach the effect to the single monster at
					// battle.monsterIndex. The effect type comes from column 0 and the subtype
					// from column 4 of the skill's effect row.
					battle.battleAnimator.addEffect(BattleScreen.monsters[battle.monsterIndex], Actor2.effectTable[Actor2.skillTable[BattleScene.skillId][0]][0], Actor2.effectTable[Actor2.skillTable[BattleScene.skillId][0]][4], BattleScene.skillId, battle.skillLevel);
					break;
				case 1:
				case 2:
				case 3:
				case 7:
				case 8:
				case 6:
					// The other listed ids attach the effect to every living monster flagged
					// effectHit; unlisted ids attach nothing.
					for( int i = 0; i < BattleScreen.monsters.length; i++ ){
						if( !BattleScreen.monsters[i].alive || !BattleScreen.monsters[i].effectHit ){
							continue;
						}
						battle.battleAnimator.addEffect(BattleScreen.monsters[i], Actor2.effectTable[Actor2.skillTable[BattleScene.skillId][0]][0], Actor2.effectTable[Actor2.skillTable[BattleScene.skillId][0]][4], BattleScene.skillId, battle.skillLevel);
					}

					break;
			}
		}
	}

	public final void drawEffectOnEnemies(Graphics g) {
		// Group ids draw the animation on each living, hit monster, and id 10 draws it once at
		// battle.monsterIndex. Any other id draws nothing.
		switch(battle.effectId){
			case 0:
			case 1:
			case 2:
			case 3:
			case 6:
			case 7:
			case 8:
				for( int i = 0; i < BattleScreen.monsters.length; i++ ){
					if( !BattleScreen.monsters[i].alive ){
						continue;
					}
					if( !BattleScreen.monsters[i].effectHit ){
						continue;
					}
					BattleScene.skillAnim.draw(g, BattleScreen.monsters[i].x, BattleScreen.monsters[i].y);
				}
				break;
			case 10:
				BattleScene.skillAnim.draw(g, BattleScreen.monsters[battle.monsterIndex].x, BattleScreen.monsters[battle.monsterIndex].y);
				break;
		}
	}

	
	// update a party selection action
	public final void updateEffectOnHeroes(int slot) {
		
		// When the animation ends, the pause flag is cleared and the slot completed, but the step
		// check below still runs in the same call.
		if( BattleScene.skillAnim.advance() ){

			battle.paused = false;

			
			// finish animation
			BattleScreen.completeAction(slot);
		}

		// Effects are attached while the animation is on step 1 rather than when it ends.
		if( BattleScene.skillAnim.step == 1 ){
			switch(battle.effectId){
				case 0:
				case 2:
				case 4:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
					// Group ids reach each living hero flagged effectHit. The loop stops at the
					// first such hero reached while battle.paused is true.
					for( int i = 0; i < BattleScreen.heroes.length; i++ ){
						if( !BattleScreen.heroes[i].alive ){
							continue;
						}
						if( !BattleScreen.heroes[i].effectHit ){
							continue;
						}
						if( battle.paused ){
							break;
						}
						battle.battleAnimator.addEffect(BattleScreen.heroes[i], Actor2.effectTable[Actor2.skillTable[BattleScene.skillId][0]][0], Actor2.effectTable[Actor2.skillTable[BattleScene.skillId][0]][4], BattleScene.skillId, battle.skillLevel);
					}
					break;
				
				case 1:
				case 3:
				case 5:
				case 6:
				case 7:
					// Single-target ids attach only to the hero at battle.targetIndex, with no
					// alive or effectHit check.
					battle.battleAnimator.addEffect(BattleScreen.heroes[battle.targetIndex], Actor2.effectTable[Actor2.skillTable[BattleScene.skillId][0]][0], Actor2.effectTable[Actor2.skillTable[BattleScene.skillId][0]][4], BattleScene.skillId, battle.skillLevel);
					break;
			}
		}
	}
	
	public final void drawEffectOnHeroes(Graphics g) {
			// Single-target ids draw at battle.targetIndex. Group ids draw on each living, hit
			// hero, stopping while paused.
			switch(battle.effectId){
				case 0:
				case 1:
				case 3:
				case 5:
				case 6:
				case 7:
					BattleScene.skillAnim.draw(g, BattleScreen.heroes[battle.targetIndex].x, BattleScreen.heroes[battle.targetIndex].y);
					break;
				case 2:
				case 4:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:

					for( int i = 0; i < BattleScreen.heroes.length; i++ ){
						if( !BattleScreen.heroes[i].alive ){
							continue;
						}
						if( !BattleScreen.heroes[i].effectHit ){
							continue;
						}
						if( battle.paused ){
							break;
						}
						BattleScene.skillAnim.draw(g, BattleScreen.heroes[i].x, BattleScreen.heroes[i].y);
					}
					break;
			}
	}
	
	// update an enemy attack action
	public final void updateEnemyEffectDamage(int slot) {
		
			// On the animation's last frame, the pooled pendingDamage is subtracted from stats[0].
			// At zero or below, the monster is marked dead and switched to mode 3, and action 31
			// is queued in front before the slot completes.
			if( BattleScene.skillAnim.advance() ){
			// deal damage
			BattleScreen.monsters[battle.monsterIndex].stats[0] -= BattleScreen.monsters[battle.monsterIndex].pendingDamage;
			if( BattleScreen.monsters[battle.monsterIndex].stats[0] <= 0 ){
				BattleScreen.monsters[battle.monsterIndex].alive = false;
				BattleScreen.monsters[battle.monsterIndex].setMode(3);
				BattleScreen.prependAction(31, BattleScreen.actionQueue);
			}
			
				// finish animation
				BattleScreen.completeAction(slot);
			}

		// Hit timing depends on the animation. Ids 0 and 1 call applyDamage and show mode 2 at
		// step 5, then return to mode 0 at step 7; id 2 does the same at steps 2 and 4.
		switch(battle.effectId){
			case 0:
			case 1:
				if( BattleScene.skillAnim.step == 5 ){
					BattleScreen.monsters[battle.monsterIndex].applyDamage(BattleScreen.monsters[battle.monsterIndex].pendingDamage);
					BattleScreen.monsters[battle.monsterIndex].setMode(2);
				} else if( BattleScene.skillAnim.step == 7 ){
					BattleScreen.monsters[battle.monsterIndex].setMode(0);
				}
				break;
			case 2:
				if( BattleScene.skillAnim.step == 2 ){
					BattleScreen.monsters[battle.monsterIndex].applyDamage(BattleScreen.monsters[battle.monsterIndex].pendingDamage);
					BattleScreen.monsters[battle.monsterIndex].setMode(2);
				} else if( BattleScene.skillAnim.step == 4 ){
					BattleScreen.monsters[battle.monsterIndex].setMode(0);
				}

				break;
		}
	}
	
	// draws the cursor over the current enemy
	public final void drawCurrentEnemy(Graphics g) {
		// Draws the skill animation at the monster the damage pass is currently on.
		BattleScene.skillAnim.draw(g, BattleScreen.monsters[battle.monsterIndex].x, BattleScreen.monsters[battle.monsterIndex].y);
	}
	
	// update a party attack action
	public final void updateHeroEffectDamage(int slot) {
		
		// When the animation finishes, the slot simply completes unless side 1 is defeated.
		if( BattleScene.skillAnim.advance() ){
			// the battle is lost once the heroes' side is defeated
			if( !battle.isSideDefeated(1) ){
				BattleScreen.completeAction(slot);
			} else {
				BattleScreen.battleResult = 1;
				// With randomSpawn set or scriptTrigger[0] equal to 999, the game-over screen is
				// shown and nothing else here runs, including the step handling below.
				if( BattleScreen.randomSpawn || BattleScreen.scriptTrigger[0] == 999 ){
					BattleScreen.showGameOver();
					return;
				}
				// Otherwise hero effects are cleared, randomSpawn is set, action -1 is queued in
				// front, the slot is completed and loading of state 6 is requested.
				battle.clearHeroEffects();
				battle.frameCounter = 0;
				
				BattleScreen.randomSpawn = true;
				BattleScreen.prependAction(-1, BattleScreen.actionQueue);
				BattleScreen.completeAction(slot);
				
				GameScreen.loadState = 6;
				GameScreen.loading = true;
			}
		}

		// Same step timing as the enemy side, but heroes take the hit through receiveHit and
		// return to their own animState instead of mode 0. effectId 12 is treated like 0.
		switch(battle.effectId){
			case 0:
			case 12:
				if( BattleScene.skillAnim.step == 5 ){
					BattleScreen.heroes[battle.heroIndex].receiveHit(BattleScreen.heroes[battle.heroIndex].pendingDamage, battle);
					BattleScreen.heroes[battle.heroIndex].setMode(2);
				} else if( BattleScene.skillAnim.step == 7 ){
					BattleScreen.heroes[battle.heroIndex].setMode(BattleScreen.heroes[battle.heroIndex].animState);
				}
				break;
			case 2:
				if( BattleScene.skillAnim.step == 2 ){
					BattleScreen.heroes[battle.heroIndex].receiveHit(BattleScreen.heroes[battle.heroIndex].pendingDamage, battle);
					BattleScreen.heroes[battle.heroIndex].setMode(2);
				} else if( BattleScene.skillAnim.step == 4 ){
					BattleScreen.heroes[battle.heroIndex].setMode(BattleScreen.heroes[battle.heroIndex].animState);
				}
				break;
		}
	}

	// draws the cursor over the current hero
	public final void drawCurrentHero( Graphics g) {

		// Draws the skill animation at the hero the damage pass is currently on.
		BattleScene.skillAnim.draw(g, BattleScreen.heroes[battle.heroIndex].x, BattleScreen.heroes[battle.heroIndex].y);
	}

}
