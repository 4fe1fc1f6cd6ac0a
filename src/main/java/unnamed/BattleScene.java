package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BattleScene {
	public BattleScreen game;
	public static Animation cursor = null;
	public static int lastIndex = 0;
	public static int savedValue = 0;
	public static int phase = 0;

	public static int stageId = -1;

	public BattleScene(final BattleScreen game){
		this.game = game;
	}
	
	
public final void update(int tick){
		
		switch(game.heroes[game.heroIndex].mode){
		
		case 0:
			break;
		case 1:
		case 8:
			switch(game.heroes[game.heroIndex].typeIndex){
			case 0:
				switch(stageId){
				case 0:
				case 1:
				case 2:
				case 3:
					game.heroes[game.heroIndex].setMode(11);
					break;
				case 10:
					game.heroes[game.heroIndex].setMode(4);
					break;
				case 11:
					game.heroes[game.heroIndex].setMode(11);
					cursor.setMode(2);
					break;
				case 12:
					game.heroes[game.heroIndex].setMode(11);
					break;
				}
				break;
			case 1:
			case 2:
				game.heroes[game.heroIndex].setMode(3);
				break;
			}
			break;
		case 2:
			switch(game.heroes[game.heroIndex].typeIndex){
			case 0:
				game.heroes[game.heroIndex].advance();
				
				if(game.heroes[game.heroIndex].step == 4){
					attackActor(game.monsterIndex);
				}	
				if(game.heroes[game.heroIndex].step == 6){
					game.monsters[game.monsterIndex].setMode(0);
					game.prependAction(23, game.actionQueue);					
					game.completeAction(tick);
				}
				break;
			case 1:
				if(game.heroes[game.heroIndex].advance()){
					game.prependAction(23,game.actionQueue);
					game.completeAction(tick);					
				}	
				
				if(game.heroes[game.heroIndex].step == 6){
					game.monsters[game.monsterIndex].setMode(2);
					int value= game.calcHeroHitDamage(game.monsterIndex);
					game.monsters[game.monsterIndex].applyDamage(value);
					game.monsters[game.monsterIndex].stats[0] -= Math.abs(value);						
				}	
				if(game.heroes[game.heroIndex].step == 8){
					game.monsters[game.monsterIndex].setMode(0);
				}	
				break;
				
			case 2:
				if(game.heroes[game.heroIndex].advance()){
					game.prependAction(23,game.actionQueue);
					game.completeAction(tick);					
				}	
				if(game.heroes[game.heroIndex].step == 3){
					game.monsters[game.monsterIndex].setMode(2);
					int value= game.calcHeroHitDamage(game.monsterIndex);
					game.monsters[game.monsterIndex].applyDamage(value);
					game.monsters[game.monsterIndex].stats[0] -= Math.abs(value);						
				}	
				if(game.heroes[game.heroIndex].step == 5){
					game.monsters[game.monsterIndex].setMode(0);
				}	
				break;
			}
			break;
		case 3:
			switch(game.heroes[game.heroIndex].typeIndex){
			case 0:
				if(game.heroes[game.heroIndex].advance()){	
					game.prependAction(23,game.actionQueue);
					game.completeAction(tick);					
				}
				
				if(game.heroes[game.heroIndex].step == 6){
					game.monsters[game.monsterIndex].setMode(2);
					int value= game.calcHeroHitDamage(game.monsterIndex);
					game.monsters[game.monsterIndex].applyDamage(value);
					game.monsters[game.monsterIndex].stats[0] -= Math.abs(value);						
				}
				if(game.heroes[game.heroIndex].step == 8){
					game.monsters[game.monsterIndex].setMode(0);
				}	
				break;
			case 1:
			case 2:

				if(game.heroes[game.heroIndex].step != game.heroes[game.heroIndex].stepCount()-1){
					game.heroes[game.heroIndex].advance();
				}
				else{
				// the skill effect plays once the hero animation reaches its last frame
				switch(stageId){
				case 4:
					if(cursor.advance()){
						game.prependAction(23,game.actionQueue);
						game.completeAction(tick);							
					}	
					
					switch(cursor.step){
					case 4:
					case 6:
						for(int i =0;i< game.monsters.length;i++){
							if((game.monsters[i]).alive) attackActor(i);
						}
						break;
					case 8:
						for(int i =0;i< game.monsters.length;i++){
							if((game.monsters[i]).alive) game.monsters[i].setMode(0);
						}
						break;
					}
					break;
				case 5:
					if(cursor.advance()){
						game.prependAction(23,game.actionQueue);
						game.completeAction(tick);							
					}	
					
					switch(cursor.step){
					case 2:
					case 4:
					case 6:
					case 8:
					case 10:
					case 12:
						for(int i =0;i< game.monsters.length;i++){
							if((game.monsters[i]).alive) attackActor(i);
						}
						break;
					case 14:
						for(int i =0;i< game.monsters.length;i++){
							if((game.monsters[i]).alive) game.monsters[i].setMode(0);
						}
						break;
					}
					break;
				case 6:
					if(cursor.advance()){
						game.prependAction(23,game.actionQueue);
						game.completeAction(tick);							
					}	
					
					switch(cursor.step){
					case 2:
					case 4:
						for(int i =0;i< game.monsters.length;i++){
							if((game.monsters[i]).alive) attackActor(i);
						}
						break;
					case 6:
						for(int i =0;i< game.monsters.length;i++){
							if((game.monsters[i]).alive) game.monsters[i].setMode(0);
						}
						break;
					}
					break;		
					
				case 7:	
					System.out.println("=====1");
					if(cursor.advance()){
						game.prependAction(23,game.actionQueue);
						game.completeAction(tick);							
					}	
					
					switch(cursor.step){
					case 9:
						attackActor(game.monsterIndex);
						break;
					case 11:
						game.monsters[game.monsterIndex].setMode(0);
						break;
					}
					break;	
					
				case 8:	
					if(cursor.advance()){
						game.prependAction(23,game.actionQueue);
						game.completeAction(tick);							
					}		
					
					switch(cursor.step){
					case 7:
						attackActor(game.monsterIndex);
						break;
					case 9:
						game.monsters[game.monsterIndex].setMode(0);
						break;
					}
					break;	
					
				case 9:
					if(cursor.advance()){
						game.prependAction(23,game.actionQueue);
						game.completeAction(tick);							
					}	
					
					switch(cursor.step){
					case 1:
						game.monsters[game.monsterIndex].flipped = true;
						break;
					case 2:
					case 4:
					case 6:
					case 8:
					case 10:
						attackActor(game.monsterIndex);
						break;
					case 12:
						game.monsters[game.monsterIndex].setMode(0);
						game.monsters[game.monsterIndex].flipped = false;
						break;
					}
					break;	
				}
				}
			}
			break;
			
		case 4:
			if(game.heroes[game.heroIndex].advance()){
				game.heroes[game.heroIndex].setMode(5);
			}
			break;
		case 5:
			if(game.heroes[game.heroIndex].advance()){
				rollCounter(tick);
			}
			else {
					switch(game.heroes[game.heroIndex].step){
					case 1:
					case 3:
					case 5:
					case 7:
					case 9:
						for(int i =0;i< game.monsters.length;i++){
							if((game.monsters[i]).alive) attackActor(i);
						}
						break;
					case 11:
						for(int i =0;i< game.monsters.length;i++){
							if((game.monsters[i]).alive) game.monsters[i].setMode(0);
						}
						break;
					}
			}
			break;
		
		case 11:
				if(game.heroes[game.heroIndex].step == game.heroes[game.heroIndex].stepCount()-1){

					switch(stageId){
					case 0:
						if(cursor.advance()) { 
							rollCounter(tick);
						}
						
						if(cursor.step == 1){
							for(int i =0;i< game.monsters.length;i++){
								if(((Enemy)game.monsters[i]).alive) attackActor(i);
							}
							return;
						}
						
						if(cursor.step == 3){
							for(int i =0;i< game.monsters.length;i++){
								if(((Enemy)game.monsters[i]).alive) game.monsters[i].setMode(0);
							}									
						}			
						break;
					case 1:
						if(cursor.advance()) {
							rollCounter(tick);
						}
							
						if(cursor.step == 2 || cursor.step == 4){
							attackActor(game.monsterIndex);
						}				
						if(cursor.step == 6){
							game.monsters[game.monsterIndex].setMode(0);
						}					
					break;
					case 2:
						if(cursor.advance()) {
							rollCounter(tick);
						}
						if(cursor.step == 6 || cursor.step == 8 || cursor.step == 10){
							for(int i =0;i< game.monsters.length;i++){
								if(((Enemy)game.monsters[i]).alive) attackActor(i);
							}
							return;
						}					
					
						if(cursor.step == 12){
							for(int i =0;i< game.monsters.length;i++){
								if(((Enemy)game.monsters[i]).alive) game.monsters[i].setMode(0);
							}									
						}
					break;
					case 3:
						if(cursor.advance()) {
							for(int i =0;i< game.heroes.length;i++){
								if((game.heroes[i]).alive){
									game.heroes[i].healAmount = GameScreen.heroes[game.heroes[game.heroIndex].typeIndex].spirit * Actor2.skillPower[stageId][game.skillLevel] / 100;
									game.heroes[i].heal();	
								}
							}						
						
							rollCounter(tick);
						}
					break;
					case 11:
						if(cursor.advance()) {
							rollCounter(tick);
						}
						if(cursor.step == 4 || cursor.step == 5 || cursor.step==6){
							for(int i =0;i< game.monsters.length;i++){
								if(((Enemy)game.monsters[i]).alive) attackActor(i);
							}	
							return;
						}						

						if(cursor.step == 8){
							for(int i =0;i< game.monsters.length;i++){
								if(((Enemy)game.monsters[i]).alive) game.monsters[i].setMode(0);
							}									
						}
						break;
					case 12:
						rollCounter(tick);
						break;
					}					
					
				}
				else  game.heroes[game.heroIndex].advance();	
			break;
		
		default:
			break;
			
		}
		
	}
public final void paint(Graphics g){
	
	g.setClip(0,0, GameConfig.screenWidth, GameConfig.screenHeight);
	
	switch(game.heroes[game.heroIndex].mode){
	case 3:
		switch(stageId){
		case 4:
		case 5:
		case 6:
			if(game.heroes[game.heroIndex].step == game.heroes[game.heroIndex].stepCount()-1){	
				for(int i =0;i< game.monsters.length;i++){
					if(!((Enemy)game.monsters[i]).gone) 				cursor.draw(g, ((Enemy)game.monsters[i]).x ,((Enemy)game.monsters[i]).y );
				}
			}
			break;
		case 7:
		case 8:
			if(game.heroes[game.heroIndex].step == game.heroes[game.heroIndex].stepCount()-1){				
				cursor.draw(g, game.monsters[game.monsterIndex].x,game.monsters[game.monsterIndex].y);
			}
			break;	
			
		} break;
		
	case 11:
		if(game.heroes[game.heroIndex].step == game.heroes[game.heroIndex].stepCount()-1){
			
			switch(stageId){
			case 0:
				
				if(game.heroes[game.heroIndex].step == game.heroes[game.heroIndex].stepCount()-1){	
					cursor.draw(g, 43 ,185);	
					cursor.draw(g, 93 ,185);	
					cursor.draw(g, 70 ,222);	
					cursor.draw(g, 25 ,257);	
					cursor.draw(g, 107 ,257);	
				}
				
				break;
			case 1:
			case 7:
				
				if(game.heroes[game.heroIndex].step == game.heroes[game.heroIndex].stepCount()-1){					
					cursor.draw(g, game.monsters[game.monsterIndex].x,game.monsters[game.monsterIndex].y);	
				}
				
				break;
				
			case 2:
			case 11:

				if(game.heroes[game.heroIndex].step == game.heroes[game.heroIndex].stepCount()-1){	
					for(int i =0;i< game.monsters.length;i++){
						if(!((Enemy)game.monsters[i]).gone) 				cursor.draw(g, ((Enemy)game.monsters[i]).x ,((Enemy)game.monsters[i]).y );
					}
				}
				break;
			case 3:
				for(int i =0;i< game.heroes.length;i++){
					if((game.heroes[i]).alive) 				cursor.draw(g, game.heroes[i].x ,game.heroes[i].y );
				}
				break;	
			
			}
		}
		break;
	}
	
}

public final void updateTarget(int tick){


	switch(game.monsters[game.monsterIndex].mode){
	case 0:
		switch(game.monsters[game.monsterIndex].kind){
		
		case 0:
		case 17:
		case 28:
			
			game.monsters[game.monsterIndex].x = game.heroes[game.heroIndex].x - 65;
			game.monsters[game.monsterIndex].y = game.heroes[game.heroIndex].y - 1;
			game.monsters[game.monsterIndex].setMode(1);
			
			game.prependAction(25,game.actionQueue);	
			game.completeAction(tick);
			break;

		case 1:
		
			if(stageId == -1){

				game.monsters[game.monsterIndex].x = game.heroes[game.heroIndex].x - 30;
				game.monsters[game.monsterIndex].y = game.heroes[game.heroIndex].y + 1;
				game.monsters[game.monsterIndex].setMode(1);
				
			}
			else{
				
				game.monsters[game.monsterIndex].setMode(4);
			}
			
			game.prependAction(25,game.actionQueue);	
			game.completeAction(tick);
			break;		
		case 2:

			if(savedValue == 1){
				
				if(cursor.advance() ) {
					savedValue = 0;
					rollAttack(tick);
				}
				switch(cursor.step){
				case 4:
				case 6:
					for(int i =0;i<game.heroes.length;i++){
						game.addAction(1,i);
					}
					break;
				}
				
				break;
			}
			
			
			if(stageId == -1){

				game.monsters[game.monsterIndex].setMode(1);
				game.monsters[game.monsterIndex].x = game.heroes[game.heroIndex].x - 35;
				game.monsters[game.monsterIndex].y = game.heroes[game.heroIndex].y - 1;
			}
			else{
				savedValue = 0;
				game.monsters[game.monsterIndex].setMode(4);
			}
			
			game.prependAction(25,game.actionQueue);	
			game.completeAction(tick);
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

			game.monsters[game.monsterIndex].x = game.heroes[game.heroIndex].x-50;
			game.monsters[game.monsterIndex].y = game.heroes[game.heroIndex].y + 1;		
			game.prependAction(25,game.actionQueue);	
			game.completeAction(tick);				
			if(stageId == -1){
				
				game.monsters[game.monsterIndex].setMode(1);
			}
			else{

				game.monsters[game.monsterIndex].setMode(4);
			}
			
			break;
		case 4:
		case 23:
			game.prependAction(25,game.actionQueue);	
			game.completeAction(tick);					
			if(stageId == -1){
				
				game.monsters[game.monsterIndex].x = game.heroes[0].x - 65;
				game.monsters[game.monsterIndex].y = game.heroes[0].y + 1;
				game.monsters[game.monsterIndex].setMode(1);
			}
			else{
				game.monsters[game.monsterIndex].setMode(4);
			}
			
			break;
		case 5:
		case 13:
			game.prependAction(25,game.actionQueue);	
			game.completeAction(tick);					
			if(stageId == -1){
				
				game.monsters[game.monsterIndex].x = game.heroes[0].x - 50;
				game.monsters[game.monsterIndex].y = game.heroes[0].y + 1;
				game.monsters[game.monsterIndex].setMode(1);
			}
			else{
				game.monsters[game.monsterIndex].setMode(4);
			}
			
			break;
		case 6:
			
			game.prependAction(25,game.actionQueue);	
			game.completeAction(tick);					
			
			if(stageId == -1){
				game.monsters[game.monsterIndex].x = game.heroes[0].x - 40;
				game.monsters[game.monsterIndex].y = game.heroes[0].y + 1;
				game.monsters[game.monsterIndex].setMode(1);
			}
			else {
				game.monsters[game.monsterIndex].setMode(4);
				game.monsters[game.monsterIndex].y += 100;
				game.monsters[game.monsterIndex].bobY = -100;
			}
			
			break;
		case 7:
			game.monsters[game.monsterIndex].setMode(4);
			break;
		case 8:
			if(stageId == -1){
				game.monsters[game.monsterIndex].x = game.heroes[game.heroIndex].x - 50;
				game.monsters[game.monsterIndex].y = game.heroes[game.heroIndex].y + 1;
				game.monsters[game.monsterIndex].setMode(1);
			}
			else {
				game.monsters[game.monsterIndex].x = game.heroes[0].x - 50;
				game.monsters[game.monsterIndex].y = game.heroes[0].y + 1;
				game.monsters[game.monsterIndex].setMode(4);
			}
			
			game.prependAction(25,game.actionQueue);	
			game.completeAction(tick);					
			break;
		case 14:
		case 15:
		case 16:
			
			if(stageId == -1){
				game.monsters[game.monsterIndex].setMode(1);
				game.monsters[game.monsterIndex].x = game.heroes[game.heroIndex].x - 65;
				game.monsters[game.monsterIndex].y = game.heroes[game.heroIndex].y - 1;
			}
			else {
				game.monsters[game.monsterIndex].setMode(4);
			}
			
			game.prependAction(25,game.actionQueue);	
			game.completeAction(tick);					
			break;
			
		case 18:
		case 19:
		case 20:
			
			game.monsters[game.monsterIndex].x = game.heroes[game.heroIndex].x - 30;
			game.monsters[game.monsterIndex].y = game.heroes[game.heroIndex].y + 1;
			game.monsters[game.monsterIndex].setMode(1);
			game.prependAction(25,game.actionQueue);	
			game.completeAction(tick);					
			break;
		case 24:
		case 25:
		case 27:
			
			game.monsters[game.monsterIndex].setMode(1);
			game.monsters[game.monsterIndex].x = game.heroes[game.heroIndex].x - 35;
			game.monsters[game.monsterIndex].y = game.heroes[game.heroIndex].y - 1;
			
			break;
		case 26:
			
			game.monsters[game.monsterIndex].setMode(4);
			
			break;
			
		}
		
		break;
	case 1:
		switch(game.monsters[game.monsterIndex].kind){
			
		case 0:
		case 28:
			if(game.monsters[game.monsterIndex].step == 5)	game.monsterBlastHero(1,game.heroIndex);	
			if(game.monsters[game.monsterIndex].advance()) {
				rollSpecial(tick);
			}
			break;
		case 1:
			if(game.monsters[game.monsterIndex].step == 2 || game.monsters[game.monsterIndex].step == 5)	game.monsterBlastHero(1,game.heroIndex);	
			if(game.monsters[game.monsterIndex].advance()) {
				rollSpecial(tick);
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
			if(game.monsters[game.monsterIndex].step == 2)	game.monsterBlastHero(1,game.heroIndex);	
			if(game.monsters[game.monsterIndex].advance()) {
				rollSpecial(tick);
			}
			break;
		
		case 4:
			if(game.monsters[game.monsterIndex].advance()){
				rollSpecial(tick);
			}
			
			switch(game.monsters[game.monsterIndex].step){
			case 7:
				for(int i =0;i<game.heroes.length;i++){
					game.addAction(1,i);
				}
				game.offsetY = 10;
				break;
			case 8:
				game.offsetY = -7;
				break;
			case 9:
				game.offsetY = 4;
				break;
			case 10:
				game.offsetY = 0;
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
			if(game.monsters[game.monsterIndex].step == 3)	game.monsterBlastHero(1,game.heroIndex);
			if(game.monsters[game.monsterIndex].advance()) {
				rollSpecial(tick);
			}
			break;
		case 8:
			switch(game.monsters[game.monsterIndex].step){
			case 5:
			case 7:
				game.offsetY = 10;
				break;
			case 6:
				game.offsetY = -10;
				game.monsterBlastHero(1,game.heroIndex);
				break;
			case 8:
				game.offsetY = 0;
				break;
			}
				
			if(game.monsters[game.monsterIndex].advance()) {
				rollSpecial(tick);
			}
			break;
			
		case 10:
			if(game.monsters[game.monsterIndex].step == 4){
				game.monsterBlastHero(1,game.heroIndex);
			}
			if(game.monsters[game.monsterIndex].advance()) {
				rollSpecial(tick);
			}
			
			break;
		case 11:
			if(game.monsters[game.monsterIndex].step == 5){
				game.monsterBlastHero(1,game.heroIndex);
			}
			if(game.monsters[game.monsterIndex].advance()) {
				rollSpecial(tick);
			}

			break;
		}
		break;
	case 4:
		
		switch(game.monsters[game.monsterIndex].kind){
		
		case 1:
			if(game.monsters[game.monsterIndex].advance()) {
				game.monsters[game.monsterIndex].x = game.heroes[0].x - 50;
				game.monsters[game.monsterIndex].y = game.heroes[0].y + 1;
				game.monsters[game.monsterIndex].setMode(5);
			}
			break;
		case 2:
			if(game.monsters[game.monsterIndex].advance()) {
				game.monsters[game.monsterIndex].setMode(0);
				cursor.setMode(1);
				savedValue = 1;
			}
			break;
		case 3:
			if(game.monsters[game.monsterIndex].advance()) {
				rollAttack(tick);
				game.offsetY = 0;
			}
			
			switch(game.monsters[game.monsterIndex].step){
			case 3:
			case 5:
			case 7:
			case 9:
				game.addAction(1,game.heroIndex);
				break;
			case 18:
				for(int i =0;i<game.heroes.length;i++){
					game.addAction(1,i);
					game.offsetY = -10;
				}
				break;
			case 19:
				game.offsetY = 10;
				break;
			case 20:
				game.offsetY = 0;
				break;
			}
			break;
		case 4:
		case 5:
		case 6:
			if(game.monsters[game.monsterIndex].advance()) {
				game.monsters[game.monsterIndex].setMode(5);
			}
			break;
		case 7:
			if(game.monsters[game.monsterIndex].step == 5){
				for(int i =0;i<game.heroes.length;i++){
					game.addAction(1,i);
				}
			}
			if(game.monsters[game.monsterIndex].advance()) {
				rollAttack(tick);
			}
			break;
		case 8:
			if(game.monsters[game.monsterIndex].step == 4){
				for(int i =0;i<game.heroes.length;i++){
					game.addAction(1,i);
				}
			}
			if(game.monsters[game.monsterIndex].advance()) {
				rollAttack(tick);
			}
			break;
		case 13:
		{
			// the skill animation runs in mode 5 at the saved frame, then mode 4 is restored
			game.monsters[game.monsterIndex].advance();
			int frame = game.monsters[game.monsterIndex].step;
			game.monsters[game.monsterIndex].setMode(5);
			game.monsters[game.monsterIndex].setFrame(savedValue);
			switch(game.monsters[game.monsterIndex].step){
			case 3:
			case 5:
				for(int i =0;i<game.heroes.length;i++){
					game.addAction(1,i);
				}
				break;
			}
			if(game.monsters[game.monsterIndex].advance()) {
				rollAttack(tick);
				savedValue = 0;
			}
			else {
				savedValue = game.monsters[game.monsterIndex].step;
				game.monsters[game.monsterIndex].setMode(4);
				game.monsters[game.monsterIndex].setFrame(frame);
			}
			break;
		}
		case 14:
		{
			game.monsters[game.monsterIndex].advance();
			int frame = game.monsters[game.monsterIndex].step;
			game.monsters[game.monsterIndex].setMode(5);
			game.monsters[game.monsterIndex].setFrame(savedValue);
			switch(game.monsters[game.monsterIndex].step){
			case 3:
			case 10:
				for(int i =0;i<game.heroes.length;i++){
					game.addAction(1,i);
				}
				break;
			}
			switch(game.monsters[game.monsterIndex].step){
			case 0:
			case 2:
			case 4:
			case 6:
			case 8:
			case 10:
			case 12:
				game.offsetY = 5;
				break;
			case 1:
			case 3:
			case 5:
			case 7:
			case 9:
			case 11:
				game.offsetY = -5;
				break;
			case 13:
				game.offsetX = 0;
				game.offsetY = 0;
				break;
			}
			if(game.monsters[game.monsterIndex].advance()) {
				rollAttack(tick);
				savedValue = 0;
			}
			else {
				savedValue = game.monsters[game.monsterIndex].step;
				game.monsters[game.monsterIndex].setMode(4);
				game.monsters[game.monsterIndex].setFrame(frame);
			}
			break;
		}
		case 15:
		{
			game.monsters[game.monsterIndex].advance();
			int frame = game.monsters[game.monsterIndex].step;
			game.monsters[game.monsterIndex].setMode(5);
			game.monsters[game.monsterIndex].setFrame(savedValue);
			switch(game.monsters[game.monsterIndex].step){
			case 1:
			case 3:
			case 5:
				for(int i =0;i<game.heroes.length;i++){
					game.addAction(3,i);
				}
				break;
			}
			switch(game.monsters[game.monsterIndex].step){
			case 0:
			case 2:
			case 4:
			case 6:
				game.offsetY = 5;
				break;
			case 1:
			case 3:
			case 5:
				game.offsetY = -5;
				break;
			case 7:
				game.offsetX = 0;
				game.offsetY = 0;
				break;
			}
			if(game.monsters[game.monsterIndex].advance()) {
				rollAttack(tick);
				savedValue = 0;
			}
			else {
				savedValue = game.monsters[game.monsterIndex].step;
				game.monsters[game.monsterIndex].setMode(4);
				game.monsters[game.monsterIndex].setFrame(frame);
			}
			break;
		}
		case 16:
		{
			game.monsters[game.monsterIndex].advance();
			int frame = game.monsters[game.monsterIndex].step;
			game.monsters[game.monsterIndex].setMode(5);
			game.monsters[game.monsterIndex].setFrame(savedValue);
			switch(game.monsters[game.monsterIndex].step){
			case 1:
			case 3:
			case 5:
				for(int i =0;i<game.heroes.length;i++){
					game.addAction(3,i);
				}
				break;
			}
			if(game.monsters[game.monsterIndex].advance()) {
				rollAttack(tick);
				savedValue = 0;
			}
			else {
				savedValue = game.monsters[game.monsterIndex].step;
				game.monsters[game.monsterIndex].setMode(4);
				game.monsters[game.monsterIndex].setFrame(frame);
			}
			break;
		}
		case 22:
			
			if(cursor.advance()){
				rollAttack(tick);
			}
			
			switch(cursor.step){
			case 2:
			case 4:				
			case 6:
			case 8:
			case 10:
			case 12:
				for(int i =0;i<game.heroes.length;i++){
					game.addAction(1,i);
				}
				break;
			}
			break;
			
		case 23:
			
			switch(game.monsters[game.monsterIndex].step){
			
			case 0:
				game.offsetX = 5;
				game.offsetY = -5;
				break;
			case 1:
				game.offsetX = -5;
				game.offsetY = 5;
				break;
			case 2:
				if(game.monsters[game.monsterIndex].step == 2){
					for(int i =0;i<game.heroes.length;i++){
						game.addAction(1,i);
					}
				}
				
				game.offsetX = 5;
				game.offsetY = -5;
				break;
				
			case 3:
				game.offsetX = -5;
				game.offsetY = 5;
				break;
				
			case 4:
				game.offsetX = 5;
				game.offsetY = -5;
				break;
			}
			
			if(game.monsters[game.monsterIndex].advance()) {
				game.offsetX = game.offsetY = 0;
				rollAttack(tick);
			}
			break;
			
		case 26:
			if(game.monsters[game.monsterIndex].advance()) {
				game.monsters[game.monsterIndex].setMode(5);
				savedValue = 0;
			}
			break;	
		}
		break;
		
	case 5:
		switch(game.monsters[game.monsterIndex].kind){
		
		case 1:
			if(game.monsters[game.monsterIndex].advance()) {
				rollAttack(tick);
				savedValue = 0;
				return;
			}
			switch(game.monsters[game.monsterIndex].step){
			case 12:
			case 13:
			case 14:
				for(int i =0;i<game.heroes.length;i++){
					game.addAction(1,i);
				}
				break;
			}
			break;
		case 4:
			game.monsters[game.monsterIndex].setMode(6);
			game.monsters[game.monsterIndex].setFrame(savedValue);
			if(game.monsters[game.monsterIndex].advance()) {
				rollAttack(tick);
				savedValue = 0;
				return;
			}
			switch(game.monsters[game.monsterIndex].step){
			case 2:
			case 4:
			case 6:
			case 12:
				for(int i =0;i<game.heroes.length;i++){
					game.addAction(1,i);
				}
				break;
			}
			savedValue = game.monsters[game.monsterIndex].step;
			game.monsters[game.monsterIndex].setMode(5);
			break;
		case 5:
			if(game.monsters[game.monsterIndex].advance()) {
				rollAttack(tick);
				savedValue = 0;
			}
			switch(game.monsters[game.monsterIndex].step){
			case 3:
			case 5:
			case 7:
				game.offsetY = -10;
				for(int i =0;i<game.heroes.length;i++){
					game.addAction(1,i);
				}
				break;
			case 4:
			case 6:
				game.offsetY = 10;
				break;
			case 8:
				game.offsetY = 0;
				break;
			}
			break;
		case 6:
			// savedValue counts the shake frames here
			game.monsters[game.monsterIndex].advance();
			savedValue++;
			if(savedValue % 2 == 0){
				game.offsetX = -5;
			}
			else{
				game.offsetX = 5;
			}
			if(savedValue % 3 == 0){
				for(int i =0;i<game.heroes.length;i++){
					game.addAction(1,i);
				}
			}
			if(savedValue == 14){
				rollAttack(tick);
				game.offsetX = 0;
				savedValue = 0;
				game.monsters[game.monsterIndex].y -= 100;
				game.monsters[game.monsterIndex].bobY = 0;
			}
			break;
		case 26:
			game.monsters[game.monsterIndex].setMode(6);
			game.monsters[game.monsterIndex].setFrame(savedValue);
			if(game.monsters[game.monsterIndex].advance()) {
				rollSpecial(tick);
				savedValue = 0;
			}
			else {
				savedValue = game.monsters[game.monsterIndex].step;
				game.monsters[game.monsterIndex].setMode(5);
			}
			switch(savedValue){
			case 1:
			case 3:
			case 5:
			case 7:
				game.monsterBlastHero(4,game.heroIndex);
				break;
			}
			break;
		}
		
		break;
	
		}
		
	}

	private void rollAttack(int tick){
		
		for(int i = 0;i<game.heroes.length;i++){
			game.heroes[i].effectHit = false;
		}
		boolean strike = false;
	
		game.selectedIndex = -1;
		game.monsters[game.monsterIndex].setMode(0);	
		game.prependAction(26,game.actionQueue);
	
		game.completeAction(tick);
		
		game.extraCounter = -1;
		
		if(stageId < 0) return;
		
			if(Actor2.skillTable[stageId][0] != -1){

				if(Actor2.skillTable[stageId][1] == 0){
					
					for(int i =0;i<game.heroes.length;i++){
						if((!game.heroes[i].isProtected()) && GfxUtil.randomBelow(100)  < Actor2.skillPower[stageId][GameScreen.heroes[game.heroes[game.heroIndex].typeIndex].skillLevelOf(stageId)+10]){
							strike = true;
							game.heroes[i].effectHit = true;
						}
					}
					
					if(strike){
						game.extraCounter = Actor2.skillTable[stageId][0];
						
						game.prependAction(41,game.actionQueue);				
						
						lastIndex = game.monsterIndex;
					}
				}
				else{
					if(game.heroes[game.heroIndex].isProtected() ) return;
					if( GfxUtil.randomBelow(100)  < Actor2.skillPower[stageId][GameScreen.heroes[game.heroes[game.heroIndex].typeIndex].skillLevelOf(stageId)+10]){
						game.heroes[game.heroIndex].effectHit = true;
						game.extraCounter = Actor2.skillTable[stageId][0];
						
						game.prependAction(41,game.actionQueue);	
						
						lastIndex = game.monsterIndex;
					}					
				}
			}
			
		switch(game.extraCounter){
		
		case 12:
			cursor.setMode(2);
			break;
		}
	}
	private void rollCounter(int tick){
		int sub  = 0;
		
		for(int i = 0;i<game.monsters.length;i++){
			game.monsters[i].effectHit = false;
		}
		game.heroes[game.heroIndex].setMode(game.heroes[game.heroIndex].animState);
		
		if(Actor2.skillTable[stageId][0] != -1){
			if(Actor2.skillTable[stageId][4] == 0){
				
				if(Actor2.skillTable[stageId][1] == 0){
					
					for(int i =0;i<game.monsters.length;i++){
						if(((Enemy)game.monsters[i]).alive )	{
							
							if( GfxUtil.randomBelow(100)  < Actor2.skillPower[stageId][GameScreen.heroes[game.heroes[game.heroIndex].typeIndex].skillLevelOf(stageId)+10]){
								sub = 1;							
								
								game.monsters[i].effectHit = true;
							}
						}
					}
					
				}
				else{
					if( GfxUtil.randomBelow(100)  < Actor2.skillPower[stageId][GameScreen.heroes[game.heroes[game.heroIndex].typeIndex].skillLevelOf(stageId)+10]){
						sub = 1;							
						
						game.monsters[game.monsterIndex].effectHit = true;
					}	
				}
				
				int value = (sub != 0) ? 33 : 23;
				
				game.prependAction(value,game.actionQueue);	
				
			}else if(Actor2.skillTable[stageId][4] == 1 || Actor2.skillTable[stageId][4] == 2){
				
				if(Actor2.skillTable[stageId][1] == 0){
					
					for(int i =0;i<game.heroes.length;i++){
						if((game.heroes[i]).alive)	{
							
							if( GfxUtil.randomBelow(100)  < Actor2.skillPower[stageId][GameScreen.heroes[game.heroes[game.heroIndex].typeIndex].skillLevelOf(stageId)+10]){
								sub = 1;							
								
								game.heroes[i].effectHit = true;
							}
						}
					}
					
				}
				else{
					if( GfxUtil.randomBelow(100)  < Actor2.skillPower[stageId][GameScreen.heroes[game.heroes[game.heroIndex].typeIndex].skillLevelOf(stageId)+10]){
						sub = 1;							
						
						game.heroes[game.targetIndex].effectHit = true;
					}	
				}
				
				if(sub != 0)	game.prependAction(41,game.actionQueue);					
				game.prependAction(23,game.actionQueue);	
				
			}
			
			if(sub != 0){
				game.extraCounter = Actor2.skillTable[stageId][0];				
				switch(game.extraCounter){
				
				case 0:
				case 1:	
				case 2:	
				case 3:	
					cursor.setMode(1);
					break;
				}
			}
		}		
		else{
			game.prependAction(23,game.actionQueue);	
		}		
		game.completeAction(tick);
		
	}

	private void rollSpecial(int tick){
		
		for(int i = 0;i<game.heroes.length;i++){
			game.heroes[i].effectHit = false;
		}
			
		game.selectedIndex = -1;
		game.monsters[game.monsterIndex].setMode(0);	
		game.prependAction(26,game.actionQueue);
	
		game.completeAction(tick);
		
		if(game.heroes[game.heroIndex].isProtected() ) return;

		if( GfxUtil.randomBelow(100)  < game.monsters[game.monsterIndex].stats[8]){
			game.heroes[game.heroIndex].effectHit = true;
			
			game.prependAction(41,game.actionQueue);	
			game.extraCounter = Actor2.skillTable[game.monsters[game.monsterIndex].stats[7]][0];
				
			stageId = game.monsters[game.monsterIndex].stats[7];
			lastIndex = game.monsterIndex;
			game.setEffectImage(stageId);
		}
		else {
			return;
		}
		
		switch(game.extraCounter){
		
		case 0:
		
		case 1:	
			cursor.setMode(1);
			break;
		case 2:	
			cursor.setMode(0);
			break;
			
		case 12:	
			cursor.setMode(2);
			break;
		
		}
	}		

	
	 public final void paintTarget (final Graphics g) {
		
			switch(game.monsters[game.monsterIndex].mode){
			case 0:
				switch(game.monsters[game.monsterIndex].kind){
				case 2:
					if(savedValue  == 1){
						for(int i =0;i<game.heroes.length;i++){
							cursor.draw(g, game.heroes[i].x ,game.heroes[i].y );							
						}						
					}
					break;
				}
				break;
			case 4:
				switch(game.monsters[game.monsterIndex].kind){
				
				case 3:
					
					if(game.monsters[game.monsterIndex].step == 18 || game.monsters[game.monsterIndex].step == 19){
						cursor.draw(g,game.monsters[game.monsterIndex].x ,game.monsters[game.monsterIndex].y );
					}
					break;
					
				case 7:
				{
						int frame = game.monsters[game.monsterIndex].step;
						game.monsters[game.monsterIndex].setMode(5);
						game.monsters[game.monsterIndex].setFrame(frame);
						for(int i =0;i<game.heroes.length;i++){
							game.monsters[game.monsterIndex].draw(g, game.heroes[i].x ,game.heroes[i].y );
						}
						game.monsters[game.monsterIndex].setMode(4);
						game.monsters[game.monsterIndex].setFrame(frame);
					break;
				}
				case 22:
					cursor.draw(g, game.heroes[0].x -30, game.heroes[0].y);
					break;
				
				case 13:
				case 14:
				case 15:
				case 16:
				{
					int frame = game.monsters[game.monsterIndex].step;
					
					game.monsters[game.monsterIndex].setMode(5);
					game.monsters[game.monsterIndex].setFrame(savedValue);
					for(int i =0;i<game.heroes.length;i++){
						game.monsters[game.monsterIndex].draw(g, game.heroes[i].x ,game.heroes[i].y );			
					}	
					game.monsters[game.monsterIndex].setMode(4);
					game.monsters[game.monsterIndex].setFrame(frame);
					
					break;				
				}
				case 23:
				{
					int frame = game.monsters[game.monsterIndex].step;
					
					game.monsters[game.monsterIndex].setMode(5);
					game.monsters[game.monsterIndex].setFrame(frame);
					for(int i =0;i<game.heroes.length;i++){
						game.monsters[game.monsterIndex].draw(g, game.heroes[i].x ,game.heroes[i].y );			
					}	
					game.monsters[game.monsterIndex].setMode(4);
					game.monsters[game.monsterIndex].setFrame(frame);
					break;
				}
				}
				
				break;
				
			case 5:
				
				switch(game.monsters[game.monsterIndex].kind){
				
				case 5:
					savedValue = game.monsters[game.monsterIndex].step;
					game.monsters[game.monsterIndex].setMode(6);
					game.monsters[game.monsterIndex].setFrame(savedValue);
					game.monsters[game.monsterIndex].draw(g, game.heroes[0].x ,game.heroes[0].y );
					game.monsters[game.monsterIndex].setMode(5);
					game.monsters[game.monsterIndex].setFrame(savedValue);
					break;

				case 26:

					game.monsters[game.monsterIndex].setMode(6);
					game.monsters[game.monsterIndex].setFrame(savedValue);
					game.monsters[game.monsterIndex].draw(g, game.heroes[game.heroIndex].x ,game.heroes[game.heroIndex].y );
					game.monsters[game.monsterIndex].setMode(5);
				
					break;
					
				case 4:

					game.monsters[game.monsterIndex].setMode(6);
					game.monsters[game.monsterIndex].setFrame(savedValue);
					game.monsters[game.monsterIndex].draw(g, game.heroes[0].x ,game.heroes[0].y );
					game.monsters[game.monsterIndex].setMode(5);
					
					break;	
				}
				
				break;
				
			}
}

private void attackActor(int index){
	game.monsters[index].setMode(2);
int value= game.calcSkillDamage(GameScreen.heroes[game.heroes[game.heroIndex].typeIndex].spirit * Actor2.skillPower[stageId][game.skillLevel] / 100,index);	
System.out.println("value="+ value);
	game.monsters[index].applyDamage(value);
	game.monsters[index].stats[0] -= Math.abs(value);
}


 public static void advancePhase(int tick) {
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
		BattleScreen.completeAction(tick);
		
		phase = 0;
		break;
	}

}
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
