#!/usr/bin/env python3
"""Writes the scene data the field reads from /scene/ (GameScreen, ScriptSystem).

The game's data is lost; this is plain data that reaches every event the field offers. Files (big-endian,
"UTF" = 2-byte length + UTF-8 as DataInputStream.readUTF reads it, script text = UTF-16BE):
  XExpre.sys       short n; n x {UTF name, UTF textA, UTF textB, short s0..s6}             items
  XMission.sys     u8 n; n x byte                                                           story flags
  XMissionList.sys short n; n x {UTF title, UTF text}; short m; m x {UTF title, UTF text}   main / side missions
  XBugbear.sys     short n; n x {int hp; short f1..f11; short nB; nB x (short item, short %);
                                  short nA; nA x (short skill, short %)}                    monsters
  box.bin          int boxes; int scenes; scenes x int (first box index of each scene)
  <scene>.sbin     one scene, layout in scene() below
The maps named by the scenes are written by ../map/make_maps.py.
Run from anywhere: python3 make_scenes.py
"""
import os, struct

here = os.path.dirname(os.path.abspath(__file__))


def utf(s):
    b = s.encode("utf-8")
    return struct.pack(">H", len(b)) + b


def write(name, data):
    with open(os.path.join(here, name), "wb") as f:
        f.write(data)


def b(*values):
    return bytes(v & 255 for v in values)


# ---- items: 14 equipment classes x 10 tiers (ids class*10 + tier), then 13 potions 140..152 ----
# s0 low byte: class (0..13: slot class // 3, hero class % 3; 12 and 13 any hero) or 100 (consumable);
# s0 bits 8-10: 0 hp, 1 mp, 2 both; 0x800 usable in battle; 0x1000 escape from a battle that allows it;
# 0x2000 revive (not on the field); 0x4000 whole party.
# s1 price, s2..s4 bonuses (by slot, as GameScreen.loadExpressions and ItemMenu read them), s5 level, s6 colour.
HEROES = ["楚天问", "青鸾", "日冕镜"]
SLOT_WORDS = [["剑", "环", "轮"], ["甲", "衣", "铠"], ["冠", "钗", "盔"], ["靴", "履", "屐"]]
TIERS = "铁钢银金玉灵玄天圣神"
items = []
for cls in range(14):
    for t in range(10):
        if cls < 12:
            word, owner = SLOT_WORDS[cls // 3][cls % 3], HEROES[cls % 3] + "专用"
        else:
            word, owner = ("坠", "通用") if cls == 12 else ("戒", "通用")
        if cls < 3 or cls == 13:
            bonus = (5 + 3 * t, 3 + 2 * t, 100 + 50 * t) if cls < 3 else (2 + 2 * t, 2 + 2 * t, 100 + 50 * t)
        elif cls < 6:
            bonus = (4 + 3 * t, 2 + 2 * t, 20 + 15 * t)
        elif cls < 12:
            bonus = (15 + 10 * t, 1 + t, 10 + 5 * t)
        else:
            bonus = (20 + 10 * t, 10 + 5 * t, 0)
        items.append((TIERS[t] + word, owner, "%d阶" % (t + 1), (cls, 80 + 120 * t) + bonus + (1, t)))
POTIONS = [  # name, text, s0, price, percent, flat
    ("金创药", "恢复一人气血", 100 | 0x800, 50, 30, 20),
    ("回气散", "恢复一人魔力", 100 | 0x800 | 0x100, 60, 30, 10),
    ("大还丹", "恢复一人气血和魔力", 100 | 0x800 | 0x200, 150, 50, 0),
    ("金创散", "恢复全队气血", 100 | 0x800 | 0x4000, 180, 30, 20),
    ("回气丹", "恢复全队魔力", 100 | 0x800 | 0x4000 | 0x100, 200, 30, 10),
    ("还魂丹", "战斗中复活一人", 100 | 0x800 | 0x2000, 300, 30, 0),
    ("上品金创药", "大量恢复一人气血", 100 | 0x800, 120, 60, 40),
    ("上品回气散", "大量恢复一人魔力", 100 | 0x800 | 0x100, 130, 60, 20),
    ("九转还丹", "恢复全队气血和魔力", 100 | 0x800 | 0x4000 | 0x200, 400, 50, 0),
    ("遁地符", "战斗中遁走，逃离战斗", 100 | 0x800 | 0x1000, 100, 0, 0),
    ("清心散", "少量恢复一人魔力", 100 | 0x800 | 0x100, 35, 20, 5),
    ("止血草", "恢复一人气血", 100 | 0x800, 20, 25, 10),
    ("续命丹", "战斗中复活一人", 100 | 0x800 | 0x2000, 500, 60, 0),
]
for name, text, s0, price, pct, flat in POTIONS:
    items.append((name, text, "药品", (s0, price, pct, flat, 0, 1, 1)))
data = struct.pack(">h", len(items))
for name, a, c, stats in items:
    data += utf(name) + utf(a) + utf(c) + struct.pack(">7h", *stats)
write("XExpre.sys", data)

# ---- story flags: all 0 at a new game ----
# 0 intro seen, 1 chief's quest (1 taken, 2 beast beaten, 3 rewarded), 2 Qingluan (5 = joined, hides her),
# 4 old man's story told, 15 star chart (5 = open), 19 never set (always 0: "every time")
write("XMission.sys", b(32) + bytes(32))

# ---- missions: index 0, 1 main; 2, 3 side (script opcodes -31 / -32 take these indices) ----
MAIN = [("除妖", "青石村东南的林子里有妖兽作乱，去除掉它。"), ("星盘之谜", "打听星盘的来历。")]
SIDE = [("青鸾同行", "青鸾加入了队伍，带她四处看看。"), ("老者的画", "听山野老者讲讲往事。")]
data = struct.pack(">h", len(MAIN)) + b"".join(utf(t) + utf(x) for t, x in MAIN)
data += struct.pack(">h", len(SIDE)) + b"".join(utf(t) + utf(x) for t, x in SIDE)
write("XMissionList.sys", data)

# ---- monsters: row i goes with battle sprite monster<i> (BattleScreen reads drops by the sprite id) ----
# hp, attack, defence, crit %, evade %, magic attack, magic defence, special skill, special %, experience,
# gold, hp-bar height; drops (item, %)
BUGBEARS = [
    (60, 8, 2, 5, 5, 6, 2, 0, 0, 30, 20, 60, [(140, 30)]),     # 0 小妖
    (80, 10, 3, 5, 5, 8, 3, 0, 0, 40, 30, 60, [(141, 30)]),    # 1 山魈
    (100, 12, 4, 5, 5, 10, 4, 0, 0, 50, 40, 60, [(140, 50)]),  # 2 树精
    (150, 14, 5, 10, 5, 12, 5, 0, 0, 300, 200, 64, [(142, 100), (1, 100)]),  # 3 妖兽 (scripted battle): 大还丹, 钢剑
]
data = struct.pack(">h", len(BUGBEARS))
for row in BUGBEARS:
    data += struct.pack(">i11h", *row[:12])
    data += struct.pack(">h", len(row[12])) + b"".join(struct.pack(">hh", i, p) for i, p in row[12])
    data += struct.pack(">h", 0)  # no monster skills
write("XBugbear.sys", data)

# ---- boxes: scene 1 has boxes 0-1, scene 2 box 2 (scene 0 is the world map) ----
write("box.bin", struct.pack(">5i", 3, 3, 0, 0, 2))


# ---- scripts: a script is a list of lines, a line a list of commands run in one go ----
def u16(s):
    return s.encode("utf-16-be")


def say(portrait, name, text):
    """dialog line: portrait (0 none, else ap<n>), its action, focus sprite, bubble (-1 none), no colour ranges"""
    return b(portrait, 0, 0, -1, 0) + u16(name) + u16("：") + u16(text)


def choice(*options):
    return b(-39, len(options), sum(len(o) for o in options)) + b"".join(b(len(o)) + u16(o) for o in options)


def narrate(text):
    return b(-6) + struct.pack(">ii", 0x000000, 0xffffff) + b(0) + u16(text)


def message(text):
    return b(-7, 0) + u16(text)


def panel(*lines):
    return b(-52, 0, len(lines)) + b"".join(b(len(t)) + u16(t) for t in lines)


def scripts(table):
    out = b(len(table))
    for sid, lines in table:
        out += b(sid) + struct.pack(">h", len(lines))
        for line in lines:
            out += struct.pack(">h", len(line)) + line
    return out


def scene(name, map_id, music, encounters, entries, exits, npcs, boxes, triggers, monsters, script_table):
    """entries: (view col, row, hero col, row, facing, [(flag, value, script)]) - new game uses entry 0
    exits: (x0, y0, x1, y1 tiles, target scene (0 = world map), target entry, [conditions])
    npcs: (animation, action, col, row, [(flag, value, script)]) - talkable, with shadow
    boxes: (col, row, type); triggers: (x0, y0, x1, y1, mode, [conditions]); monsters: (col, row, kind)"""
    out = utf(name) + b(map_id, music, 0)
    pairs = [v for pair in encounters for v in pair]
    out += b(len(pairs) + 1, 0, *pairs) if pairs else b(0)
    out += b(len(entries))
    for vc, vr, hc, hr, facing, conds in entries:
        out += b(vc, vr, hc, hr, facing, len(conds), *[v for c in conds for v in c])
    out += b(len(exits))
    for x0, y0, x1, y1, target, entry, conds in exits:
        out += b(x0, y0, x1, y1, target, entry, len(conds), *[v for c in conds for v in c])
    out += b(len(npcs))
    for anim, action, col, row, conds in npcs:
        out += utf(anim) + b(action, col, row, 0, len(conds), *[v for c in conds for v in c])
    out += b(len(boxes))
    for col, row, kind in boxes:
        out += b(col, row, kind, 0)
    out += b(len(triggers))
    for x0, y0, x1, y1, mode, conds in triggers:
        out += b(x0, y0, x1, y1, mode, len(conds), *[v for c in conds for v in c])
    out += b(len(monsters))
    for col, row, kind in monsters:
        out += b(col, row, kind)
    return out + scripts(script_table)


# scene 1: 青石村, map 1 (20x20), music 2
write("1.sbin", scene(
    "青石村", 1, 2, [(0, 0), (1, 1), (2, 2)],
    [(0, 0, 5, 7, 1, [(0, 0, 1)]),          # 0: new game, intro once
     (10, 4, 17, 10, 2, [])],               # 1: back from scene 2 / the world map
    [(19, 9, 19, 10, 2, 0, [])],            # east gap -> scene 2 entry 0
    [("npc01", 5, 8, 7, [(1, 0, 2), (1, 1, 3), (1, 2, 4), (1, 3, 9)]),   # village chief
     ("npc02", 5, 5, 11, [(19, 0, 5)]),                                   # smith
     ("npc03", 5, 2, 7, [(19, 0, 6)]),                                    # merchant
     ("npc04", 5, 13, 3, [(2, 0, 7)])],                                   # Qingluan
    [(3, 3, 0), (16, 6, 2)],
    [(16, 13, 17, 15, 0, [(1, 1, 8)])],     # the beast's wood: scripted battle while the quest is taken
    [(4, 17, 1), (10, 16, 0), (16, 18, 3)],
    [(1, [say(1, "楚天问", "这里就是青石村了，先去村里转转吧。"),
          b(-29, 2, -21, 0, 1)]),                                  # clouds; intro seen
     (2, [say(2, "村长", "少侠留步！东边有妖兽作乱，你可愿出手相助？"),
          choice("愿意相助", "容我想想"),
          b(-34, 2, 0),
          say(2, "村长", "好！妖兽藏在村子东南的林子里。"),
          b(-21, 1, 1, -31, 0),                                   # quest taken; main mission 0 starts
          b(-36),
          say(2, "村长", "那你再想想吧。"),
          b(-37)]),
     (3, [say(2, "村长", "妖兽就在东南边的林子里，小心。")]),
     (4, [say(2, "村长", "多谢少侠除去妖兽！这张星盘送你，按3键可以查看。"),
          b(-32, 0, -21, 15, 5, -21, 1, 3, -2, 142, 2),           # mission 0 done; star chart; 2 x item 142
          message("获得大还丹x2")]),
     (5, [say(3, "铁匠", "要升级装备吗？"),
          b(-26, 0)]),
     (6, [say(4, "商人", "灵石一块，可得双倍经验，要买吗？"),
          b(-50, 1)]),
     (7, [say(5, "青鸾", "一个人闯荡太危险，我与你同行吧。"),
          b(-27, 1, -31, 2, -21, 2, 5),                           # joins; side mission 2 starts; she leaves the map
          message("青鸾加入了队伍")]),
     (8, [b(-22, 4, 0, 12),
          say(0, "妖兽", "吼——！"),
          b(-23, 1, 3, 3, 0, 1),                                  # one monster3 with stats row 3
          b(-25, 0, 0, 0),                                        # hand over to the battle
          b(-34, 3, 0),                                           # battleResult 0: won
          say(0, "旁白", "妖兽倒下了，回去告诉村长吧。"),
          b(-21, 1, 2),
          b(-36),
          say(0, "旁白", "你败下阵来，先回村休整吧。"),
          b(-37)]),
     (9, [b(-34, 4, 1, 2, 5),                                     # if Qingluan has joined
          say(2, "村长", "青鸾姑娘与你同行，老朽就放心了。"),
          b(-36),
          say(2, "村长", "少侠，一路保重。"),
          b(-37)])]))

# scene 2: 山野小径, map 2 (16x16), music 3
write("2.sbin", scene(
    "山野小径", 2, 3, [(1, 1), (2, 2)],
    [(0, 2, 2, 8, 3, [(19, 0, 1)])],        # 0: from scene 1; rain every time
    [(0, 7, 0, 9, 1, 1, []),                # west -> scene 1 entry 1
     (15, 7, 15, 9, 0, 1, [])],             # east -> world map (scene 0), entry 1
    [("npc03", 6, 5, 8, [(4, 0, 2), (4, 1, 3)])],                          # old man
    [(12, 3, 1)],
    [],
    [(8, 12, 0), (12, 12, 2)],
    [(1, [b(-29, 1)]),                                                     # rain
     (2, [say(2, "老者", "年轻人，我给你看一幅旧画。"),
          b(-51, 0),                                                       # CG 0; right soft key closes it
          narrate("百年前，妖兽横行，一位剑客以身封印了它们。"),
          panel("青石村往事", "妖兽的封印渐渐松动，", "唯有星盘之力方能重封。"),  # left soft key closes it
          b(-21, 4, 1)]),
     (3, [say(2, "老者", "去吧，年轻人。")])]))
