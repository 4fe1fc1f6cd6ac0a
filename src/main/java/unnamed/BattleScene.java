/*
 * Runs the frame-by-frame battle sequences for one hero turn and one monster turn.
 * updateHeroAction and updateMonsterAction look at the acting unit's mode, its typeIndex or kind,
 * and the static skillId. They step the unit's animation and skillAnim, and deal hits on chosen
 * frames. When a sequence ends, the finish helpers clear effect flags, roll for a status effect
 * from Actor2's tables, push follow-up action codes onto battle.actionQueue and complete the slot.
 * The paint methods read the same mode, step and savedValue, so they draw whatever frame the last
 * update left. The static fields carry state between frames and between the hero and monster
 * paths.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BattleScene {
	/**
	 * Shared battle state read and written by every instance method: the hero and monster arrays,
	 * heroIndex and monsterIndex for the acting pair, the action queue and the screen offsets.
	 */
	public BattleScreen battle;
	/**
	 * One effect animation shared by all skills. Many branches time their hits on its step, so its
	 * mode must be set before a sequence starts, as finishMonsterAttack does through
	 * selectSkillAnim.
	 */
	public static Animation skillAnim = null;
	/**
	 * Set to monsterIndex whenever a monster's status effect lands and action 41 is queued.
	 */
	public static int casterIndex = 0;
	/**
	 * Scratch value kept across frames, with a different meaning per branch. It is a 1 flag for
	 * kind 2's effect phase, the saved mode-5 or mode-6 frame for kinds that interleave two
	 * animations, or a frame counter for kind 6. Branches that end a sequence set it back to 0 so
	 * the next sequence starts from frame 0.
	 */
	public static int savedValue = 0;
	/**
	 * Counter stepped by advancePhase and read by paintPhaseOverlay; it goes back to 0 after
	 * reaching 6.
	 */
	public static int phase = 0;

	/**
	 * -1 means a plain attack. Any other value is the row used in Actor2.skillTable and
	 * Actor2.skillPower, either for the hero's skill or, after finishMonsterAttack, for the
	 * monster's effect skill.
	 */
	public static int skillId = -1;

	public BattleScene(final BattleScreen battle){
		this.battle = battle;
	}
	
	
/**
 * Called once per frame while the hero's action holds slot, and the hero's mode picks the stage.
 * Modes 1 and 8 choose the next mode, mode 2 is the plain attack, modes 3 and 11 are skill casts,
 * and mode 4 leads into mode 5. Each path ends by calling completeAction(slot) or
 * finishHeroSkill(slot) once the animation it is timing returns true from advance().
 */
public final void updateHeroAction(int slot){
		
		switch(battle.heroes[battle.heroIndex].mode){
		
		case 0:
			break;
		case 1:
		case 8:
			// Type 0 goes to mode 11 for skills 0 to 3, 11 and 12, and to mode 4 for skill 10;
			// skill 11 also puts skillAnim into mode 2. Types 1 and 2 always go to mode 3. Any
			// other skillId leaves the mode unchanged, so the same branch runs again on the next
			// frame.
			switch(battle.heroes[battle.heroIndex].typeIndex){
			case 0:
				switch(skillId){
				case 0:
				case 1:
				case 2:
				case 3:
					battle.heroes[battle.heroIndex].setMode(11);
					break;
				case 10:
					battle.heroes[battle.heroIndex].setMode(4);
					break;
				case 11:
					battle.heroes[battle.heroIndex].setMode(11);
					skillAnim.setMode(2);
					break;
				case 12:
					battle.heroes[battle.heroIndex].setMode(11);
					break;
				}
				break;
			case 1:
			case 2:
				battle.heroes[battle.heroIndex].setMode(3);
				break;
			}
			break;
		case 2:
			switch(battle.heroes[battle.heroIndex].typeIndex){
			// Type 0 ignores advance()'s result. It hits on step 4 and ends on step 6, so its
			// animation has to reach step 6 for the action to finish. Its hit goes through
			// skillHitMonster, so it reads skillId.
			case 0:
				battle.heroes[battle.heroIndex].advance();
				
				if(battle.heroes[battle.heroIndex].step == 4){
					skillHitMonster(battle.monsterIndex);
				}	
				if(battle.heroes[battle.heroIndex].step == 6){
					battle.monsters[battle.monsterIndex].setMode(0);
					// Action 23 is prepended before the slot is released. This pair ends every
					// hero path that does not go through finishHeroSkill.
					battle.prependAction(23, battle.actionQueue);					
					battle.completeAction(slot);
				}
				break;
			case 1:
				// Types 1 and 2 finish when advance() returns true. The single hit lands on step 6
				// for type 1 and step 3 for type 2, and the target returns to mode 0 two steps
				// later.
				if(battle.heroes[battle.heroIndex].advance()){
					battle.prependAction(23,battle.actionQueue);
					battle.completeAction(slot);					
				}	
				
				if(battle.heroes[battle.heroIndex].step == 6){
					battle.monsters[battle.monsterIndex].setMode(2);
					// The signed value goes to applyDamage and its absolute value is also
					// subtracted from stats[0]; a value of -12 still lowers stats[0] by 12.
					int value= battle.calcHeroHitDamage(battle.monsterIndex);
					battle.monsters[battle.monsterIndex].applyDamage(value);
					battle.monsters[battle.monsterIndex].stats[0] -= Math.abs(value);						
				}	
				if(battle.heroes[battle.heroIndex].step == 8){
					battle.monsters[battle.monsterIndex].setMode(0);
				}	
				break;
				
			case 2:
				if(battle.heroes[battle.heroIndex].advance()){
					battle.prependAction(23,battle.actionQueue);
					battle.completeAction(slot);					
				}	
				if(battle.heroes[battle.heroIndex].step == 3){
					battle.monsters[battle.monsterIndex].setMode(2);
					int value= battle.calcHeroHitDamage(battle.monsterIndex);
					battle.monsters[battle.monsterIndex].applyDamage(value);
					battle.monsters[battle.monsterIndex].stats[0] -= Math.abs(value);						
				}	
				if(battle.heroes[battle.heroIndex].step == 5){
					battle.monsters[battle.monsterIndex].setMode(0);
				}	
				break;
			}
			break;
		case 3:
			switch(battle.heroes[battle.heroIndex].typeIndex){
			case 0:
				if(battle.heroes[battle.heroIndex].advance()){	
					battle.prependAction(23,battle.actionQueue);
					battle.completeAction(slot);					
				}
				
				if(battle.heroes[battle.heroIndex].step == 6){
					battle.monsters[battle.monsterIndex].setMode(2);
					int value= battle.calcHeroHitDamage(battle.monsterIndex);
					battle.monsters[battle.monsterIndex].applyDamage(value);
					battle.monsters[battle.monsterIndex].stats[0] -= Math.abs(value);						
				}
				if(battle.heroes[battle.heroIndex].step == 8){
					battle.monsters[battle.monsterIndex].setMode(0);
				}	
				break;
			case 1:
			case 2:

				// Until the hero reaches step stepCount()-1 only the hero advances. After that
				// advance() is no longer called on the hero, so it holds that frame while
				// skillAnim runs the skill.
				if(battle.heroes[battle.heroIndex].step != battle.heroes[battle.heroIndex].stepCount()-1){
					battle.heroes[battle.heroIndex].advance();
				}
				else{
				// the skill effect plays once the hero animation reaches its last frame
				switch(skillId){
				// Skills 4, 5 and 6 hit every living monster on even skillAnim steps and then
				// reset them to mode 0. Skill 4 hits on steps 4 and 6 and resets on 8. Skill 5
				// gives six hits on steps 2 to 12 and resets on 14. Skill 6 hits on 2 and 4 and
				// resets on 6.
				case 4:
					if(skillAnim.advance()){
						battle.prependAction(23,battle.actionQueue);
						battle.completeAction(slot);							
					}	
					
					// The step is read after advance(), so a hit belongs to the update that moves
					// onto that step, including the update whose advance() ends the action.
					switch(skillAnim.step){
					case 4:
					case 6:
						for(int i =0;i< battle.monsters.length;i++){
							if((battle.monsters[i]).alive) skillHitMonster(i);
						}
						break;
					case 8:
						for(int i =0;i< battle.monsters.length;i++){
							if((battle.monsters[i]).alive) battle.monsters[i].setMode(0);
						}
						break;
					}
					break;
				case 5:
					if(skillAnim.advance()){
						battle.prependAction(23,battle.actionQueue);
						battle.completeAction(slot);							
					}	
					
					switch(skillAnim.step){
					case 2:
					case 4:
					case 6:
					case 8:
					case 10:
					case 12:
						for(int i =0;i< battle.monsters.length;i++){
							if((battle.monsters[i]).alive) skillHitMonster(i);
						}
						break;
					case 14:
						for(int i =0;i< battle.monsters.length;i++){
							if((battle.monsters[i]).alive) battle.monsters[i].setMode(0);
						}
						break;
					}
					break;
				case 6:
					if(skillAnim.advance()){
						battle.prependAction(23,battle.actionQueue);
						battle.completeAction(slot);							
					}	
					
					switch(skillAnim.step){
					case 2:
					case 4:
						for(int i =0;i< battle.monsters.length;i++){
							if((battle.monsters[i]).alive) skillHitMonster(i);
						}
						break;
					case 6:
						for(int i =0;i< battle.monsters.length;i++){
							if((battle.monsters[i]).alive) battle.monsters[i].setMode(0);
						}
						break;
					}
					break;		
					
				// Skills 7 and 8 hit only the target at monsterIndex, once, on step 9 or 7, and
				// reset it two steps later.
				case 7:	
					System.out.println("=====1");
					if(skillAnim.advance()){
						battle.prependAction(23,battle.actionQueue);
						battle.completeAction(slot);							
					}	
					
					switch(skillAnim.step){
					case 9:
						skillHitMonster(battle.monsterIndex);
						break;
					case 11:
						battle.monsters[battle.monsterIndex].setMode(0);
						break;
					}
					break;	
					
				case 8:	
					if(skillAnim.advance()){
						battle.prependAction(23,battle.actionQueue);
						battle.completeAction(slot);							
					}		
					
					switch(skillAnim.step){
					case 7:
						skillHitMonster(battle.monsterIndex);
						break;
					case 9:
						battle.monsters[battle.monsterIndex].setMode(0);
						break;
					}
					break;	
					
				// Skill 9 flips the target on step 1, hits it on the five even steps 2 to 10, and
				// on step 12 resets it and clears flipped.
				case 9:
					if(skillAnim.advance()){
						battle.prependAction(23,battle.actionQueue);
						battle.completeAction(slot);							
					}	
					
					switch(skillAnim.step){
					case 1:
						battle.monsters[battle.monsterIndex].flipped = true;
						break;
					case 2:
					case 4:
					case 6:
					case 8:
					case 10:
						skillHitMonster(battle.monsterIndex);
						break;
					case 12:
						battle.monsters[battle.monsterIndex].setMode(0);
						battle.monsters[battle.monsterIndex].flipped = false;
						break;
					}
					break;	
				}
				}
			}
			break;
			
		// Mode 4, reached through skill 10, only plays the hero animation and then hands over to
		// mode 5, where the hits happen.
		case 4:
			if(battle.heroes[battle.heroIndex].advance()){
				battle.heroes[battle.heroIndex].setMode(5);
			}
			break;
		case 5:
			// In mode 5 the hero's own steps time the hits: every living monster is hit on odd
			// steps 1 to 9 and reset on step 11. The update whose advance() returns true calls
			// finishHeroSkill instead of checking the step.
			if(battle.heroes[battle.heroIndex].advance()){
				finishHeroSkill(slot);
			}
			else {
					switch(battle.heroes[battle.heroIndex].step){
					case 1:
					case 3:
					case 5:
					case 7:
					case 9:
						for(int i =0;i< battle.monsters.length;i++){
							if((battle.monsters[i]).alive) skillHitMonster(i);
						}
						break;
					case 11:
						for(int i =0;i< battle.monsters.length;i++){
							if((battle.monsters[i]).alive) battle.monsters[i].setMode(0);
						}
						break;
					}
			}
			break;
		
		// As in mode 3, the hero advances to its last step first and then skillAnim runs the
		// skill. Here every ending goes through finishHeroSkill, so a status effect can be rolled.
		case 11:
				if(battle.heroes[battle.heroIndex].step == battle.heroes[battle.heroIndex].stepCount()-1){

					switch(skillId){
					case 0:
						if(skillAnim.advance()) { 
							finishHeroSkill(slot);
						}
						
						// Skill 0 returns straight after its hit on step 1, so the reset check
						// below is skipped that frame. Skills 2 and 11 use the same early return.
						if(skillAnim.step == 1){
							for(int i =0;i< battle.monsters.length;i++){
								if(battle.monsters[i].alive) skillHitMonster(i);
							}
							return;
						}
						
						if(skillAnim.step == 3){
							for(int i =0;i< battle.monsters.length;i++){
								if(battle.monsters[i].alive) battle.monsters[i].setMode(0);
							}									
						}			
						break;
					case 1:
						if(skillAnim.advance()) {
							finishHeroSkill(slot);
						}
							
						// Skill 1 hits only the target at monsterIndex, on steps 2 and 4, and
						// resets it on 6.
						if(skillAnim.step == 2 || skillAnim.step == 4){
							skillHitMonster(battle.monsterIndex);
						}				
						if(skillAnim.step == 6){
							battle.monsters[battle.monsterIndex].setMode(0);
						}					
					break;
					case 2:
						if(skillAnim.advance()) {
							finishHeroSkill(slot);
						}
						if(skillAnim.step == 6 || skillAnim.step == 8 || skillAnim.step == 10){
							for(int i =0;i< battle.monsters.length;i++){
								if(battle.monsters[i].alive) skillHitMonster(i);
							}
							return;
						}					
					
						if(skillAnim.step == 12){
							for(int i =0;i< battle.monsters.length;i++){
								if(battle.monsters[i].alive) battle.monsters[i].setMode(0);
							}									
						}
					break;
					case 3:
						if(skillAnim.advance()) {
							// Skill 3 heals instead of hurting. On skillAnim's last advance every
							// living hero gets healAmount = caster spirit ×
							// skillPower[3][skillLevel] / 100 in integer arithmetic; for example,
							// spirit 40 and power 150 give 60.
							for(int i =0;i< battle.heroes.length;i++){
								if((battle.heroes[i]).alive){
									battle.heroes[i].healAmount = GameScreen.heroes[battle.heroes[battle.heroIndex].typeIndex].spirit * Actor2.skillPower[skillId][battle.skillLevel] / 100;
									battle.heroes[i].heal();	
								}
							}						
						
							finishHeroSkill(slot);
						}
					break;
					case 11:
						if(skillAnim.advance()) {
							finishHeroSkill(slot);
						}
						if(skillAnim.step == 4 || skillAnim.step == 5 || skillAnim.step==6){
							for(int i =0;i< battle.monsters.length;i++){
								if(battle.monsters[i].alive) skillHitMonster(i);
							}	
							return;
						}						

						if(skillAnim.step == 8){
							for(int i =0;i< battle.monsters.length;i++){
								if(battle.monsters[i].alive) battle.monsters[i].setMode(0);
							}									
						}
						break;
					// Skill 12 finishes on the first update after the hero reaches its last step,
					// without running skillAnim.
					case 12:
						finishHeroSkill(slot);
						break;
					}					
					
				}
				else  battle.heroes[battle.heroIndex].advance();	
			break;
		
		default:
			break;
			
		}
		
	}
/**
 * Draws the skill effect for the frame updateHeroAction left. It draws only in hero modes 3 and
 * 11, and only while the hero stands on its last step, which is when the update code runs
 * skillAnim.
 */
public final void paintHeroAction(Graphics g){
	
	// Resets the clip to the whole screen, so effects drawn at any unit's position are shown in
	// full.
	g.setClip(0,0, GameConfig.screenWidth, GameConfig.screenHeight);
	
	switch(battle.heroes[battle.heroIndex].mode){
	case 3:
		switch(skillId){
		case 4:
		case 5:
		case 6:
			if(battle.heroes[battle.heroIndex].step == battle.heroes[battle.heroIndex].stepCount()-1){	
				// Area skills draw one copy per monster at its x and y. This checks gone, while
				// the update code checks alive before hitting.
				for(int i =0;i< battle.monsters.length;i++){
					if(!battle.monsters[i].gone) 				skillAnim.draw(g, battle.monsters[i].x ,battle.monsters[i].y );
				}
			}
			break;
		case 7:
		case 8:
			if(battle.heroes[battle.heroIndex].step == battle.heroes[battle.heroIndex].stepCount()-1){				
				skillAnim.draw(g, battle.monsters[battle.monsterIndex].x,battle.monsters[battle.monsterIndex].y);
			}
			break;	
			
		} break;
		
	case 11:
		if(battle.heroes[battle.heroIndex].step == battle.heroes[battle.heroIndex].stepCount()-1){
			
			switch(skillId){
			// Skill 0 is drawn at five fixed screen points rather than at unit positions. The
			// inner step test repeats the outer one, so it always holds here.
			case 0:
				
				if(battle.heroes[battle.heroIndex].step == battle.heroes[battle.heroIndex].stepCount()-1){	
					skillAnim.draw(g, 43 ,185);	
					skillAnim.draw(g, 93 ,185);	
					skillAnim.draw(g, 70 ,222);	
					skillAnim.draw(g, 25 ,257);	
					skillAnim.draw(g, 107 ,257);	
				}
				
				break;
			case 1:
			case 7:
				
				if(battle.heroes[battle.heroIndex].step == battle.heroes[battle.heroIndex].stepCount()-1){					
					skillAnim.draw(g, battle.monsters[battle.monsterIndex].x,battle.monsters[battle.monsterIndex].y);	
				}
				
				break;
				
			case 2:
			case 11:

				if(battle.heroes[battle.heroIndex].step == battle.heroes[battle.heroIndex].stepCount()-1){	
					for(int i =0;i< battle.monsters.length;i++){
						if(!battle.monsters[i].gone) 				skillAnim.draw(g, battle.monsters[i].x ,battle.monsters[i].y );
					}
				}
				break;
			// Skill 3 draws on each living hero, the same set the update code heals.
			case 3:
				for(int i =0;i< battle.heroes.length;i++){
					if((battle.heroes[i]).alive) 				skillAnim.draw(g, battle.heroes[i].x ,battle.heroes[i].y );
				}
				break;	
			
			}
		}
		break;
	}
	
}

/**
 * Per-frame driver for the monster at monsterIndex acting against the hero at heroIndex. Mode 0 is
 * setup: it places the monster beside a hero and picks mode 1 for an attack (skillId -1) or mode 4
 * for a skill. Modes 1, 4 and 5 then play the move and end through finishMonsterAttack or
 * finishMonsterSkill. Several kinds interleave two animation modes in one frame and keep the
 * second mode's frame in savedValue.
 */
public final void updateMonsterAction(int slot){


	switch(battle.monsters[battle.monsterIndex].mode){
	case 0:
		switch(battle.monsters[battle.monsterIndex].kind){
		
		case 0:
		case 17:
		case 28:
			
			// Kinds 0, 17 and 28 always take the attack path, whatever skillId holds, standing 65
			// pixels left of and 1 above the target hero.
			battle.monsters[battle.monsterIndex].x = battle.heroes[battle.heroIndex].x - 65;
			battle.monsters[battle.monsterIndex].y = battle.heroes[battle.heroIndex].y - 1;
			battle.monsters[battle.monsterIndex].setMode(1);
			
			// Most setup branches prepend action 25 and complete the slot on this same frame.
			// Kinds 7, 24, 25, 27 and 26 do neither here.
			battle.prependAction(25,battle.actionQueue);	
			battle.completeAction(slot);
			break;

		case 1:
		
			if(skillId == -1){

				battle.monsters[battle.monsterIndex].x = battle.heroes[battle.heroIndex].x - 30;
				battle.monsters[battle.monsterIndex].y = battle.heroes[battle.heroIndex].y + 1;
				battle.monsters[battle.monsterIndex].setMode(1);
				
			}
			else{
				
				battle.monsters[battle.monsterIndex].setMode(4);
			}
			
			battle.prependAction(25,battle.actionQueue);	
			battle.completeAction(slot);
			break;		
		case 2:

			// savedValue 1 is set when kind 2's mode-4 animation ends, which also puts the monster
			// back in mode 0 and skillAnim in mode 1. From then on each frame advances skillAnim,
			// hits every hero on steps 4 and 6, and finishes the skill when skillAnim ends.
			// paintMonsterAction draws skillAnim over every hero while this flag is 1.
			if(savedValue == 1){
				
				if(skillAnim.advance() ) {
					savedValue = 0;
					finishMonsterSkill(slot);
				}
				switch(skillAnim.step){
				case 4:
				case 6:
					for(int i =0;i<battle.heroes.length;i++){
						battle.monsterSkillHitHero(1,i);
					}
					break;
				}
				
				break;
			}
			
			
			if(skillId == -1){

				battle.monsters[battle.monsterIndex].setMode(1);
				battle.monsters[battle.monsterIndex].x = battle.heroes[battle.heroIndex].x - 35;
				battle.monsters[battle.monsterIndex].y = battle.heroes[battle.heroIndex].y - 1;
			}
			else{
				// Cleared here so the flag path above is taken only after mode 4 sets it.
				savedValue = 0;
				battle.monsters[battle.monsterIndex].setMode(4);
			}
			
			battle.prependAction(25,battle.actionQueue);	
			battle.completeAction(slot);
			break;
		case 3:
		case 9:
		case 10:
		case 11:
		case 12:
		case 21:
		case 22:
		case 29:
		case 30:

			// This group is placed 50 pixels left of the target hero for both the attack and the
			// skill, and the slot is completed before the mode is chosen.
			battle.monsters[battle.monsterIndex].x = battle.heroes[battle.heroIndex].x-50;
			battle.monsters[battle.monsterIndex].y = battle.heroes[battle.heroIndex].y + 1;		
			battle.prependAction(25,battle.actionQueue);	
			battle.completeAction(slot);				
			if(skillId == -1){
				
				battle.monsters[battle.monsterIndex].setMode(1);
			}
			else{

				battle.monsters[battle.monsterIndex].setMode(4);
			}
			
			break;
		case 4:
		case 23:
			battle.prependAction(25,battle.actionQueue);	
			battle.completeAction(slot);					
			if(skillId == -1){
				
				// Kinds 4 and 23 position themselves only for an attack, and measure from
				// heroes[0] rather than from the current target.
				battle.monsters[battle.monsterIndex].x = battle.heroes[0].x - 65;
				battle.monsters[battle.monsterIndex].y = battle.heroes[0].y + 1;
				battle.monsters[battle.monsterIndex].setMode(1);
			}
			else{
				battle.monsters[battle.monsterIndex].setMode(4);
			}
			
			break;
		case 5:
		case 13:
			battle.prependAction(25,battle.actionQueue);	
			battle.completeAction(slot);					
			if(skillId == -1){
				
				battle.monsters[battle.monsterIndex].x = battle.heroes[0].x - 50;
				battle.monsters[battle.monsterIndex].y = battle.heroes[0].y + 1;
				battle.monsters[battle.monsterIndex].setMode(1);
			}
			else{
				battle.monsters[battle.monsterIndex].setMode(4);
			}
			
			break;
		case 6:
			
			battle.prependAction(25,battle.actionQueue);	
			battle.completeAction(slot);					
			
			if(skillId == -1){
				battle.monsters[battle.monsterIndex].x = battle.heroes[0].x - 40;
				battle.monsters[battle.monsterIndex].y = battle.heroes[0].y + 1;
				battle.monsters[battle.monsterIndex].setMode(1);
			}
			else {
				battle.monsters[battle.monsterIndex].setMode(4);
				battle.monsters[battle.monsterIndex].y += 100;
				battle.monsters[battle.monsterIndex].bobY = -100;
			}
			
			break;
		// Kind 7 goes to mode 4 without moving and without releasing the slot here;
		// finishMonsterSkill releases it later.
		case 7:
			battle.monsters[battle.monsterIndex].setMode(4);
			break;
		case 8:
			if(skillId == -1){
				battle.monsters[battle.monsterIndex].x = battle.heroes[battle.heroIndex].x - 50;
				battle.monsters[battle.monsterIndex].y = battle.heroes[battle.heroIndex].y + 1;
				battle.monsters[battle.monsterIndex].setMode(1);
			}
			else {
				// Kind 8 measures its attack from the target hero but its skill from heroes[0].
				battle.monsters[battle.monsterIndex].x = battle.heroes[0].x - 50;
				battle.monsters[battle.monsterIndex].y = battle.heroes[0].y + 1;
				battle.monsters[battle.monsterIndex].setMode(4);
			}
			
			battle.prependAction(25,battle.actionQueue);	
			battle.completeAction(slot);					
			break;
		case 14:
		case 15:
		case 16:
			
			if(skillId == -1){
				battle.monsters[battle.monsterIndex].setMode(1);
				battle.monsters[battle.monsterIndex].x = battle.heroes[battle.heroIndex].x - 65;
				battle.monsters[battle.monsterIndex].y = battle.heroes[battle.heroIndex].y - 1;
			}
			else {
				battle.monsters[battle.monsterIndex].setMode(4);
			}
			
			battle.prependAction(25,battle.actionQueue);	
			battle.completeAction(slot);					
			break;
			
		case 18:
		case 19:
		case 20:
			
			battle.monsters[battle.monsterIndex].x = battle.heroes[battle.heroIndex].x - 30;
			battle.monsters[battle.monsterIndex].y = battle.heroes[battle.heroIndex].y + 1;
			battle.monsters[battle.monsterIndex].setMode(1);
			battle.prependAction(25,battle.actionQueue);	
			battle.completeAction(slot);					
			break;
		case 24:
		case 25:
		case 27:
			
			// Kinds 24, 25 and 27 always attack, and their slot is released only by
			// finishMonsterAttack.
			battle.monsters[battle.monsterIndex].setMode(1);
			battle.monsters[battle.monsterIndex].x = battle.heroes[battle.heroIndex].x - 35;
			battle.monsters[battle.monsterIndex].y = battle.heroes[battle.heroIndex].y - 1;
			
			break;
		case 26:
			
			// Kind 26 always uses mode 4, then mode 5, and finishes through finishMonsterAttack
			// rather than finishMonsterSkill.
			battle.monsters[battle.monsterIndex].setMode(4);
			
			break;
			
		}
		
		break;
	// Mode 1 is the plain attack. monsterBlastHero(1, heroIndex) fires on a kind-specific step
	// checked before advance(), and finishMonsterAttack runs once advance() returns true. Kind 1
	// fires twice, on steps 2 and 5.
	case 1:
		switch(battle.monsters[battle.monsterIndex].kind){
			
		case 0:
		case 28:
			if(battle.monsters[battle.monsterIndex].step == 5)	battle.monsterBlastHero(1,battle.heroIndex);	
			if(battle.monsters[battle.monsterIndex].advance()) {
				finishMonsterAttack(slot);
			}
			break;
		case 1:
			if(battle.monsters[battle.monsterIndex].step == 2 || battle.monsters[battle.monsterIndex].step == 5)	battle.monsterBlastHero(1,battle.heroIndex);	
			if(battle.monsters[battle.monsterIndex].advance()) {
				finishMonsterAttack(slot);
			}
			break;	

		case 2:
		case 3:
		case 9:
		case 12:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 24:
		case 25:
		case 27:
		case 29:
		case 30:
			if(battle.monsters[battle.monsterIndex].step == 2)	battle.monsterBlastHero(1,battle.heroIndex);	
			if(battle.monsters[battle.monsterIndex].advance()) {
				finishMonsterAttack(slot);
			}
			break;
		
		// Kind 4 checks its step after advancing. It hits every hero on step 7 and shakes the
		// screen with offsetY 10, then -7, then 4, then 0.
		case 4:
			if(battle.monsters[battle.monsterIndex].advance()){
				finishMonsterAttack(slot);
			}
			
			switch(battle.monsters[battle.monsterIndex].step){
			case 7:
				for(int i =0;i<battle.heroes.length;i++){
					battle.monsterSkillHitHero(1,i);
				}
				battle.offsetY = 10;
				break;
			case 8:
				battle.offsetY = -7;
				break;
			case 9:
				battle.offsetY = 4;
				break;
			case 10:
				battle.offsetY = 0;
				break;
			}
			break;
		case 5:
		case 6:
		case 13:
		case 14:
		case 15:
		case 16:
		case 23:
			if(battle.monsters[battle.monsterIndex].step == 3)	battle.monsterBlastHero(1,battle.heroIndex);
			if(battle.monsters[battle.monsterIndex].advance()) {
				finishMonsterAttack(slot);
			}
			break;
		case 8:
			// Kind 8 sets the offsets and fires its blast on step 6 before advancing, with offsetY
			// going 10, -10, 10 and back to 0 on step 8.
			switch(battle.monsters[battle.monsterIndex].step){
			case 5:
			case 7:
				battle.offsetY = 10;
				break;
			case 6:
				battle.offsetY = -10;
				battle.monsterBlastHero(1,battle.heroIndex);
				break;
			case 8:
				battle.offsetY = 0;
				break;
			}
				
			if(battle.monsters[battle.monsterIndex].advance()) {
				finishMonsterAttack(slot);
			}
			break;
			
		case 10:
			if(battle.monsters[battle.monsterIndex].step == 4){
				battle.monsterBlastHero(1,battle.heroIndex);
			}
			if(battle.monsters[battle.monsterIndex].advance()) {
				finishMonsterAttack(slot);
			}
			
			break;
		case 11:
			if(battle.monsters[battle.monsterIndex].step == 5){
				battle.monsterBlastHero(1,battle.heroIndex);
			}
			if(battle.monsters[battle.monsterIndex].advance()) {
				finishMonsterAttack(slot);
			}

			break;
		}
		break;
	case 4:
		
		switch(battle.monsters[battle.monsterIndex].kind){
		
		// Kind 1's skill moves next to heroes[0] when mode 4 ends, and does its hitting in mode 5.
		case 1:
			if(battle.monsters[battle.monsterIndex].advance()) {
				battle.monsters[battle.monsterIndex].x = battle.heroes[0].x - 50;
				battle.monsters[battle.monsterIndex].y = battle.heroes[0].y + 1;
				battle.monsters[battle.monsterIndex].setMode(5);
			}
			break;
		case 2:
			if(battle.monsters[battle.monsterIndex].advance()) {
				battle.monsters[battle.monsterIndex].setMode(0);
				skillAnim.setMode(1);
				savedValue = 1;
			}
			break;
		// Kind 3 hits the target on odd steps 3 to 9 and every hero on step 18, shaking offsetY
		// through -10, 10 and 0. offsetY is also zeroed when the skill ends. paintMonsterAction
		// draws skillAnim over the monster on steps 18 and 19.
		case 3:
			if(battle.monsters[battle.monsterIndex].advance()) {
				finishMonsterSkill(slot);
				battle.offsetY = 0;
			}
			
			switch(battle.monsters[battle.monsterIndex].step){
			case 3:
			case 5:
			case 7:
			case 9:
				battle.monsterSkillHitHero(1,battle.heroIndex);
				break;
			case 18:
				for(int i =0;i<battle.heroes.length;i++){
					battle.monsterSkillHitHero(1,i);
					battle.offsetY = -10;
				}
				break;
			case 19:
				battle.offsetY = 10;
				break;
			case 20:
				battle.offsetY = 0;
				break;
			}
			break;
		// Kinds 4, 5 and 6 only play mode 4 here and do their hitting in mode 5.
		case 4:
		case 5:
		case 6:
			if(battle.monsters[battle.monsterIndex].advance()) {
				battle.monsters[battle.monsterIndex].setMode(5);
			}
			break;
		case 7:
			// Kind 7 checks step 5 before advancing and hits every hero once.
			if(battle.monsters[battle.monsterIndex].step == 5){
				for(int i =0;i<battle.heroes.length;i++){
					battle.monsterSkillHitHero(1,i);
				}
			}
			if(battle.monsters[battle.monsterIndex].advance()) {
				finishMonsterSkill(slot);
			}
			break;
		case 8:
			if(battle.monsters[battle.monsterIndex].step == 4){
				for(int i =0;i<battle.heroes.length;i++){
					battle.monsterSkillHitHero(1,i);
				}
			}
			if(battle.monsters[battle.monsterIndex].advance()) {
				finishMonsterSkill(slot);
			}
			break;
		// Kinds 13 to 16 share one pattern. The mode-4 step is kept in the local frame across the
		// swap, and the mode-5 step is kept in savedValue between updates. Only the mode-5
		// animation ending finishes the skill, which then clears savedValue to 0. Hits are checked
		// on the mode-5 step before that animation advances.
		case 13:
		{
			// the skill animation runs in mode 5 at the saved frame, then mode 4 is restored
			battle.monsters[battle.monsterIndex].advance();
			// Saved because switching to mode 5 moves the shared step; setFrame(frame) below puts
			// mode 4 back where it was.
			int frame = battle.monsters[battle.monsterIndex].step;
			battle.monsters[battle.monsterIndex].setMode(5);
			battle.monsters[battle.monsterIndex].setFrame(savedValue);
			switch(battle.monsters[battle.monsterIndex].step){
			case 3:
			case 5:
				for(int i =0;i<battle.heroes.length;i++){
					battle.monsterSkillHitHero(1,i);
				}
				break;
			}
			if(battle.monsters[battle.monsterIndex].advance()) {
				finishMonsterSkill(slot);
				savedValue = 0;
			}
			else {
				savedValue = battle.monsters[battle.monsterIndex].step;
				battle.monsters[battle.monsterIndex].setMode(4);
				battle.monsters[battle.monsterIndex].setFrame(frame);
			}
			break;
		}
		case 14:
		{
			battle.monsters[battle.monsterIndex].advance();
			int frame = battle.monsters[battle.monsterIndex].step;
			battle.monsters[battle.monsterIndex].setMode(5);
			battle.monsters[battle.monsterIndex].setFrame(savedValue);
			switch(battle.monsters[battle.monsterIndex].step){
			case 3:
			case 10:
				for(int i =0;i<battle.heroes.length;i++){
					battle.monsterSkillHitHero(1,i);
				}
				break;
			}
			// offsetY is 5 on even mode-5 steps and -5 on odd ones, and both offsets return to 0
			// on step 13.
			switch(battle.monsters[battle.monsterIndex].step){
			case 0:
			case 2:
			case 4:
			case 6:
			case 8:
			case 10:
			case 12:
				battle.offsetY = 5;
				break;
			case 1:
			case 3:
			case 5:
			case 7:
			case 9:
			case 11:
				battle.offsetY = -5;
				break;
			case 13:
				battle.offsetX = 0;
				battle.offsetY = 0;
				break;
			}
			if(battle.monsters[battle.monsterIndex].advance()) {
				finishMonsterSkill(slot);
				savedValue = 0;
			}
			else {
				savedValue = battle.monsters[battle.monsterIndex].step;
				battle.monsters[battle.monsterIndex].setMode(4);
				battle.monsters[battle.monsterIndex].setFrame(frame);
			}
			break;
		}
		case 15:
		{
			battle.monsters[battle.monsterIndex].advance();
			int frame = battle.monsters[battle.monsterIndex].step;
			battle.monsters[battle.monsterIndex].setMode(5);
			battle.monsters[battle.monsterIndex].setFrame(savedValue);
			// Kinds 15 and 16 pass 3 instead of 1 as the first argument of monsterSkillHitHero,
			// hitting every hero on steps 1, 3 and 5.
			switch(battle.monsters[battle.monsterIndex].step){
			case 1:
			case 3:
			case 5:
				for(int i =0;i<battle.heroes.length;i++){
					battle.monsterSkillHitHero(3,i);
				}
				break;
			}
			switch(battle.monsters[battle.monsterIndex].step){
			case 0:
			case 2:
			case 4:
			case 6:
				battle.offsetY = 5;
				break;
			case 1:
			case 3:
			case 5:
				battle.offsetY = -5;
				break;
			case 7:
				battle.offsetX = 0;
				battle.offsetY = 0;
				break;
			}
			if(battle.monsters[battle.monsterIndex].advance()) {
				finishMonsterSkill(slot);
				savedValue = 0;
			}
			else {
				savedValue = battle.monsters[battle.monsterIndex].step;
				battle.monsters[battle.monsterIndex].setMode(4);
				battle.monsters[battle.monsterIndex].setFrame(frame);
			}
			break;
		}
		case 16:
		{
			battle.monsters[battle.monsterIndex].advance();
			int frame = battle.monsters[battle.monsterIndex].step;
			battle.monsters[battle.monsterIndex].setMode(5);
			battle.monsters[battle.monsterIndex].setFrame(savedValue);
			switch(battle.monsters[battle.monsterIndex].step){
			case 1:
			case 3:
			case 5:
				for(int i =0;i<battle.heroes.length;i++){
					battle.monsterSkillHitHero(3,i);
				}
				break;
			}
			if(battle.monsters[battle.monsterIndex].advance()) {
				finishMonsterSkill(slot);
				savedValue = 0;
			}
			else {
				savedValue = battle.monsters[battle.monsterIndex].step;
				battle.monsters[battle.monsterIndex].setMode(4);
				battle.monsters[battle.monsterIndex].setFrame(frame);
			}
			break;
		}
		case 22:
			
			// Kind 22 is timed by skillAnim instead of its own frames, with six hits on even steps
			// 2 to 12. paintMonsterAction draws skillAnim 30 pixels left of heroes[0].
			if(skillAnim.advance()){
				finishMonsterSkill(slot);
			}
			
			switch(skillAnim.step){
			case 2:
			case 4:				
			case 6:
			case 8:
			case 10:
			case 12:
				for(int i =0;i<battle.heroes.length;i++){
					battle.monsterSkillHitHero(1,i);
				}
				break;
			}
			break;
			
		case 23:
			
			// Kind 23 shakes the screen diagonally, alternating (5, -5) and (-5, 5) over steps 0
			// to 4, and hits every hero on step 2. Both offsets are zeroed when it finishes.
			switch(battle.monsters[battle.monsterIndex].step){
			
			case 0:
				battle.offsetX = 5;
				battle.offsetY = -5;
				break;
			case 1:
				battle.offsetX = -5;
				battle.offsetY = 5;
				break;
			case 2:
				if(battle.monsters[battle.monsterIndex].step == 2){
					for(int i =0;i<battle.heroes.length;i++){
						battle.monsterSkillHitHero(1,i);
					}
				}
				
				battle.offsetX = 5;
				battle.offsetY = -5;
				break;
				
			case 3:
				battle.offsetX = -5;
				battle.offsetY = 5;
				break;
				
			case 4:
				battle.offsetX = 5;
				battle.offsetY = -5;
				break;
			}
			
			if(battle.monsters[battle.monsterIndex].advance()) {
				battle.offsetX = battle.offsetY = 0;
				finishMonsterSkill(slot);
			}
			break;
			
		case 26:
			// Clearing savedValue here makes mode 5's interleaved mode-6 animation start at frame
			// 0.
			if(battle.monsters[battle.monsterIndex].advance()) {
				battle.monsters[battle.monsterIndex].setMode(5);
				savedValue = 0;
			}
			break;	
		}
		break;
		
	case 5:
		switch(battle.monsters[battle.monsterIndex].kind){
		
		case 1:
			// Kind 1 hits every hero on steps 12, 13 and 14. The return after finishing skips the
			// step checks on the last frame.
			if(battle.monsters[battle.monsterIndex].advance()) {
				finishMonsterSkill(slot);
				savedValue = 0;
				return;
			}
			switch(battle.monsters[battle.monsterIndex].step){
			case 12:
			case 13:
			case 14:
				for(int i =0;i<battle.heroes.length;i++){
					battle.monsterSkillHitHero(1,i);
				}
				break;
			}
			break;
		case 4:
			// Kind 4 rests in mode 5 but plays mode 6 from savedValue. It swaps in mode 6,
			// advances, checks hits on steps 2, 4, 6 and 12, stores the step back in savedValue
			// and swaps back.
			battle.monsters[battle.monsterIndex].setMode(6);
			battle.monsters[battle.monsterIndex].setFrame(savedValue);
			if(battle.monsters[battle.monsterIndex].advance()) {
				finishMonsterSkill(slot);
				savedValue = 0;
				return;
			}
			switch(battle.monsters[battle.monsterIndex].step){
			case 2:
			case 4:
			case 6:
			case 12:
				for(int i =0;i<battle.heroes.length;i++){
					battle.monsterSkillHitHero(1,i);
				}
				break;
			}
			savedValue = battle.monsters[battle.monsterIndex].step;
			battle.monsters[battle.monsterIndex].setMode(5);
			break;
		case 5:
			if(battle.monsters[battle.monsterIndex].advance()) {
				finishMonsterSkill(slot);
				savedValue = 0;
			}
			// Kind 5 hits every hero on steps 3, 5 and 7 with offsetY -10, uses offsetY 10 on
			// steps 4 and 6, and resets it on step 8.
			switch(battle.monsters[battle.monsterIndex].step){
			case 3:
			case 5:
			case 7:
				battle.offsetY = -10;
				for(int i =0;i<battle.heroes.length;i++){
					battle.monsterSkillHitHero(1,i);
				}
				break;
			case 4:
			case 6:
				battle.offsetY = 10;
				break;
			case 8:
				battle.offsetY = 0;
				break;
			}
			break;
		case 6:
			// savedValue counts the shake frames here
			battle.monsters[battle.monsterIndex].advance();
			savedValue++;
			// offsetX is -5 on even counts and 5 on odd ones. Heroes are hit whenever the count is
			// a multiple of 3, which gives four hits at 3, 6, 9 and 12. At 14 the skill ends and
			// the 100-pixel drop and bobY of kind 6's setup are undone.
			if(savedValue % 2 == 0){
				battle.offsetX = -5;
			}
			else{
				battle.offsetX = 5;
			}
			if(savedValue % 3 == 0){
				for(int i =0;i<battle.heroes.length;i++){
					battle.monsterSkillHitHero(1,i);
				}
			}
			if(savedValue == 14){
				finishMonsterSkill(slot);
				battle.offsetX = 0;
				savedValue = 0;
				battle.monsters[battle.monsterIndex].y -= 100;
				battle.monsters[battle.monsterIndex].bobY = 0;
			}
			break;
		case 26:
			// Like kind 4 but finishing through finishMonsterAttack. The switch reads savedValue
			// after it is updated, so blasts fire on stored steps 1, 3, 5 and 7. After finishing,
			// savedValue is 0, so no blast fires on that frame.
			battle.monsters[battle.monsterIndex].setMode(6);
			battle.monsters[battle.monsterIndex].setFrame(savedValue);
			if(battle.monsters[battle.monsterIndex].advance()) {
				finishMonsterAttack(slot);
				savedValue = 0;
			}
			else {
				savedValue = battle.monsters[battle.monsterIndex].step;
				battle.monsters[battle.monsterIndex].setMode(5);
			}
			switch(savedValue){
			case 1:
			case 3:
			case 5:
			case 7:
				battle.monsterBlastHero(4,battle.heroIndex);
				break;
			}
			break;
		}
		
		break;
	
		}
		
	}

	/**
	 * Ends a monster skill: clears every hero's effectHit, returns the monster to mode 0, prepends
	 * action 26, completes the slot and then rolls the skill's effect. Column 1 of skillTable
	 * chooses the roll: 0 rolls each unprotected hero, and any other value rolls only the hero at
	 * heroIndex. A roll succeeds when GfxUtil.randomBelow(100) is less than skillPower at column
	 * skillLevelOf(skillId)+10. With 30 there, a roll of 29 succeeds and 30 fails. The level comes
	 * from the hero at heroIndex's type.
	 */
	private void finishMonsterSkill(int slot){
		
		for(int i = 0;i<battle.heroes.length;i++){
			battle.heroes[i].effectHit = false;
		}
		boolean strike = false;
	
		battle.selectedIndex = -1;
		battle.monsters[battle.monsterIndex].setMode(0);	
		battle.prependAction(26,battle.actionQueue);
	
		battle.completeAction(slot);
		
		// Reset before rolling, so the switch at the end acts only when a roll in this call set
		// it.
		battle.effectId = -1;
		
		if(skillId < 0) return;
		
			if(Actor2.skillTable[skillId][0] != -1){

				if(Actor2.skillTable[skillId][1] == 0){
					
					for(int i =0;i<battle.heroes.length;i++){
						if((!battle.heroes[i].isProtected()) && GfxUtil.randomBelow(100)  < Actor2.skillPower[skillId][GameScreen.heroes[battle.heroes[battle.heroIndex].typeIndex].skillLevelOf(skillId)+10]){
							strike = true;
							battle.heroes[i].effectHit = true;
						}
					}
					
					// Action 41 is prepended once however many heroes were hit, and casterIndex
					// records the monster.
					if(strike){
						battle.effectId = Actor2.skillTable[skillId][0];
						
						battle.prependAction(41,battle.actionQueue);				
						
						casterIndex = battle.monsterIndex;
					}
				}
				else{
					// A protected single target returns before the switch below, so skillAnim
					// keeps its current mode.
					if(battle.heroes[battle.heroIndex].isProtected() ) return;
					if( GfxUtil.randomBelow(100)  < Actor2.skillPower[skillId][GameScreen.heroes[battle.heroes[battle.heroIndex].typeIndex].skillLevelOf(skillId)+10]){
						battle.heroes[battle.heroIndex].effectHit = true;
						battle.effectId = Actor2.skillTable[skillId][0];
						
						battle.prependAction(41,battle.actionQueue);	
						
						casterIndex = battle.monsterIndex;
					}					
				}
			}
			
		// Only effect 12 changes skillAnim, to mode 2; other effect ids leave it as it is.
		switch(battle.effectId){
		
		case 12:
			skillAnim.setMode(2);
			break;
		}
	}
	/**
	 * Ends a hero skill: clears every monster's effectHit, puts the hero back into the mode held
	 * in animState, rolls the effect, queues the follow-up action and completes the slot. Column 4
	 * of skillTable picks the side. 0 rolls against living monsters, while 1 or 2 rolls against
	 * living heroes. Column 1 picks all units (0) or a single one, monsterIndex or targetIndex.
	 * The chance is the same skillPower column as in finishMonsterSkill, here looked up through
	 * the caster.
	 */
	private void finishHeroSkill(int slot){
		int landed  = 0;
		
		for(int i = 0;i<battle.monsters.length;i++){
			battle.monsters[i].effectHit = false;
		}
		battle.heroes[battle.heroIndex].setMode(battle.heroes[battle.heroIndex].animState);
		
		if(Actor2.skillTable[skillId][0] != -1){
			if(Actor2.skillTable[skillId][4] == 0){
				
				if(Actor2.skillTable[skillId][1] == 0){
					
					for(int i =0;i<battle.monsters.length;i++){
						if(battle.monsters[i].alive )	{
							
							if( GfxUtil.randomBelow(100)  < Actor2.skillPower[skillId][GameScreen.heroes[battle.heroes[battle.heroIndex].typeIndex].skillLevelOf(skillId)+10]){
								landed = 1;							
								
								battle.monsters[i].effectHit = true;
							}
						}
					}
					
				}
				else{
					if( GfxUtil.randomBelow(100)  < Actor2.skillPower[skillId][GameScreen.heroes[battle.heroes[battle.heroIndex].typeIndex].skillLevelOf(skillId)+10]){
						landed = 1;							
						
						battle.monsters[battle.monsterIndex].effectHit = true;
					}	
				}
				
				// landed only ever goes from 0 to 1, so it acts as a flag. Action 33 replaces the
				// usual 23 when at least one monster was affected.
				int value = (landed != 0) ? 33 : 23;
				
				battle.prependAction(value,battle.actionQueue);	
				
			}else if(Actor2.skillTable[skillId][4] == 1 || Actor2.skillTable[skillId][4] == 2){
				
				if(Actor2.skillTable[skillId][1] == 0){
					
					for(int i =0;i<battle.heroes.length;i++){
						if((battle.heroes[i]).alive)	{
							
							if( GfxUtil.randomBelow(100)  < Actor2.skillPower[skillId][GameScreen.heroes[battle.heroes[battle.heroIndex].typeIndex].skillLevelOf(skillId)+10]){
								landed = 1;							
								
								battle.heroes[i].effectHit = true;
							}
						}
					}
					
				}
				else{
					if( GfxUtil.randomBelow(100)  < Actor2.skillPower[skillId][GameScreen.heroes[battle.heroes[battle.heroIndex].typeIndex].skillLevelOf(skillId)+10]){
						landed = 1;							
						
						battle.heroes[battle.targetIndex].effectHit = true;
					}	
				}
				
				// For an effect on heroes, 41 is queued only on success, and 23 is always queued.
				if(landed != 0)	battle.prependAction(41,battle.actionQueue);					
				battle.prependAction(23,battle.actionQueue);	
				
			}
			
			// When any roll lands, effectId takes the skill's effect, and effects 0 to 3 switch
			// skillAnim to mode 1.
			if(landed != 0){
				battle.effectId = Actor2.skillTable[skillId][0];				
				switch(battle.effectId){
				
				case 0:
				case 1:	
				case 2:	
				case 3:	
					skillAnim.setMode(1);
					break;
				}
			}
		}		
		else{
			// A skill without an effect only queues 23 before the slot is completed.
			battle.prependAction(23,battle.actionQueue);	
		}		
		battle.completeAction(slot);
		
	}

	/**
	 * Ends a plain monster attack the same way finishMonsterSkill starts, then rolls the monster's
	 * own effect. stats[8] is the percent chance and stats[7] the skill row. On success it
	 * overwrites the static skillId with that row, records casterIndex, calls
	 * battle.selectSkillAnim and sets skillAnim's mode from the effect id. Ids 0 and 1 give mode
	 * 1, 2 gives mode 0 and 12 gives mode 2.
	 */
	private void finishMonsterAttack(int slot){
		
		for(int i = 0;i<battle.heroes.length;i++){
			battle.heroes[i].effectHit = false;
		}
			
		battle.selectedIndex = -1;
		battle.monsters[battle.monsterIndex].setMode(0);	
		battle.prependAction(26,battle.actionQueue);
	
		battle.completeAction(slot);
		
		// The slot is already completed, so a protected target still ends the attack normally,
		// just without an effect roll.
		if(battle.heroes[battle.heroIndex].isProtected() ) return;

		// For example, stats[8] of 25 means rolls 0 to 24 apply the effect.
		if( GfxUtil.randomBelow(100)  < battle.monsters[battle.monsterIndex].stats[8]){
			battle.heroes[battle.heroIndex].effectHit = true;
			
			battle.prependAction(41,battle.actionQueue);	
			battle.effectId = Actor2.skillTable[battle.monsters[battle.monsterIndex].stats[7]][0];
				
			skillId = battle.monsters[battle.monsterIndex].stats[7];
			casterIndex = battle.monsterIndex;
			battle.selectSkillAnim(skillId);
		}
		else {
			return;
		}
		
		switch(battle.effectId){
		
		case 0:
		
		case 1:	
			skillAnim.setMode(1);
			break;
		case 2:	
			skillAnim.setMode(0);
			break;
			
		case 12:	
			skillAnim.setMode(2);
			break;
		
		}
	}		

	
	 /**
	  * Draws the extra images for updateMonsterAction's current frame. For kinds that keep a
	  * second animation, it swaps the monster into mode 5 or 6 at the matching frame. It draws
	  * that mode at hero positions rather than the monster's own, then switches the mode back.
	  */
	 public final void paintMonsterAction (final Graphics g) {
		
			switch(battle.monsters[battle.monsterIndex].mode){
			case 0:
				switch(battle.monsters[battle.monsterIndex].kind){
				case 2:
					if(savedValue  == 1){
						for(int i =0;i<battle.heroes.length;i++){
							skillAnim.draw(g, battle.heroes[i].x ,battle.heroes[i].y );							
						}						
					}
					break;
				}
				break;
			case 4:
				switch(battle.monsters[battle.monsterIndex].kind){
				
				case 3:
					
					if(battle.monsters[battle.monsterIndex].step == 18 || battle.monsters[battle.monsterIndex].step == 19){
						skillAnim.draw(g,battle.monsters[battle.monsterIndex].x ,battle.monsters[battle.monsterIndex].y );
					}
					break;
					
				case 7:
				{
						// Kind 7's mode-5 image is drawn at the same step as mode 4, once over
						// each hero.
						int frame = battle.monsters[battle.monsterIndex].step;
						battle.monsters[battle.monsterIndex].setMode(5);
						battle.monsters[battle.monsterIndex].setFrame(frame);
						for(int i =0;i<battle.heroes.length;i++){
							battle.monsters[battle.monsterIndex].draw(g, battle.heroes[i].x ,battle.heroes[i].y );
						}
						battle.monsters[battle.monsterIndex].setMode(4);
						battle.monsters[battle.monsterIndex].setFrame(frame);
					break;
				}
				case 22:
					skillAnim.draw(g, battle.heroes[0].x -30, battle.heroes[0].y);
					break;
				
				case 13:
				case 14:
				case 15:
				case 16:
				{
					// Kinds 13 to 16 draw mode 5 at savedValue, the step the update stored, and
					// then restore mode 4 at its own frame.
					int frame = battle.monsters[battle.monsterIndex].step;
					
					battle.monsters[battle.monsterIndex].setMode(5);
					battle.monsters[battle.monsterIndex].setFrame(savedValue);
					for(int i =0;i<battle.heroes.length;i++){
						battle.monsters[battle.monsterIndex].draw(g, battle.heroes[i].x ,battle.heroes[i].y );			
					}	
					battle.monsters[battle.monsterIndex].setMode(4);
					battle.monsters[battle.monsterIndex].setFrame(frame);
					
					break;				
				}
				case 23:
				{
					int frame = battle.monsters[battle.monsterIndex].step;
					
					battle.monsters[battle.monsterIndex].setMode(5);
					battle.monsters[battle.monsterIndex].setFrame(frame);
					for(int i =0;i<battle.heroes.length;i++){
						battle.monsters[battle.monsterIndex].draw(g, battle.heroes[i].x ,battle.heroes[i].y );			
					}	
					battle.monsters[battle.monsterIndex].setMode(4);
					battle.monsters[battle.monsterIndex].setFrame(frame);
					break;
				}
				}
				
				break;
				
			case 5:
				
				switch(battle.monsters[battle.monsterIndex].kind){
				
				case 5:
					// Painting kind 5 writes savedValue: the mode-5 step is copied there so the
					// mode-6 overlay is drawn at the same step.
					savedValue = battle.monsters[battle.monsterIndex].step;
					battle.monsters[battle.monsterIndex].setMode(6);
					battle.monsters[battle.monsterIndex].setFrame(savedValue);
					battle.monsters[battle.monsterIndex].draw(g, battle.heroes[0].x ,battle.heroes[0].y );
					battle.monsters[battle.monsterIndex].setMode(5);
					battle.monsters[battle.monsterIndex].setFrame(savedValue);
					break;

				case 26:

					battle.monsters[battle.monsterIndex].setMode(6);
					battle.monsters[battle.monsterIndex].setFrame(savedValue);
					battle.monsters[battle.monsterIndex].draw(g, battle.heroes[battle.heroIndex].x ,battle.heroes[battle.heroIndex].y );
					battle.monsters[battle.monsterIndex].setMode(5);
				
					break;
					
				case 4:

					battle.monsters[battle.monsterIndex].setMode(6);
					battle.monsters[battle.monsterIndex].setFrame(savedValue);
					battle.monsters[battle.monsterIndex].draw(g, battle.heroes[0].x ,battle.heroes[0].y );
					battle.monsters[battle.monsterIndex].setMode(5);
					
					break;	
				}
				
				break;
				
			}
}

/**
 * Puts the monster into mode 2 and deals skill damage. The base is caster spirit ×
 * skillPower[skillId][skillLevel] / 100, so spirit 50 and power 120 give 60; calcSkillDamage turns
 * that base into the final value for this monster. The result goes to applyDamage, and its
 * absolute value comes off stats[0]. It reads the static skillId, so that must already hold a
 * valid row.
 */
private void skillHitMonster(int index){
	battle.monsters[index].setMode(2);
int value= battle.calcSkillDamage(GameScreen.heroes[battle.heroes[battle.heroIndex].typeIndex].spirit * Actor2.skillPower[skillId][battle.skillLevel] / 100,index);	
System.out.println("value="+ value);
	battle.monsters[index].applyDamage(value);
	battle.monsters[index].stats[0] -= Math.abs(value);
}


 /**
  * Moves a short static sequence on by one phase per call, so the first call goes to phase 1.
  * Phase 3 puts every living monster into mode 2 and deals the fixed value through applyDamage and
  * stats[0]. Phase 5 returns living monsters to mode 0. Phase 6 queues 23, completes the slot and
  * wraps to 0. Being static, it reaches monsters and the queue through BattleScreen's static
  * members.
  */
 public static void advancePhase(int slot) {
	phase++;
	
	switch(phase){
	
	case 3:
		
		for(int i =0;i< BattleScreen.monsters.length;i++){
			
			if(BattleScreen.monsters[i].alive ) {
					BattleScreen.monsters[i].setMode(2);
				int value = 999999;
					BattleScreen.monsters[i].applyDamage(value);
					BattleScreen.monsters[i].stats[0] -= Math.abs(value);			
			}					
		}				
break;
	case 5:
		
		for(int i =0;i< BattleScreen.monsters.length;i++){
			if(BattleScreen.monsters[i].alive )  BattleScreen.monsters[i].setMode(0);	
		}		
		
		break;
		
	case 6:
		
		BattleScreen.prependAction(23,BattleScreen.actionQueue);					
		BattleScreen.completeAction(slot);
		
		phase = 0;
		break;
	}

}
/**
 * Fills the whole screen red on phases 1 and 3 and black on phases 0 and 2, and draws nothing on 4
 * to 6. Phase 0 is the resting value, so calling this outside the sequence blacks out the screen.
 */
public static void paintPhaseOverlay(Graphics g) {
	
	switch(phase){
	case 1:
	case 3:
		
		g.setClip(0,0, GameConfig.screenWidth, GameConfig.screenHeight);
			g.setColor(0xff0000);
			g.fillRect(0,0, GameConfig.screenWidth, GameConfig.screenHeight);
        	
		break;
		
	case 0:
		
	case 2:
		
		g.setClip(0,0, GameConfig.screenWidth, GameConfig.screenHeight);
			g.setColor(0x000000);
			g.fillRect(0,0, GameConfig.screenWidth, GameConfig.screenHeight);
        	
		break;	
	}
	
}

}
