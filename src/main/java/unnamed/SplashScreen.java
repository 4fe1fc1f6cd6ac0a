/*
 * Runs the start-up sequence: a centred game logo, then (when sound is supported) a prompt asking
 * whether to turn sound on, then a frame-by-frame company logo animation, then a switch to scene
 * 3. load() starts the music and fills a shared image array that render() indexes directly.
 * update() advances a timer and moves between the states -100, -50 and -30, and onKey() is the
 * only way out of -50. render() only reads state and timer, so the picture it draws is chosen by
 * how many updates have run since the last state change.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Scene {
   
     /**
      * Counts update() calls since the last state change; update(), onKey() and the key handler
      * reset it to 0 on each transition, and render() uses it to pick animation frames.
      */
     private int timer = 0;
    
    /**
     * Slots are fixed by load(); render() uses indexes 0 to 11 directly, so it must not run before
     * load() or after release().
     */
    private Image[] images = null;
    
    /**
     * Holds one of -100 (logo), -50 (sound prompt) or -30 (company animation); the assignments
     * elsewhere are written "=-", which simply stores the negative value.
     */
    public int state = 0;
    /**
     * Moves down 4 per update while in -50 and wraps to stay within baseY to baseY+208; scrollY2
     * runs the same cycle exactly 208 behind it.
     */
    private int scrollY = 0;
    private int scrollY2 = 0;
    /**
     * Offsets that centre a 176x208 layout on the screen; all animation coordinates are built from
     * these.
     */
    private int baseY = 0;
    private int baseX = 0;
    
    public SplashScreen(MainCanvas game) {
        this.game = game;
        state =- 100;
    }
    
    /**
     * Does its work only when the inherited step is 0 and returns true; for any other step it just
     * increments step and returns false.
     */
    public final boolean load() {
        switch (step) {
        case 0:
    //播放音樂
    if(!GameConfig.soundUnsupported)
    {
         GameConfig.music.fileName = "sound1.mid";
        GameConfig.music.play(-1);
    }
    
    // Arithmetic shift halves the spare width, e.g. width 240 gives (240-176)>>1 = 32; on a
    // narrower screen such as 128 it gives -24, so the layout overhangs both edges equally.
    baseX = (GameConfig.screenWidth - 176) >> 1;
    baseY = (GameConfig.screenHeight - 208) >> 1;
    scrollY = baseY;
    scrollY2 = baseY - 208;
    
    //加載圖片
    images = new Image[12];
    images[0] = GfxUtil.loadImage("/logo/gameLogo.png");
    images[1] = GfxUtil.loadImage("/logo/11.png");
    images[2] = GfxUtil.loadImage("/logo/bg.png");
    images[3] = GfxUtil.loadImage("/logo/logo2.png");
    images[4] = GfxUtil.loadImage("/logo/logo0.png");
    images[5] = GfxUtil.loadImage("/logo/logo1.png");
    images[6] = GfxUtil.loadImage("/logo/xian.png");
    images[7] = GfxUtil.loadImage("/logo/logo51.png");
    images[8] = GfxUtil.loadImage("/logo/logo5.png");
    images[9] = GfxUtil.loadImage("/logo/logo52.png");
    images[10] = GfxUtil.loadImage("/logo/logo3.png");
    images[11] = GfxUtil.loadImage("/logo/logo4.png");
        break;
        default:
            step++;
            return false; 
        }
        return true;
    }
    
    
    /**
     * Clears to black each frame and then draws only the picture for the current state;
     * coordinates assume load() has already set baseX and baseY.
     */
    public final void render(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
         //動畫開始坐標
         int x0 = baseX + 10 + 2;
        int x2 = baseX + 10;
        int x3 = baseX + 114;
        
        switch (state)
        {
            case -100:
                g.drawImage(images[0], GameConfig.halfWidth, GameConfig.halfHeight, Graphics.HCENTER|Graphics.VCENTER);
                break;
            case -50:
                    //遊戲加載音效菜單界面
                g.drawImage(images[0], GameConfig.halfWidth, GameConfig.halfHeight, Graphics.HCENTER|Graphics.VCENTER);
                
                //開啟音效选项
                g.setColor(-1);
                g.drawString("\u662f\u5426\u5f00\u542f\u97f3\u6548", GameConfig.halfWidth, GameConfig.screenHeight - 44, Graphics.BOTTOM|Graphics.HCENTER);
                //繪製選項下划线
                for(int i = 0;i < GameConfig.screenWidth / 8 + 1;i++)
                {
                    g.drawImage(images[6], i*8,  GameConfig.screenHeight - 34, Graphics.TOP|Graphics.LEFT);
                }
                
                //数字键盘界面选项
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                if(!GameConfig.soundUnsupported)
                {
                    // Both corners draw the same image through a 21x22 clip: on the left the clip
                    // shows its first 21 pixels, and on the right the image starts 42 pixels from
                    // the edge, so the clip shows pixels 21 to 42 of it.
                    g.setClip(0,GameConfig.screenHeight - 22, 21, 22);
                    g.drawImage(images[1], 0, GameConfig.screenHeight, Graphics.BOTTOM|Graphics.LEFT);
                    g.setClip(GameConfig.screenWidth - 21,GameConfig.screenHeight - 22, 21, 22);
                    g.drawImage(images[1], GameConfig.screenWidth - 42, GameConfig.screenHeight, Graphics.BOTTOM|Graphics.LEFT);
                }
                break;
            case -30:
                //游戏公司logo界面
                g.drawImage(images[2], GameConfig.halfWidth, GameConfig.halfHeight, Graphics.HCENTER|Graphics.VCENTER);
                //设置logo显示范围
                g.setClip(baseX + 10, GameConfig.halfHeight - 24 - 24, 78*2, 83);
                
                // Frames are keyed by timer, which is 0 when onKey() enters this state; values 7
                // and 9 draw nothing inside the box, and from 21 on the final layout stays until
                // update() switches scene at 40.
                if(timer<6){
                    g.drawImage(images[3], x0, GameConfig.halfHeight - 23, Graphics.TOP|Graphics.LEFT);
                    g.drawImage(images[4], x0 + 52, GameConfig.halfHeight - 15, Graphics.TOP|Graphics.LEFT);
                    g.drawImage(images[5], x0 + 52 + 51, GameConfig.halfHeight - 15, Graphics.TOP|Graphics.LEFT);
                } else if(timer==6){
                    g.drawImage(images[3], x0, GameConfig.halfHeight - 23 + 15, Graphics.TOP|Graphics.LEFT);
                    g.drawImage(images[4], x0 + 52, GameConfig.halfHeight, Graphics.TOP|Graphics.LEFT);
                    g.drawImage(images[5], x0 + 52 + 51, GameConfig.halfHeight, Graphics.TOP|Graphics.LEFT);
                } else if(timer==8){
                    g.drawImage(images[8], baseX + 62, GameConfig.halfHeight - 42, Graphics.TOP|Graphics.LEFT);
                } else if(timer==10){
                    g.drawImage(images[8], baseX + 62, GameConfig.halfHeight - 42, Graphics.TOP|Graphics.LEFT);
                    g.drawImage(images[7], x3, GameConfig.halfHeight - 32, Graphics.TOP|Graphics.LEFT);
                } else if(timer==11||timer==13){
                    g.drawImage(images[7], x2, GameConfig.halfHeight - 32, Graphics.TOP|Graphics.LEFT);
                    g.drawImage(images[9], x3, GameConfig.halfHeight - 32, Graphics.TOP|Graphics.LEFT);
                } else if(timer==12){
                    g.drawImage(images[9], x2, GameConfig.halfHeight - 32, Graphics.TOP|Graphics.LEFT);
                    g.drawImage(images[8], baseX + 62, GameConfig.halfHeight - 42, Graphics.TOP|Graphics.LEFT);
                    g.drawImage(images[7], x3, GameConfig.halfHeight - 32, Graphics.TOP|Graphics.LEFT);
                } else if(timer==14) {
                    g.drawImage(images[3], baseX + 62 + 2, GameConfig.halfHeight - 10, Graphics.TOP|Graphics.LEFT);
                    g.drawImage(images[8], x3, GameConfig.halfHeight - 42, Graphics.TOP|Graphics.LEFT);
                } else if(timer==15) {
                    g.drawImage(images[8], x2, GameConfig.halfHeight - 42, Graphics.TOP|Graphics.LEFT);
                    g.drawImage(images[3], baseX + 62 + 2, GameConfig.halfHeight - 16, Graphics.TOP|Graphics.LEFT);
                    
                } else if(timer==16) {
                    g.drawImage(images[3], baseX + 62 + 2, GameConfig.halfHeight - 16 - 6, Graphics.TOP|Graphics.LEFT);
                    g.drawImage(images[8], x3, GameConfig.halfHeight - 42, Graphics.TOP|Graphics.LEFT);
                } else if(timer==17) {
                    g.drawImage(images[10], x2 + 2, GameConfig.halfHeight - 10 - 6, Graphics.TOP|Graphics.LEFT);
                    g.drawImage(images[3], baseX + 62 + 2, GameConfig.halfHeight - 16 - 6 - 4, Graphics.TOP|Graphics.LEFT);
                    
                } else if(timer==18) {
                    g.drawImage(images[10], x2 + 2, GameConfig.halfHeight - 16 - 6, Graphics.TOP|Graphics.LEFT);
                    g.drawImage(images[3], baseX + 62 + 2, GameConfig.halfHeight - 16 - 6, Graphics.TOP|Graphics.LEFT);
                    g.drawImage(images[8], x3, GameConfig.halfHeight - 42 - 6, Graphics.TOP|Graphics.LEFT);
                    
                } else if(timer==19) {
                    g.drawImage(images[10], x2 + 2, GameConfig.halfHeight - 16 - 6 - 4, Graphics.TOP|Graphics.LEFT);
                    g.drawImage(images[3], baseX + 62 + 2, GameConfig.halfHeight - 16 - 6, Graphics.TOP|Graphics.LEFT);
                    
                } else if(timer==20) {
                    g.drawImage(images[10], x2 + 2, GameConfig.halfHeight - 16 - 6, Graphics.TOP|Graphics.LEFT);
                    g.drawImage(images[3], baseX + 62 + 2, GameConfig.halfHeight - 16 - 6, Graphics.TOP|Graphics.LEFT);
                    g.drawImage(images[11], x3 + 2, GameConfig.halfHeight - 12, Graphics.TOP|Graphics.LEFT);
                } else if(timer>=21) {
                    g.drawImage(images[10], x2 + 2, GameConfig.halfHeight - 16 - 6, Graphics.TOP|Graphics.LEFT);
                    g.drawImage(images[3], baseX + 62 + 2, GameConfig.halfHeight - 16 - 6, Graphics.TOP|Graphics.LEFT);
                    g.drawImage(images[11], x3 + 2, GameConfig.halfHeight - 10 - 12, Graphics.TOP|Graphics.LEFT);
                }   
                // Restores the full-screen clip so later drawing is not confined to the animation
                // box.
                g.setClip(0,0, GameConfig.screenWidth, GameConfig.screenHeight);
                break;
        }
    } 
    
    public final void update() {
        switch (state)
        {
        case -100:
            // With sound the prompt appears on the update that sees timer 5; without sound the
            // logo stays until timer exceeds 20 and goes straight to the animation. When sound is
            // supported the second branch is never reached.
            if (!GameConfig.soundUnsupported && timer > 4) {
                timer = 0;
                state =- 50;
            } else if (timer > 20) {
                timer = 0;
                state =- 30;
            }
                
            break;
        case -50:
            //加载音效菜单界面
            scrollY += 4;
            scrollY2 += 4;
            if (scrollY >= baseY + 208) {
                scrollY = baseY;
            }
            if (scrollY2 >= baseY) {
                scrollY2 = baseY - 208;
            }
            break;
        case -30:
            //公司游戏logo逐帧显示
            if (timer >= 40) {
                //游戏加载结束
                if (GameConfig.musicOn) {
                    GameConfig.music.stop();
                }
                
                game.switchScene(3);
            }
            break;
        }
        
        // Incremented after the state logic, so a state entered with timer 0 sees 1 on its next
        // update.
        timer ++;
        // Resets long before int overflow so the timer comparisons keep working while a state
        // lasts.
        if (timer > 100000) {
            timer = 0;
            if (state == -30 && timer == 6) {
                timer = 6;
            }
            
        }
           
    }
    
    public final void onKey(int key) {
        // Key codes are compared only after normalisation; only the prompt state reacts to keys.
        key = KeyInput.normalizeKey(key);
        if (state == -50) {
            switch (key) 
            {
            // Both choices record musicOn, reset timer and scrollY and start the animation; only
            // this branch resumes the music, and only when the device supports sound.
            case -6:
                //音效开启
                GameConfig.musicOn = true;
                timer = 0;
                scrollY = 0;
                state =- 30; 
                if(!GameConfig.soundUnsupported)
                {
                    GameConfig.music.resume();
                }
                break;
            case -7:
                //关闭音效
                GameConfig.musicOn = false;
                timer = 0;
                scrollY = 0;
                state =- 30; 
                break;
            default:
            }
        }
    }
    
    
    public final void onKeyReleased(int key) {
        
    }
    

    /**
     * Clears every slot and then the array so the images can be collected, and asks the VM to
     * collect now; images is null afterwards, so calling this twice would throw.
     */
    private void releaseImages() {
        for(int i = 0; i < images.length; i++)
        {
            if (images[i] != null) {
                images[i] = null;
            }
        }
        
        images = null;
        System.gc();
        
    }
    
    public final void release() {
        //释放引用
        releaseImages();    
    }
}
