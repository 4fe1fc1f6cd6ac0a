#!/usr/bin/env python3
"""Writes the blank placeholder animations that the game loads as "/animationFile/NAME".

The game's art is lost. Each animation is two files (read by unnamed.Animation):
  NAME.png  the frames as equal cells, left to right, top to bottom
  NAME.bin  big-endian: short cellW, cellH, anchorX, anchorY (the cell pixel put on the sprite's x, y);
            byte actionCount; per action: byte frameCount, then frameCount bytes (cell numbers)
A placeholder is one plain single-colour cell; every action shows that cell for as many frames as the
code steps through. Frame counts are odd: some animations are stepped twice in a tick (the battle's idle step
and a caller's own) by callers that wait for the last frame, which an even count would then never show.
Run from anywhere: python3 make_animations.py
"""
import os, struct, sys, zlib
sys.path.insert(0, os.path.join(os.path.dirname(os.path.abspath(__file__)), ".."))
from blank_images import png

# name: (cell width, cell height, anchor x, anchor y, frames per action)
SPECS = {}
def add(names, w, h, ax, ay, frames):
    for name in names:
        SPECS[name] = (w, h, ax, ay, frames)

# battle (BattleScreen, BattleScene, FightEffects): units and effects anchored at the feet
add(["hero100", "hero101", "hero102"], 48, 64, 24, 64,    # 0 init, 1 idle, 2 attack (hits at 3..8), 3 strike/skill,
    [5, 5, 11, 11, 9, 15, 7, 7, 5, 9, 5, 11])            # 4 -> 5 (hits 1..11), hurt, 8 low hp, dying -> dead, 11 cast
add(["monster0", "monster1", "monster2", "monster3"], 48, 64, 24, 64,
    [5, 11, 5, 9, 21, 21, 21])                           # 0 idle, 1 melee, 2 hurt, 3 death, 4..6 special (to step 20)
add(["skill_%d" % n for n in list(range(10)) + [12, 21]], 48, 48, 24, 48, [17] * 3)  # skill cursors, steps up to 14
add(["skill01"], 32, 32, 16, 48, [7] * 2)                # 0 skill hit, 1 normal hit
add(["xtx"], 32, 32, 16, 16, [1] * 6)                    # 3..5 hero portraits in the status panel
add(["point"], 12, 12, 6, 80, [5])                       # cursor above a battle hero
add(["menu"], 64, 64, 32, 32, [5] * 16)                  # 0 open, odd idle, even forward, 11..15 back
# map (GameScreen, ScriptSystem): characters anchored at the tile's bottom centre
add(["hero01", "hero02", "hero03", "npc01", "npc02", "npc03", "npc04"], 24, 32, 12, 32,
    [5] * 16)                                            # 0..3 walk, 4..7 stand, 8.. script poses
add(["guai", "guai1", "guai2"], 24, 32, 12, 20, [5] * 8)  # anchored at the tile centre; 4..7 flee
add(["box0", "box1", "box2"], 24, 24, 12, 24, [1, 5, 1])  # 0 closed, 1 opening, 2 open
add(["herofly"], 32, 32, 16, 32, [7] * 4)
add(["newmission"], 160, 24, 80, 12, [9, 5])             # 0 intro, then 1 loops
add(["rainy"], 6, 6, 3, 3, [5] * 3)
add(["yun"], 70, 30, 0, 15, [1])
add(["bagua"], 24, 24, 12, 12, [9] * 2)
add(["paopao2"], 16, 16, 8, 48, [7] * 16)                # emote bubble above a character
add(["ap%d" % n for n in range(1, 6)], 64, 80, 0, 80, [1] * 8)  # speaker portrait above the dialogue box
add(["anniu"], 16, 16, 8, 8, [5] * 9)                    # button hints 2, 4, 6, 8

here = os.path.dirname(os.path.abspath(__file__))
for name, (w, h, ax, ay, frames) in sorted(SPECS.items()):
    crc = zlib.crc32(name.encode())
    png(os.path.join(here, name + ".png"), w, h, [64 + (crc >> s & 0xbf) for s in (0, 8, 16)])
    data = struct.pack(">hhhhb", w, h, ax, ay, len(frames))
    for n in frames:
        data += struct.pack(">b", n) + bytes(n)
    with open(os.path.join(here, name + ".bin"), "wb") as f:
        f.write(data)
