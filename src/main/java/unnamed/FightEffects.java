package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// manages the status effects of heroes and enemies during a fight
public final class FightEffects
{
	
	// array for effect buffer images
	public static Image[] buffers = new Image[5];
	
	public BattleScreen battle = null;

	public FightEffects(BattleScreen battle)
	{
		this.battle = battle;
		for( int i = 0; i < buffers.length; i++ ){
			buffers[i] = GfxUtil.loadImage("/animationFile/fight/buffer" + i + ".png");
		}
		

	}

	private Actor createEffect(final int effect, final int direction, final int command, final int level)
	{
		Actor anEffect = null;

		switch( effect )
		{
			case 0:
				anEffect = new BuffEffect(effect, (GameScreen.heroes[BattleScreen.heroes[battle.heroIndex].typeIndex].spirit*Actor2.statTable[Actor2.skillTable[command][0]][6])/100, Actor2.statTable[Actor2.skillTable[command][0]][2], direction, command, level);
				break;
			case 1:
				if(BattleScene.stageId == 11)
					anEffect = new StunEffect(effect, (GameScreen.heroes[BattleScreen.heroes[battle.heroIndex].typeIndex].spirit*Actor2.statTable[Actor2.skillTable[command][0]][6])/100, level + 1, direction, command, level);		
				else
					anEffect = new StunEffect(effect, (GameScreen.heroes[BattleScreen.heroes[battle.heroIndex].typeIndex].spirit*Actor2.statTable[Actor2.skillTable[command][0]][6])/100, Actor2.statTable[Actor2.skillTable[command][0]][2], direction, command, level);		
				break;
			case 2:
				anEffect = new DamageOverTimeEffect(effect, (GameScreen.heroes[BattleScreen.heroes[battle.heroIndex].typeIndex].spirit*Actor2.statTable[Actor2.skillTable[command][0]][6])/100, Actor2.statTable[Actor2.skillTable[command][0]][2], direction, command, level);
				break;
			case 3:
				anEffect = new SceneManager(effect, (GameScreen.heroes[BattleScreen.heroes[battle.heroIndex].typeIndex].spirit*Actor2.statTable[Actor2.skillTable[command][0]][6])/100, Actor2.statTable[Actor2.skillTable[command][0]][2], direction, command, level);
				break;
			case 4:
				anEffect = new DrowsyEffect(effect, (GameScreen.heroes[BattleScreen.heroes[battle.heroIndex].typeIndex].spirit*Actor2.statTable[Actor2.skillTable[command][0]][6])/100, Actor2.statTable[Actor2.skillTable[command][0]][2], direction, command, level);
				break;
		}
			
		return anEffect;
	}

	
	private Actor createSkillEffect(final int effect, final int direction, final int command, final int level)
	{
		Actor anEffect = null;

		switch( effect )
		{
			case 0:
				anEffect = new BuffEffect(effect, (BattleScreen.monsters[BattleScene.lastIndex].stats[5]*(100 + level*50))/100, Actor2.statTable[Actor2.skillTable[command][0]][2], direction, command, level);
				break;
			case 1:
				anEffect = new StunEffect(effect, (BattleScreen.monsters[BattleScene.lastIndex].stats[5]*Actor2.statTable[Actor2.skillTable[command][0]][6])/100, Actor2.statTable[Actor2.skillTable[command][0]][2], direction, command, level);		
				break;
			case 2:
				anEffect = new DamageOverTimeEffect(effect, (BattleScreen.monsters[BattleScene.lastIndex].stats[5]*Actor2.statTable[Actor2.skillTable[command][0]][6])/100, Actor2.statTable[Actor2.skillTable[command][0]][2], direction, command, level);
				break;
			case 3:
				anEffect = new SceneManager(effect, (GameScreen.heroes[BattleScreen.heroes[battle.heroIndex].typeIndex].spirit*Actor2.statTable[Actor2.skillTable[command][0]][6])/100, level+1, direction, command, level);
				break;
			case 4:
				anEffect = new DrowsyEffect(effect, (BattleScreen.monsters[BattleScene.lastIndex].stats[5]*Actor2.statTable[Actor2.skillTable[command][0]][6])/100, Actor2.statTable[Actor2.skillTable[command][0]][2], direction, command, level);
				break;
		}
			
		return anEffect;
	}
	
	// adds an effect to a hero - an existing effect of type 3 with the
	// same subtype gets its duration refreshed, else the new effect
	// is appended to the list.

	private void addEffect(final Hero otherInstance, final int effect, final int direction, final int command, final int level)
	{

		Actor newEffect = createSkillEffect(effect, direction, command, level);
		boolean effectFound = false;

		// if the other has no effects, add one
		if( otherInstance.effects == null ){
			otherInstance.effects = new Actor[1];
			otherInstance.effects[0] = newEffect;
		}
		// else add the effect to the other's list
		else {
			
			if( effect == 3 ){
				for( int i = 0; i < otherInstance.effects.length; i++ ){
					if( otherInstance.effects[ i ].x == effect && otherInstance.effects[ i ].hitPoints == direction ){
						// reset the duration
						otherInstance.effects[ i ].startFrame = otherInstance.effects[ i ].frame;
						
						effectFound = true;
						
						break;
					}
				}
			}

			if( !effectFound ){
				final Actor[] newSet = new Actor[ otherInstance.effects.length + 1 ];

				// copy the old list
				for( int i = 0; i < otherInstance.effects.length; i++ ) {
					newSet[ i ] = otherInstance.effects[ i ];
				}
				newSet[ newSet.length - 1 ] = newEffect;

				otherInstance.effects = null;
				otherInstance.effects = newSet;
			}
		}

		// an effect of type 3 with subtype 6 removes the effects of types 0, 1 and 4
		if( effect == 3 && direction == 6 ){
			for( int i = 0; i < otherInstance.effects.length; i++ ){
				if( otherInstance.effects[ i ].x == 0 
						|| otherInstance.effects[ i ].x == 1 
						|| otherInstance.effects[ i ].x == 4 ){
					removeEffect(otherInstance, i);
					i--;
				}
			}
		}
		
		applyHeroModifiers(otherInstance);
	}
	
	
	// adds an effect to an enemy by appending it to the enemy's list
	private void addEffect(final Enemy otherInstance, final int effect, final int direction, final int command, final int level)
	{
		Actor newEffect = createEffect(effect, direction, command, level);

		// if the other has no effects, add one
		if( otherInstance.effects == null ){
			otherInstance.effects = new Actor[1];
			otherInstance.effects[0] = newEffect;
		}
		// else add the effect to the other's list
		else {
			final Actor[] newSet = new Actor[ otherInstance.effects.length + 1 ];

			// copy the old list
			for( int i = 0; i < otherInstance.effects.length; i++ ) {
				newSet[ i ] = otherInstance.effects[ i ];
			}
			newSet[ newSet.length - 1 ] = newEffect;

			otherInstance.effects = null;
			otherInstance.effects = newSet;
		}
				
		applyEnemyModifiers(otherInstance);
	}

	
	// resets and reapplies the stat modifiers of a hero's effects
	private static void applyHeroModifiers(Hero otherInstance)
	{
		if( otherInstance.effects == null ){
			return;
		}


		// clear effect timer modifiers
		for( int i = 0; i < otherInstance.effects.length; i++ )
		{
			// take the saved modifiers back from the stats first, as the enemy twin does
			takeBackModifiers(otherInstance, otherInstance.effects[ i ]);
			for( int b = 0; b < 6; b++ )
				otherInstance.effects[ i ].stateTimers[ b ] = 0;
		}

		for( int i = 0; i < otherInstance.effects.length; i++ )
		{

			switch( otherInstance.effects[ i ].x ){
				case 3:
					switch( otherInstance.effects[ i ].hitPoints )
					{
						case 0:

							otherInstance.effects[ i ].stateTimers[ 0 ] = (GameScreen.heroes[otherInstance.typeIndex].attack*(5*(otherInstance.effects[i].speed + 1)))/100;
							otherInstance.effects[ i ].stateTimers[ 4 ] = (GameScreen.heroes[otherInstance.typeIndex].spirit*(5*(otherInstance.effects[i].speed + 1)))/100;

							// apply the modifiers to the hero's stats
							GameScreen.heroes[otherInstance.typeIndex].attack += otherInstance.effects[ i ].stateTimers[ 0 ];
							GameScreen.heroes[otherInstance.typeIndex].spirit += otherInstance.effects[ i ].stateTimers[ 4 ];

							break;
					}
					break;

			}
		}

	}

	// resets and reapplies the stat modifiers of an enemy's effects
	private static void applyEnemyModifiers(Enemy otherInstance)
	{
		if( otherInstance.effects == null ){
			return;
		}

		// the modifiers saved in stateTimers are taken back
		// from the stats before they are cleared
		for( int i = 0; i < otherInstance.effects.length; i++ ){
			
			for( int b = 0; b < 6; b++ ){
				otherInstance.stats[ b + 1 ] -= otherInstance.effects[ i ].stateTimers[ b ];
			}
			
			for( int b = 0; b < 6; b++ ){
				otherInstance.effects[ i ].stateTimers[ b ] = 0;
			}
		}

		for( int i = 0; i < otherInstance.effects.length; i++ )
		{

			switch( otherInstance.effects[ i ].x ){
				case 4:
					otherInstance.effects[i].stateTimers[ 1 ] = -((otherInstance.stats[2]*(5*(otherInstance.effects[i].speed + 1)))/100);
					otherInstance.effects[i].stateTimers[ 5 ] = -((otherInstance.stats[6]*(5*(otherInstance.effects[i].speed + 1)))/100);
					// make modifications
					otherInstance.stats[2] += otherInstance.effects[ i ].stateTimers[ 1 ];
					otherInstance.stats[6] += otherInstance.effects[ i ].stateTimers[ 5 ];
					break;

			}
		}

	}
	
	// takes the stat modifiers an effect saved back from the hero's stats
	private static void takeBackModifiers(Hero hero, Actor effect)
	{
		GameScreen.heroes[hero.typeIndex].attack -= effect.stateTimers[ 0 ];
		GameScreen.heroes[hero.typeIndex].defense -= effect.stateTimers[ 1 ];
		GameScreen.heroes[hero.typeIndex].block -= effect.stateTimers[ 2 ];
		GameScreen.heroes[hero.typeIndex].crit -= effect.stateTimers[ 3 ];
		GameScreen.heroes[hero.typeIndex].spirit -= effect.stateTimers[ 4 ];
		GameScreen.heroes[hero.typeIndex].magicDefense -= effect.stateTimers[ 5 ];
	}

	public final void removeEffect(Hero keyobj, int index)
	{
		// clear any modifiers these effects may have done to the other
		takeBackModifiers(keyobj, keyobj.effects[ index ]);
        
        Actor[] newSet = null;
		if( keyobj.effects.length > 1 )
		{
			int setPos = 0;
			newSet = new Actor[ keyobj.effects.length - 1 ];
			for( int i = 0; i < keyobj.effects.length; i++ )
			{
				if( i != index )
				{
					newSet[ setPos ] = keyobj.effects[ i ];
					setPos++;
				}
			}
		}
		keyobj.effects = newSet;

		//apply whatever modifications remain
		applyHeroModifiers(keyobj);
	}
	
	
	private void removeEffect(Enemy keyobj, int index)
	{
		// clear any modifiers these effects may have done to the other
		keyobj.stats[ 1 ] -= keyobj.effects[ index ].stateTimers[ 0 ];
		keyobj.stats[ 2 ] -= keyobj.effects[ index ].stateTimers[ 1 ];
		keyobj.stats[ 4 ] -= keyobj.effects[ index ].stateTimers[ 2 ];
		keyobj.stats[ 3 ] -= keyobj.effects[ index ].stateTimers[ 3 ];
		keyobj.stats[ 5 ] -= keyobj.effects[ index ].stateTimers[ 4 ];
		keyobj.stats[ 6 ] -= keyobj.effects[ index ].stateTimers[ 5 ];

		Actor[] newSet = null;
		if( keyobj.effects.length > 1 )
		{
			int setPos = 0;
			newSet = new Actor[ keyobj.effects.length - 1 ];
			for( int i = 0; i < keyobj.effects.length; i++ )
			{
				if( i != index )
				{
					newSet[ setPos ] = keyobj.effects[ i ];
					setPos++;
				}
			}
		}
		keyobj.effects = newSet;

		//apply whatever modifications remain
		applyEnemyModifiers(keyobj);
	}
	
	
	// tells if the hero is stunned
	public static boolean hasStunEffect(Hero keyobj)
	{
		if( keyobj.effects == null ){
			return false;
		}
			
		for( int i = 0; i < keyobj.effects.length; i++ ){
			if( keyobj.effects[ i ].x == 1 ){
				return true;
			}
		}

		return false;
	}

	// tells if the enemy is stunned
	public static boolean hasStunEffect(Enemy keyobj)
	{
		if( keyobj.effects == null ){
			return false;
		}
			
		for( int i = 0; i < keyobj.effects.length; i++ ){
			if( keyobj.effects[ i ].x == 1 ){
				return true;
			}
		}

		return false;
	}

	public final void tickEffects(Enemy[] monsters, Hero[] heroes){

		for( int i = 0; i < monsters.length; i++ )
		{
			if( !monsters[ i ].alive )
				continue;
			
			for( int a = 0; monsters[ i ].effects != null && a < monsters[ i ].effects.length; a++ ){
				monsters[ i ].effects[ a ].startFrame--;

				// reset the dead flag
				monsters[ i ].effects[ a ].dead = false;
				if( monsters[ i ].effects[ a ].startFrame == 0 ){
					removeEffect(monsters[ i ], a);
					a--;
				}
			}
		}

		// same for the heroes
		for( int i = 0; i < heroes.length; i++ ) {
			
			if( !heroes[ i ].alive )
				continue;

			for( int a = 0; heroes[ i ].effects != null && a < heroes[ i ].effects.length; a++ ){
				heroes[ i ].effects[ a ].startFrame--;

				// reset the dead flag
				heroes[ i ].effects[ a ].dead = false;
				if( heroes[ i ].effects[ a ].startFrame == 0 ){
					removeEffect(heroes[ i ], a);
					a--;
				}
			}
		}
	}

	// runs the next pending effect action of the enemies
	public final void startEnemyAction(final Enemy[] monsters, final int actionsNext){

		for( ; battle.monsterIndex < monsters.length; battle.monsterIndex++ ){

			if( monsters[ battle.monsterIndex ].alive && monsters[ battle.monsterIndex ].effects != null ){
				for( ; battle.turnIndex < monsters[ battle.monsterIndex ].effects.length; battle.turnIndex++ ){
					if( monsters[ battle.monsterIndex ].effects[ battle.turnIndex ].nextAction() != 0 && !monsters[ battle.monsterIndex ].effects[ battle.turnIndex ].dead ){
						final int effect = monsters[ battle.monsterIndex ].effects[ battle.turnIndex ].x;
						final int direction = monsters[ battle.monsterIndex ].effects[ battle.turnIndex ].hitPoints;

						battle.setEffectImage(monsters[ battle.monsterIndex ].effects[ battle.turnIndex ].command);
						monsters[ battle.monsterIndex ].pendingDamage = 0;
						battle.extraCounter = Actor2.skillTable[monsters[ battle.monsterIndex ].effects[ battle.turnIndex ].command][0];

						for( int a = 0; a < monsters[ battle.monsterIndex ].effects.length; a++ ){
							if( monsters[ battle.monsterIndex ].effects[ a ].x == effect && monsters[ battle.monsterIndex ].effects[ a ].hitPoints == direction ){
								monsters[ battle.monsterIndex ].effects[ a ].dead = true;
								monsters[ battle.monsterIndex ].pendingDamage += monsters[ battle.monsterIndex ].effects[ a ].nextAction();
							}
						}

						switch(battle.extraCounter){
							case 0:
								// move the cursor animation
								BattleScene.cursor.setMode(2);

								break;
							case 2:
								// move the cursor animation
								BattleScene.cursor.setMode(1);

								break;
						}

						BattleScreen.prependAction(28, BattleScreen.actionQueue);
						
						battle.completeAction(actionsNext);
						
						BattleScreen.appendAction(34, BattleScreen.actionQueue);
						
						return;
					}
				}
			}
			battle.turnIndex = 0;
		}

		battle.completeAction(actionsNext);

		battle.monsterIndex = 0;
	}

	// runs the next pending effect action of the heroes
	public final void startHeroAction(final Hero[] others, final int actionsNext){

		for( ; battle.heroIndex < others.length; battle.heroIndex++ ){

			if( others[ battle.heroIndex ].alive && others[ battle.heroIndex ].effects != null ){
				for( ; battle.turnIndex < others[ battle.heroIndex ].effects.length; battle.turnIndex++ ){
					if( others[ battle.heroIndex ].effects[ battle.turnIndex ].nextAction() != 0 && !others[ battle.heroIndex ].effects[ battle.turnIndex ].dead ){
						final int effect = others[ battle.heroIndex ].effects[ battle.turnIndex ].x;
						final int direction = others[ battle.heroIndex ].effects[ battle.turnIndex ].hitPoints;

						// update the other's frame 
						others[ battle.heroIndex ].spriteFrame = 0;

						// set the override image
						battle.setEffectImage(others[ battle.heroIndex ].effects[ battle.turnIndex ].command);
						battle.extraCounter = Actor2.skillTable[others[ battle.heroIndex ].effects[ battle.turnIndex ].command][0];
						
						for( int a = 0; a < others[ battle.heroIndex ].effects.length; a++ ){
							if( others[ battle.heroIndex ].effects[ a ].x == effect && others[ battle.heroIndex ].effects[ a ].hitPoints == direction ){
								others[ battle.heroIndex ].effects[ a ].dead = true;
								others[ battle.heroIndex ].spriteFrame += others[ battle.heroIndex ].effects[ a ].nextAction();
							}
						}

						switch(battle.extraCounter){
							case 12:
							case 0:
								// move the cursor animation
								BattleScene.cursor.setMode(0);

								break;
							case 2:
								// move the cursor animation
								BattleScene.cursor.setMode(1);

								break;
						}
						
						BattleScreen.prependAction(29, BattleScreen.actionQueue);

						battle.completeAction(actionsNext);
						
						BattleScreen.appendAction(35, BattleScreen.actionQueue);
						
						return;
					}
				}
			}
			battle.turnIndex = 0;
		}


		battle.completeAction(actionsNext);

		battle.heroIndex = 0;
	}

	public static void drawHeroEffects(Hero inst, Graphics g) {

		// return if there aren't any effects to draw
		if( inst.effects == null ){
			return;
		}
		
		// effect matrix - if x and y coordinates match those of
		// a certain effect, the effect exists
		boolean[][] drawn = new boolean[5][7];

		for( int i = 0; i < inst.effects.length; i++ ){
			// mark the effect as registered so it won't be drawn twice
			drawn[inst.effects[i].x][inst.effects[i].hitPoints] = true;
		}

		int offset = 0;
		for( int x = 0; x < drawn.length; x++ ){
			for( int y = 0; y < drawn[x].length; y++ ){
				if( drawn[x][y] ){
					g.setClip(inst.x - 22 + offset*15, inst.y + inst.bobY - 95, 15, 15);
					g.drawImage(buffers[x], inst.x - 22 - (y*15) + offset*15, inst.y + inst.bobY - 95, 0);
					offset++;
				}
			}
		}
	}

	public static void drawEnemyEffects(Enemy inst, Graphics g) {

		// return if there aren't any effects to draw
		if( inst.effects == null ){
			return;
		}

		// effect matrix - if x and y coordinates match those of
		// a certain effect, the effect exists
		boolean[][] drawn = new boolean[5][7];

		for( int i = 0; i < inst.effects.length; i++ ){
			drawn[inst.effects[i].x][inst.effects[i].hitPoints] = true;
		}

		int offset = 0;
		for( int x = 0; x < drawn.length; x++ ){
			for( int y = 0; y < drawn[x].length; y++ ){
				if( drawn[x][y] ){
					g.setClip(inst.x - 22 + offset*15, inst.y + inst.bobY - inst.stats[9] - 22, 15, 15);
					g.drawImage(buffers[x], inst.x - 22 - (y*15) + offset*15, inst.y + inst.bobY - inst.stats[9] - 22, 0);
					offset++;
				}
			}
		}
	}

	// update an attack action
	public final void updateAttack(int actionsNext) {

		if( BattleScene.cursor.advance() ){
			// finish animation
			
			BattleScreen.prependAction(23, BattleScreen.actionQueue);
			
			battle.completeAction(actionsNext);
			
			switch(battle.extraCounter){
				case 0:
				case 4:
					battle.battleAnimator.addEffect(BattleScreen.monsters[battle.monsterIndex], Actor2.statTable[Actor2.skillTable[BattleScene.stageId][0]][0], Actor2.statTable[Actor2.skillTable[BattleScene.stageId][0]][4], BattleScene.stageId, battle.skillLevel);
					break;
				case 1:
				case 2:
				case 3:
				case 7:
				case 8:
				case 6:
					for( int i = 0; i < BattleScreen.monsters.length; i++ ){
						if( !BattleScreen.monsters[i].alive || !BattleScreen.monsters[i].visible ){
							continue;
						}
						battle.battleAnimator.addEffect(BattleScreen.monsters[i], Actor2.statTable[Actor2.skillTable[BattleScene.stageId][0]][0], Actor2.statTable[Actor2.skillTable[BattleScene.stageId][0]][4], BattleScene.stageId, battle.skillLevel);
					}

					break;
			}
		}
	}

	public final void drawTargets(Graphics g) {
		switch(battle.extraCounter){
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
					if( !BattleScreen.monsters[i].visible ){
						continue;
					}
					BattleScene.cursor.draw(g, BattleScreen.monsters[i].x, BattleScreen.monsters[i].y);
				}
				break;
			case 10:
				BattleScene.cursor.draw(g, BattleScreen.monsters[battle.monsterIndex].x, BattleScreen.monsters[battle.monsterIndex].y);
				break;
		}
	}

	
	// update a party selection action
	public final void updateSelection(int actionsNext) {
		
		if( BattleScene.cursor.advance() ){

			battle.paused = false;

			
			// finish animation
			BattleScreen.completeAction(actionsNext);
		}

		if( BattleScene.cursor.step == 1 ){
			switch(battle.extraCounter){
				case 0:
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
						if( !BattleScreen.heroes[i].visible ){
							continue;
						}
						if( battle.paused ){
							break;
						}
						battle.battleAnimator.addEffect(BattleScreen.heroes[i], Actor2.statTable[Actor2.skillTable[BattleScene.stageId][0]][0], Actor2.statTable[Actor2.skillTable[BattleScene.stageId][0]][4], BattleScene.stageId, battle.skillLevel);
					}
					break;
				
				case 1:
				case 3:
				case 5:
				case 6:
				case 7:
					battle.battleAnimator.addEffect(BattleScreen.heroes[battle.targetIndex], Actor2.statTable[Actor2.skillTable[BattleScene.stageId][0]][0], Actor2.statTable[Actor2.skillTable[BattleScene.stageId][0]][4], BattleScene.stageId, battle.skillLevel);
					break;
			}
		}
	}
	
	public final void drawSelection(Graphics g) {
			switch(battle.extraCounter){
				case 0:
				case 1:
				case 3:
				case 5:
				case 6:
				case 7:
					BattleScene.cursor.draw(g, BattleScreen.heroes[battle.targetIndex].x, BattleScreen.heroes[battle.targetIndex].y);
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
						if( !BattleScreen.heroes[i].visible ){
							continue;
						}
						if( battle.paused ){
							break;
						}
						BattleScene.cursor.draw(g, BattleScreen.heroes[i].x, BattleScreen.heroes[i].y);
					}
					break;
			}
	}
	
	// update an enemy attack action
	public final void updateEnemyTurn(int actionsNext) {
		
			if( BattleScene.cursor.advance() ){
			// deal damage
			BattleScreen.monsters[battle.monsterIndex].stats[0] -= BattleScreen.monsters[battle.monsterIndex].pendingDamage;
			if( BattleScreen.monsters[battle.monsterIndex].stats[0] <= 0 ){
				BattleScreen.monsters[battle.monsterIndex].alive = false;
				BattleScreen.monsters[battle.monsterIndex].setMode(3);
				BattleScreen.prependAction(31, BattleScreen.actionQueue);
			}
			
				// finish animation
				BattleScreen.completeAction(actionsNext);
			}

		switch(battle.extraCounter){
			case 0:
			case 1:
				if( BattleScene.cursor.step == 5 ){
					BattleScreen.monsters[battle.monsterIndex].applyDamage(BattleScreen.monsters[battle.monsterIndex].pendingDamage);
					BattleScreen.monsters[battle.monsterIndex].setMode(2);
				} else if( BattleScene.cursor.step == 7 ){
					BattleScreen.monsters[battle.monsterIndex].setMode(0);
				}
				break;
			case 2:
				if( BattleScene.cursor.step == 2 ){
					BattleScreen.monsters[battle.monsterIndex].applyDamage(BattleScreen.monsters[battle.monsterIndex].pendingDamage);
					BattleScreen.monsters[battle.monsterIndex].setMode(2);
				} else if( BattleScene.cursor.step == 4 ){
					BattleScreen.monsters[battle.monsterIndex].setMode(0);
				}

				break;
		}
	}
	
	// draws the cursor over the current enemy
	public final void drawCurrentEnemy(Graphics g) {
		BattleScene.cursor.draw(g, BattleScreen.monsters[battle.monsterIndex].x, BattleScreen.monsters[battle.monsterIndex].y);
	}
	
	// update a party attack action
	public final void updateHeroTurn(int actionsNext) {
		
		if( BattleScene.cursor.advance() ){
			// the battle is lost once the heroes' side is defeated
			if( !battle.isSideDefeated(1) ){
				BattleScreen.completeAction(actionsNext);
			} else {
				BattleScreen.battleResult = 1;
				if( BattleScreen.randomSpawn || BattleScreen.retryCode[0] == 999 ){
					BattleScreen.resetGame();
					return;
				}
				battle.playHeroEffects();
				battle.frameCounter = 0;
				
				BattleScreen.randomSpawn = true;
				BattleScreen.prependAction(-1, BattleScreen.actionQueue);
				BattleScreen.completeAction(actionsNext);
				
				GameScreen.loadState = 6;
				GameScreen.loading = true;
			}
		}

		switch(battle.extraCounter){
			case 0:
			case 12:
				if( BattleScene.cursor.step == 5 ){
					BattleScreen.heroes[battle.heroIndex].logAction(BattleScreen.heroes[battle.heroIndex].spriteFrame, battle);
					BattleScreen.heroes[battle.heroIndex].setMode(2);
				} else if( BattleScene.cursor.step == 7 ){
					BattleScreen.heroes[battle.heroIndex].setMode(BattleScreen.heroes[battle.heroIndex].animState);
				}
				break;
			case 2:
				if( BattleScene.cursor.step == 2 ){
					BattleScreen.heroes[battle.heroIndex].logAction(BattleScreen.heroes[battle.heroIndex].spriteFrame, battle);
					BattleScreen.heroes[battle.heroIndex].setMode(2);
				} else if( BattleScene.cursor.step == 4 ){
					BattleScreen.heroes[battle.heroIndex].setMode(BattleScreen.heroes[battle.heroIndex].animState);
				}
				break;
		}
	}

	// draws the cursor over the current hero
	public final void drawCurrentHero( Graphics g) {

		BattleScene.cursor.draw(g, BattleScreen.heroes[battle.heroIndex].x, BattleScreen.heroes[battle.heroIndex].y);
	}

}
