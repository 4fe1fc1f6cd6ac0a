package unnamed;

public final class Monster extends Animation {

    public int   kind     = 0;
    public int   offsetX  = 0;
    public int   offsetY  = 0;
    public int   direction = 0;
    public int   stepCounter = 0;

    public int   targetX   = 0;
    public int   targetY   = 0;
    public boolean chasing = false;
    public boolean fleeing = false;
    public boolean aggressive = false;

    public int   stuckCount = 0;
    public int   tileX     = 0;
    public int   tileY     = 0;

    public Monster(String res, int cent, int kind) {
        super(res, cent);
        if (GfxUtil.randomBelow(100) < 100) {
            this.aggressive = true;
        }

        this.kind     = kind;
        this.offsetX  = 0;
        this.offsetY  = 0;
        this.direction = -1;
        this.stepCounter = 0;
    }

    public final void release() {
        super.release();
    }

    public final boolean updateMovement() {
        if (this.active) {
            if (this.fleeing) {
                if (this.animIndex < 4) {
                    setAnimation(this.animIndex + 4);
                } else if (this.frameIndex == frameCount() - 1) {
                    this.walking = this.fleeing = this.active = false;
                }
            } else if (this.chasing) {
                // Drift toward the leading hero; jump onto it after five steps out of reach
                this.stuckCount++;
                this.offsetX += (GameScreen.heroes[0].x - this.x) >> 1;
                this.offsetX += 2;
                this.offsetY += (GameScreen.heroes[0].y - this.y) >> 1;
                this.offsetY += 2;
                if (this.x >= GameScreen.heroes[0].x - 9 && this.x <= GameScreen.heroes[0].x + 9 && this.y >= GameScreen.heroes[0].y - 9 && this.y <= GameScreen.heroes[0].y + 9) {
                    this.stuckCount = 0;
                }
                
                if (this.stuckCount >= 5) {
                    this.y = GameScreen.heroes[0].y;
                    this.x = GameScreen.heroes[0].x;
                }
            } else {
                switch (this.kind) {
         
                    case 0:
                        if (GameScreen.heroes[0].x >= this.targetX - 50 && GameScreen.heroes[0].x <= this.targetX + 50 && GameScreen.heroes[0].y >= this.targetY - 50 && GameScreen.heroes[0].y <= this.targetY + 50) {
                            this.chasing = true;
                        }
                        break;
                    case 1:
                        break;
                }


                if (++this.stepCounter == 4) {
                    this.stepCounter = 0;
                    switch (this.kind) {
                        case 0:
                            this.direction = GfxUtil.randomBelow(4);
                            break;
                        case 1:
                            this.direction = GfxUtil.randomBelow(2);
                            break;
                        case 2:
                            this.direction = GfxUtil.randomBelow(2) + 2;
                            break;
                        case 3:
                            this.direction = -1;
                            break;
                    }
                }

                // Wander within 32 pixels of the home tile
                switch (this.direction) {
                    case -1:
                        if (this.animIndex != 1) {
                            setAnimation(1);
                        }
                        break;
                    case 0:
                        if (this.animIndex != 2) {
                            setAnimation(2);
                        }
                        this.offsetX -= this.offsetX - 4 < -32 ? 0 : 4;
                        break;
                    case 1:
                        this.offsetX += this.offsetX + 4 > 32 ? 0 : 4;
                        if (this.animIndex != 3) {
                            setAnimation(3);
                        }
                        break;
                    case 2:
                        if (this.animIndex != 0) {
                            setAnimation(0);
                        }
                        this.offsetY -= this.offsetY - 4 < -32 ? 0 : 4;
                        break;
                    case 3:
                        if (this.animIndex != 1) {
                            setAnimation(1);
                        }
                        this.offsetY += this.offsetY + 4 > 32 ? 0 : 4;
                        break;
                }
            }

            if (this.tileX >= MapView.originTileX - 1 && this.tileY >= MapView.originTileY - 1 && this.tileX <= MapView.originTileX + MapView.tilesWide + 1 && this.tileY <= MapView.originTileY + MapView.tilesHigh + 1) {
                this.targetX = ((this.tileX - MapView.originTileX) * 24 + MapView.offsetX) + 12;
                this.targetY = ((this.tileY - MapView.originTileY) * 24 + MapView.offsetY) + 12;
                this.x = this.targetX + this.offsetX;
                this.y = this.targetY + this.offsetY;
                this.moved = true;
                return true;
            } else {
                snapToTile();
            }

        } else {
            if (++this.stepCounter >= 10000) {
                this.targetX = ((this.tileX - MapView.originTileX) * 24 + MapView.offsetX) + 12;
                this.targetY = ((this.tileY - MapView.originTileY) * 24 + MapView.offsetY) + 12;
                this.x = this.targetX;
                this.y = this.targetY;
                this.offsetX  = 0;
                this.offsetY  = 0;
                this.direction = -1;
                this.stepCounter = 0;
                this.moved = true;
                this.chasing = false;
                this.active   = true;
            }
        }
        this.moved = false;
        return false;
    }

    // Centre of the home tile in screen pixels (24-pixel tiles)
    private void snapToTile() {
        this.targetX = ((this.tileX - MapView.originTileX) * 24 + MapView.offsetX) + 12;
        this.targetY = ((this.tileY - MapView.originTileY) * 24 + MapView.offsetY) + 12;
        this.x = this.targetX;
        this.y = this.targetY;
    }

    public final void placeAt(int tx, int ty) {
        this.tileX = tx;
        this.tileY = ty;
        this.targetX = ((tileX - MapView.originTileX) * 24 + MapView.offsetX) + 12;
        this.targetY = ((tileY - MapView.originTileY) * 24 + MapView.offsetY) + 12;
        this.x = this.targetX;
        this.y = this.targetY;
        this.offsetX  = 0;
        this.offsetY  = 0;
        this.direction = -1;
        this.stepCounter = 0;
        this.moved = true;
        this.chasing = false;
        this.active = true;
        this.walking = true;
    }

}
