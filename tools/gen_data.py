#!/usr/bin/env python3
# Writes the game's data: src/main/resources/bin/animation.bin, map.bin and the placeholder PNGs.
# Art is placeholder: flat-coloured rectangles. Run: python3 tools/gen_data.py
import os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources", "bin")


def png(w, h, pixel):
    """An RGBA PNG; pixel(x, y) -> (r, g, b, a)."""
    raw = b"".join(b"\0" + b"".join(bytes(pixel(x, y)) for x in range(w)) for y in range(h))
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))


def rgb(c, a=255):
    return ((c >> 16) & 255, (c >> 8) & 255, c & 255, a)


def sheet(rects, eye=False):
    """FrameSet record: modules laid side by side; rects = [(w, h, colour)] or [(w, h, pixel(x, y))].
    eye: a light mark near the top right shows which way a module faces."""
    x, mods = 0, []
    for w, h, c in rects:
        mods.append((x, 0, w, h, c))
        x += w
    height = max(h for w, h, c in rects)

    def pixel(px, py):
        for mx, my, w, h, c in mods:
            if mx <= px < mx + w and py < h:
                if callable(c):
                    return c(px - mx, py)
                if eye and mx + w - 6 <= px < mx + w - 2 and 4 <= py < 8:
                    return rgb(0xFFFFFF)
                edge = px in (mx, mx + w - 1) or py in (0, h - 1)
                return rgb(0x202020 if edge else c)
        return (0, 0, 0, 0)
    data = png(x, height, pixel)
    out = struct.pack(">h", len(mods)) + b"".join(struct.pack(">hhhh", mx, my, w, h) for mx, my, w, h, c in mods)
    return out + struct.pack(">i", len(data)) + data


def offsets_block(records):
    offs, pos = [], 0
    for r in records:
        offs.append(pos)
        pos += len(r)
    offs.append(pos)
    return offs


# ---------------------------------------------------------------- animations
class Anim:
    """An animation over one FrameSet. Each frame is one module (a rectangle; None: nothing) drawn with its
    top-left at (dx, dy) from the actor's position, with a collision box and an attack box."""

    def __init__(self, fs):
        self.fs, self.modules, self.frames, self.actions, self.motions = fs, [], [], [], [(0, 0, 0, 0)]
        self.rectA, self.rectB = [], [(0, 0, 0, 0)]

    def frame(self, module, dx, dy, body, attack=None):
        def idx(lst, r):
            if r not in lst:
                lst.append(r)
            return lst.index(r)
        self.frames.append((idx(self.rectA, body), idx(self.rectB, attack) if attack else 0, module, dx, dy))
        return len(self.frames) - 1

    def action(self, steps, motion=(0, 0, 0, 0)):
        """steps = [(frame, duration, event, hurt, hold, move, kind)] (trailing fields may be left out)."""
        if motion not in self.motions:
            self.motions.append(motion)
        self.actions.append((self.motions.index(motion), [tuple(s) + (0,) * (7 - len(s)) for s in steps]))
        return len(self.actions) - 1

    def record(self, links=(), slots=1):
        b = struct.pack(">h", slots) + b"".join(struct.pack(">h", self.fs) for i in range(slots))
        b += b"".join(struct.pack(">h", 0) for i in range(slots))
        b += b"".join(struct.pack(">b", len(links)) + b"".join(struct.pack(">h", l) for l in links) for i in range(slots))
        drawn = [f for f in self.frames if f[2] is not None]  # a frame with module None draws nothing
        nmod = max(f[2] for f in drawn) + 1
        b += struct.pack(">h", nmod) + b"".join(struct.pack(">i", (self.fs << 16) | m) for m in range(nmod))
        n = len(self.frames)
        b += struct.pack(">h", n) + bytes(v for f in self.frames for v in (f[0], f[1]))
        b += bytes(int(f[2] is not None) for f in self.frames)
        pieces = 0
        for f in self.frames + [(0, 0, None)]:
            b += struct.pack(">h", pieces)
            pieces += f[2] is not None
        b += struct.pack(">h", len(drawn)) + b"".join(
            struct.pack(">i", (f[2] << 18) | ((f[3] & 0x1ff) << 9) | (f[4] & 0x1ff)) for f in drawn)
        na = len(self.actions)
        b += struct.pack(">h", na) + bytes(a[0] for a in self.actions) + bytes(len(a[1]) for a in self.actions)
        pos, offs = 0, []
        for a in self.actions:
            offs.append(pos)
            pos += len(a[1])
        offs.append(pos)
        b += b"".join(struct.pack(">h", o) for o in offs)
        b += struct.pack(">h", pos)
        for m, steps in self.actions:
            for fr, dur, ev, hurt, hold, move, kind in steps:
                b += struct.pack(">HH", (ev << 15) | (dur << 10) | fr, hurt | (hold << 4) | (move << 8) | (kind << 12))
        b += struct.pack(">hh", len(self.rectA), len(self.rectB))
        b += b"".join(struct.pack(">hhhh", *r) for r in self.rectA + self.rectB)
        b += struct.pack(">h", len(self.motions)) + b"".join(struct.pack(">bbbbb", *(m + (0,))) for m in self.motions)
        return b


def actor(fs, w, h, n, colours=1, attack=True):
    """A generic actor: n actions, each one step of 4 updates showing a w x h block standing on (0, 0),
    body box the block; odd actions also carry an attack box in front."""
    a = Anim(fs)
    body = (-w // 2, -h, w // 2, 0)
    for i in range(n):
        atk = (w // 2, -h, w // 2 + 24, 0) if attack and i % 2 else None
        a.action([(a.frame(i % colours, -w // 2, -h, body, atk), 4, 1 if atk else 0)])
    return a


def hero():
    """Animation 0, the hero: its actions are the ids ActionCodes.actions and BattleScene name. Velocities come
    from each action's motion model (vx, vy, ax, ay in px per update, mirrored when facing left): the ground
    actions stand still or move at vx with no gravity (BattleScene probes the floor), the air actions rise at
    vy < 0 under gravity ay."""
    a = Anim(0)
    body = (-7, -30, 7, 0)
    hit = (8, -28, 30, -4)
    stand, run, jump, squat, attack, hurt, dead = [a.frame(m, dx, dy, body) for m, dx, dy in (
        (0, -8, -32), (1, -8, -32), (2, -8, -32), (3, -8, -24), (4, -8, -32), (5, -8, -32), (6, -16, -12))]
    strike = a.frame(4, -8, -32, body, hit)
    run2 = a.frame(1, -8, -33, body)
    still, fall = (0, 0, 0, 0), (0, 0, 0, 1)
    acts = {
        0: ([(stand, 4)], still), 1: ([(stand, 2)], still), 2: ([(run, 4), (run2, 4)], (2, 0, 0, 0)),
        3: ([(run, 3), (run2, 3)], (4, 0, 0, 0)), 4: ([(run, 3)], (3, 0, -1, 0)),
        5: ([(attack, 2), (strike, 4, 1), (attack, 2)], still), 6: ([(hurt, 6)], still), 7: ([(squat, 2)], still),
        8: ([(jump, 4)], (0, -12, 0, 1)), 9: ([(jump, 4)], fall), 10: ([(jump, 4)], (4, -12, 0, 1)),
        11: ([(jump, 4)], (4, 0, 0, 1)), 12: ([(jump, 4)], (4, -10, 0, 1)), 13: ([(jump, 4)], (0, -10, 0, 1)),
        14: ([(squat, 4)], still), 15: ([(squat, 2)], still), 16: ([(squat, 2)], still),
        31: ([(squat, 2)], still), 32: ([(squat, 6)], still), 39: ([(hurt, 4), (dead, 12)], still),
    }
    for i in range(48):
        if i in acts:
            a.action(*acts[i])
        elif 17 <= i <= 30 or i >= 41:  # shots, specials and skills: one strike
            a.action([(attack, 2), (strike, 4, 1), (attack, 4)])
        else:
            a.action([(stand, 8)])
    return a


SETS = []


def frame_set(rects, eye=False):
    """Adds a FrameSet record and returns its id."""
    SETS.append(sheet(rects, eye))
    return len(SETS) - 1


def enemy_animations():
    """Animations of the enemies and bosses (issue 4): ids 22-39 (and 4-12), {id: Anim}."""
    return {}


def object_animations():
    """Animations of the level objects (issue 5): ids 40-59 (and 13-20), {id: Anim}."""
    return {}


def scene_animations():
    """Animations of the cut-scene actors (issue 7): ids 60-69, {id: Anim}."""
    return {}


def write_animations():
    hero_set = frame_set([(16, 32, 0x3060E0), (16, 32, 0x60A0FF), (16, 32, 0x40C0E0), (16, 24, 0x3060E0),
                          (28, 32, 0x3060E0), (16, 32, 0xE06080), (32, 12, 0x806080)], eye=True)
    assert hero_set == 0
    effects = actor(frame_set([(12, 12, 0xFFE040), (20, 20, 0xFF8020)]), 12, 12, 51, colours=2)
    effects.action([(effects.frame(None, 0, 0, (0, 0, 0, 0)), 4)])  # 51: blank (the effect template actor)
    icons = Anim(frame_set([(14, 14, 0x40C040 + 0x0C0000 * i) for i in range(20)]))
    for i in range(20):
        icons.action([(icons.frame(i, 0, 0, (0, 0, 14, 14)), 4)])
    bubbles = actor(frame_set([(24, 16, 0xFFFFFF)]), 24, 16, 4, attack=False)
    digits = Anim(frame_set([(6, 9, 0xFFFFFF), (6, 9, 0xFF4040)]))
    for i in range(20):
        digits.action([(digits.frame(i // 10, 0, -9 - s * 2, (0, 0, 6, 9)), 1) for s in range(6)])
    generic = actor(frame_set([(24, 24, 0xC04040), (32, 16, 0x808080), (16, 16, 0xE0C040)]), 24, 24, 32, colours=3)

    table = {0: hero(), 1: effects, 2: icons, 3: bubbles, 21: digits}
    for part in (enemy_animations(), object_animations(), scene_animations()):
        assert not set(part) & set(table), "animation id used twice"
        table.update(part)
    anims = [(hero().record(links=[0] * 6, slots=7) if i == 0 else table.get(i, generic).record())
             for i in range(max(table) + 1)]
    blob = struct.pack(">hh", len(anims), len(SETS))
    blob += b"".join(struct.pack(">i", o) for o in offsets_block(anims)) + b"".join(anims)
    blob += b"".join(struct.pack(">i", o) for o in offsets_block(SETS)) + b"".join(SETS)
    open(os.path.join(OUT, "animation.bin"), "wb").write(blob)


# ---------------------------------------------------------------- maps
def surface(kind, mirrored, x):
    """Height of a slope tile's surface above its bottom at column x, as PlayerState.groundHeightAt computes it."""
    off = x if mirrored else 16 - x
    if kind in (4, 5, 6):
        return ((6 - kind) * 16 + off) // 3
    if kind in (8, 9):
        return ((9 - kind) * 16 + off) // 2
    return off


def tile(colour, top=0, slope=None, spikes=False):
    """Pixel function of an opaque 16x16 tile: solid from row top down (or under a slope), black above."""
    def pixel(x, y):
        y0 = 16 - surface(slope[0], slope[1], x) if slope else top
        if spikes:
            y0 = max(8, 4 + 2 * abs(x % 8 - 4))
        if y < y0:
            return rgb(0)
        return rgb(0x403020 if y == y0 or x in (0, 15) and not slope or y == 15 else colour)
    return pixel


# map characters: (type as the file holds it, tile picture). TileMap.convertTileTypes turns the file types into the
# types PlayerState reads: 12 -> 10 wall, 14 -> 17 drop-through, 10 -> 12 slope 45, 19 -> slope 45 mirrored,
# 20/21/22 -> slopes 6/5/4 mirrored, 17/18 -> slopes 9/8 mirrored; 4-9, 11 edge, 13 hazard and 7 stay.
BROWN = 0x806040
TILES = {
    "#": (12, tile(BROWN)), "E": (11, tile(0xA07030)), "7": (7, tile(0x705030)), "=": (14, tile(0xC0A060, top=12)),
    "^": (13, tile(0xE02020, spikes=True)), "\\": (10, tile(BROWN, slope=(12, 0))), "/": (19, tile(BROWN, slope=(12, 1))),
    "d": (4, tile(BROWN, slope=(4, 0))), "e": (5, tile(BROWN, slope=(5, 0))), "f": (6, tile(BROWN, slope=(6, 0))),
    "a": (20, tile(BROWN, slope=(6, 1))), "b": (21, tile(BROWN, slope=(5, 1))), "c": (22, tile(BROWN, slope=(4, 1))),
    "i": (8, tile(BROWN, slope=(8, 0))), "j": (9, tile(BROWN, slope=(9, 0))),
    "g": (17, tile(BROWN, slope=(9, 1))), "h": (18, tile(BROWN, slope=(8, 1))),
}
KINDS = sorted(TILES)


def level(rows):
    """rows: strings of map characters, '.' empty. The floor layer shows tile picture KINDS.index(c)."""
    cols = len(rows[0])
    cells = "".join(rows)
    types = bytes(TILES[c][0] if c != "." else 0 for c in cells)
    floor = bytes(KINDS.index(c) if c != "." else 255 for c in cells)
    return struct.pack(">hhbbbb", cols, len(rows), 16, 16, 0, 0) + floor + bytes([255]) * len(cells) + types


def write_maps(levels):
    recs = [level(rows) for rows in levels]
    b = struct.pack(">b", 0) + struct.pack(">i", 0)
    b += struct.pack(">b", len(recs)) + b"".join(struct.pack(">i", o) for o in offsets_block(recs)) + b"".join(recs)
    # floor tile set: frame set 0 of the map, one module per tile kind; attributesB maps tile value -> module
    n = len(KINDS)
    towerA = struct.pack(">bh", 1, 0) + struct.pack(">h", 0)
    towerA += struct.pack(">B", n) + b"".join(struct.pack(">bb", 0, i) for i in range(n))
    towerA += struct.pack(">B", n) + b"".join(struct.pack(">bb", i, 0) for i in range(n))
    towerB = struct.pack(">b", 0) + struct.pack(">BB", 0, 0)
    for t in (towerA, towerB):
        b += struct.pack(">B", 1) + struct.pack(">ii", 0, len(t)) + t
    objs = [sheet([(16, 16, TILES[c][1]) for c in KINDS])]
    b += b"".join(struct.pack(">i", o) for o in offsets_block(objs)) + b"".join(objs)
    open(os.path.join(OUT, "map.bin"), "wb").write(b)


def write_images():
    sizes = {"ScrollGem": (8, 16), "RS": (16, 16), "BS": (16, 16), "NUM": (132, 13), "ghostfire": (49, 59),
             "firefly": (28, 14), "flower1": (42, 7), "flower2": (43, 11), "bk": (16, 16)}
    for i in range(1, 6):
        sizes["frame%d" % i] = (8, 8)
    colours = {"RS": 0xE03030, "BS": 0x3050E0, "ScrollGem": 0xE0C040, "NUM": 0xFFFFFF}
    for name, (w, h) in sizes.items():
        c = colours.get(name, 0xC0C0C0)
        open(os.path.join(OUT, name + ".png"), "wb").write(png(w, h, lambda x, y: rgb(c)))


def build(cols, rows, ground, parts):
    """A level: walls around, solid ground from row `ground` down, then parts = [(col, row, text)] pasted in
    (each text a row of map characters; ' ' keeps what is there)."""
    g = [["#" if c in (0, cols - 1) or r == 0 or r >= ground else "." for c in range(cols)] for r in range(rows)]
    for col, row, text in parts:
        for i, ch in enumerate(text):
            if ch != " ":
                g[row][col + i] = ch
    return ["".join(r) for r in g]


# Level 0: a low wall, a drop-through platform under a ledge with edge markers, a 45-degree hill, a gentle hill,
# a steep (2-tile) hill, a spike pit and a tall block. Level 1: a cave with a bottomless pit, stacked platforms,
# a valley and a pillar to walk under. Level 2: the temple (the 521 boss warps to 88,344). Level 3: the town
# (the town scroll leads to 440,440). Ground rows: 17, 21, 22, 28.
LEVELS = [
    build(64, 20, 17, [(10, 15, "##"), (10, 16, "##"), (14, 14, "======"), (15, 10, "E##E"),
                       (24, 14, "/###\\"), (23, 15, "/7###7\\"), (22, 16, "/77###77\\"),
                       (33, 16, "abc##def"), (43, 16, "gh#ij"), (50, 17, "^^^"),
                       (56, 13, "E######"), (56, 14, "#######"), (56, 15, "#######"), (56, 16, "#######")]),
    build(48, 24, 21, [(8, 17, "======"), (8, 13, "======"), (20, 21, "...."), (20, 22, "...."), (20, 23, "...."),
                       (28, 21, "\\....../"), (28, 22, "7######7"), (40, 1, "##"), (40, 16, "EE")]
          + [(40, r, "##") for r in range(2, 16)]),
    build(40, 24, 22, [(12, 21, "abc######def"), (26, 17, "E====E"), (34, 22, "^^")]),
    build(64, 30, 28, [(10, 26, "E####E"), (10, 27, "######"), (9, 23, "========"), (30, 27, "/###\\"),
                       (36, 27, "gh##ij"), (50, 24, "E======E")]),
]

if __name__ == "__main__":
    os.makedirs(OUT, exist_ok=True)
    write_animations()
    write_maps(LEVELS)
    write_images()
