#!/usr/bin/env python3
"""Writes the field maps read by unnamed.MapView: /map/<id>.bin and the tileset /map/tile1.png.

The game's maps are lost; these are plain ones made for the scene data in ../scene/ (make_scenes.py).
<id> is the scene's map byte (ScriptSystem.mapId). Layout of <id>.bin, big-endian:
  byte tileset (-> /map/tile<tileset>.png, 24x24 cells left to right), u8 cols, u8 rows,
  cols*rows u8 ground tile, cols*rows u8 upper tile (0 = none; drawn again over the sprites),
  cols*rows u8 block (1 = the hero cannot walk there)
Tiles are 24 pixels. The tileset is plain colour cells with a darker edge, so walls and scrolling show.
Run from anywhere: python3 make_maps.py
"""
import os, struct, sys
sys.path.insert(0, os.path.join(os.path.dirname(os.path.abspath(__file__)), ".."))
from blank_images import png

here = os.path.dirname(os.path.abspath(__file__))

# tileset 1: cell number -> colour; blocked cells
CELLS = [(70, 140, 60),    # 0 grass
         (120, 120, 130),  # 1 wall
         (190, 160, 110),  # 2 path
         (50, 90, 180),    # 3 water
         (110, 70, 40),    # 4 tree trunk
         (30, 90, 40)]     # 5 tree crown (upper layer)
BLOCKED = {1, 3, 4}
# map characters: ground cell; 'T' is a trunk whose crown sits on the cell above as an upper tile
GROUND = {'.': 0, '#': 1, ',': 2, '~': 3, 'T': 4}

MAPS = {
    # scene 1 (青石村), 20x20; exit gap at the right, rows 9-10
    1: ["####################",
        "#..................#",
        "#..................#",
        "#..................#",
        "#..................#",
        "#..######..........#",
        "#..................#",
        "#..................#",
        "#..................#",
        "#,,,,,,,,,,,,,,,,,,,",
        "#,,,,,,,,,,,,,,,,,,,",
        "#..................#",
        "#...........T......#",
        "#..................#",
        "#....~~~...........#",
        "#....~~~......T....#",
        "#..................#",
        "#..................#",
        "#..................#",
        "####################"],
    # scene 2 (山野小径), 16x16; exits at both sides, rows 7-9
    2: ["################",
        "#..............#",
        "#..............#",
        "#..............#",
        "#...#######....#",
        "#..........T...#",
        "#..............#",
        ",,,,,,,,,,,,,,,,",
        ",,,,,,,,,,,,,,,,",
        "................",
        "#..............#",
        "#...T..........#",
        "#..............#",
        "#..............#",
        "#..............#",
        "################"],
}


def tile_pixel(x, y):
    r, g, b = CELLS[x // 24]
    if x % 24 in (0, 23) or y in (0, 23):
        return (r * 3 // 4, g * 3 // 4, b * 3 // 4)
    return (r, g, b)


png(os.path.join(here, "tile1.png"), 24 * len(CELLS), 24, tile_pixel)

for map_id, rows in MAPS.items():
    cols = len(rows[0])
    ground, upper, block = [], [], []
    for r, line in enumerate(rows):
        assert len(line) == cols
        for c, ch in enumerate(line):
            ground.append(GROUND[ch])
            below = rows[r + 1][c] if r + 1 < len(rows) else ''
            upper.append(5 if below == 'T' else 0)
            block.append(1 if GROUND[ch] in BLOCKED else 0)
    data = struct.pack(">bBB", 1, cols, len(rows)) + bytes(ground) + bytes(upper) + bytes(block)
    with open(os.path.join(here, "%d.bin" % map_id), "wb") as f:
        f.write(data)
