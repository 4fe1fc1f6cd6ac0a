/*
 * Moves an on-map creature tied to a home tile. updateMovement, called each tick, either plays a
 * flee animation and then deactivates the creature, drifts it toward GameScreen.heroes[0] while
 * chasing, or wanders it up to 32 pixels from home in directions chosen by kind. Home is
 * recomputed from the tile on each call using MapView's map origin, camera offset and 24-pixel
 * tiles, so the creature scrolls with the map. The method returns true, with ready set, only while
 * the tile lies within one tile of the visible window. placeAt sets the tile and resets the motion
 * state; an inactive creature resets itself in a similar way after 10000 calls.
 */
package unnamed;

/**
 * The active, mode, step, x, y and ready fields come from Animation.
 */
public final class Monster extends Animation {

    /**
     * Selects behaviour. Kind 0 can start chasing and wanders in four directions, 1 only left and
     * right, 2 only up and down, and 3 stands idle; any other kind keeps its current direction.
     */
    public int   kind     = 0;
    /**
     * Displacement from the home tile centre. Wandering keeps it within -32..32, but the chase
     * steps add to it without that limit.
     */
    public int   offsetX  = 0;
    public int   offsetY  = 0;
    /**
     * -1 is idle, 0 moves left, 1 right, 2 up and 3 down.
     */
    public int   direction = 0;
    /**
     * Counts wander ticks up to 4 while active, or waiting ticks up to 10000 while inactive.
     */
    public int   stepCounter = 0;

    /**
     * Centre of the home tile in screen pixels.
     */
    public int   homeX   = 0;
    public int   homeY   = 0;
    public boolean chasing = false;
    public boolean fleeing = false;
    public boolean aggressive = false;
    public boolean walking;

    /**
     * Chase ticks since the creature was last within 9 pixels of hero 0 on both axes; at 5 it is
     * moved onto the hero.
     */
    public int   stuckCount = 0;
    public int   tileX     = 0;
    public int   tileY     = 0;

    /**
     * unused goes straight to Animation. The creature starts idle with no offset.
     */
    public Monster(String path, int unused, int kind) {
        super(path, unused);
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
                // The first fleeing tick switches to mode + 4. Once that animation reaches its
                // last step, the creature stops walking and becomes inactive.
                if (this.mode < 4) {
                    setMode(this.mode + 4);
                } else if (this.step == stepCount() - 1) {
                    this.walking = this.fleeing = this.active = false;
                }
            } else if (this.chasing) {
                // Drift toward the leading hero; jump onto it after five steps out of reach
                this.stuckCount++;
                // Each tick adds half the gap to the hero plus 2 on each axis; a hero 20 pixels to
                // the right adds 12 to offsetX.
                this.offsetX += (GameScreen.heroes[0].x - this.x) >> 1;
                this.offsetX += 2;
                this.offsetY += (GameScreen.heroes[0].y - this.y) >> 1;
                this.offsetY += 2;
                if (this.x >= GameScreen.heroes[0].x - 9 && this.x <= GameScreen.heroes[0].x + 9 && this.y >= GameScreen.heroes[0].y - 9 && this.y <= GameScreen.heroes[0].y + 9) {
                    this.stuckCount = 0;
                }
                
                if (this.stuckCount >= 5) {
                    // The offset is set so that the current homeX + offsetX and homeY + offsetY
                    // equal the hero's position, which the position update below then applies.
                    this.offsetY = GameScreen.heroes[0].y - this.homeY;
                    this.offsetX = GameScreen.heroes[0].x - this.homeX;
                }
            } else {
                switch (this.kind) {
         
                    case 0:
                        // Kind 0 notices hero 0 inside a ±50-pixel square around home. It still
                        // wanders this tick and starts chasing from the next one.
                        if (GameScreen.heroes[0].x >= this.homeX - 50 && GameScreen.heroes[0].x <= this.homeX + 50 && GameScreen.heroes[0].y >= this.homeY - 50 && GameScreen.heroes[0].y <= this.homeY + 50) {
                            this.chasing = true;
                        }
                        break;
                    case 1:
                        break;
                }


                // A new direction is drawn every fourth tick; kind 2, for example, uses
                // randomBelow(2) + 2, giving up or down.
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
                    // Animation mode per direction: idle and down share mode 1, left uses 2, right
                    // 3 and up 0. setMode is called only when the mode differs.
                    case -1:
                        if (this.mode != 1) {
                            setMode(1);
                        }
                        break;
                    case 0:
                        if (this.mode != 2) {
                            setMode(2);
                        }
                        // A step is skipped if it would pass -32. Starting from 0 in 4-pixel
                        // steps, the offset reaches exactly -32 and then holds.
                        this.offsetX -= this.offsetX - 4 < -32 ? 0 : 4;
                        break;
                    case 1:
                        this.offsetX += this.offsetX + 4 > 32 ? 0 : 4;
                        if (this.mode != 3) {
                            setMode(3);
                        }
                        break;
                    case 2:
                        if (this.mode != 0) {
                            setMode(0);
                        }
                        this.offsetY -= this.offsetY - 4 < -32 ? 0 : 4;
                        break;
                    case 3:
                        if (this.mode != 1) {
                            setMode(1);
                        }
                        this.offsetY += this.offsetY + 4 > 32 ? 0 : 4;
                        break;
                }
            }

            // The visible window plus a one-tile margin. Inside it the position follows home plus
            // offset; outside it the creature sits on its home centre and the call returns false.
            if (this.tileX >= MapView.mapX - 1 && this.tileY >= MapView.mapY - 1 && this.tileX <= MapView.mapX + MapView.tilesWide + 1 && this.tileY <= MapView.mapY + MapView.tilesHigh + 1) {
                // For example, tileX 5, mapX 3 and cameraX -6 give (2 * 24 - 6) + 12 = 54.
                this.homeX = ((this.tileX - MapView.mapX) * 24 + MapView.cameraX) + 12;
                this.homeY = ((this.tileY - MapView.mapY) * 24 + MapView.cameraY) + 12;
                this.x = this.homeX + this.offsetX;
                this.y = this.homeY + this.offsetY;
                this.ready = true;
                return true;
            } else {
                snapToTile();
            }

        } else {
            // An inactive creature waits 10000 calls, then comes back idle and active at home;
            // walking is left as it was, unlike in placeAt.
            if (++this.stepCounter >= 10000) {
                this.homeX = ((this.tileX - MapView.mapX) * 24 + MapView.cameraX) + 12;
                this.homeY = ((this.tileY - MapView.mapY) * 24 + MapView.cameraY) + 12;
                this.x = this.homeX;
                this.y = this.homeY;
                this.offsetX  = 0;
                this.offsetY  = 0;
                this.direction = -1;
                this.stepCounter = 0;
                this.ready = true;
                this.chasing = false;
                this.active   = true;
            }
        }
        // Every path except the on-screen return ends here with ready false.
        this.ready = false;
        return false;
    }

    // Centre of the home tile in screen pixels (24-pixel tiles)
    private void snapToTile() {
        this.homeX = ((this.tileX - MapView.mapX) * 24 + MapView.cameraX) + 12;
        this.homeY = ((this.tileY - MapView.mapY) * 24 + MapView.cameraY) + 12;
        this.x = this.homeX;
        this.y = this.homeY;
    }

    /**
     * Puts the creature on tile (tx, ty) and resets it to an active, walking, idle state; fleeing
     * is left unchanged.
     */
    public final void placeAt(int tx, int ty) {
        this.tileX = tx;
        this.tileY = ty;
        this.homeX = ((tileX - MapView.mapX) * 24 + MapView.cameraX) + 12;
        this.homeY = ((tileY - MapView.mapY) * 24 + MapView.cameraY) + 12;
        this.x = this.homeX;
        this.y = this.homeY;
        this.offsetX  = 0;
        this.offsetY  = 0;
        this.direction = -1;
        this.stepCounter = 0;
        this.ready = true;
        this.chasing = false;
        this.active = true;
        this.walking = true;
    }

}
