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


def sheet(rects):
    """FrameSet record: modules laid side by side; rects = [(w, h, colour)]."""
    x, mods = 0, []
    for w, h, c in rects:
        mods.append((x, 0, w, h, c))
        x += w
    height = max(h for w, h, c in rects)

    def pixel(px, py):
        for mx, my, w, h, c in mods:
            if mx <= px < mx + w and py < h:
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
    """An animation over one FrameSet. Each frame is one module (a rectangle) drawn with its top-left at
    (dx, dy) from the actor's position, with a collision box and an attack box."""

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
        nmod = max(f[2] for f in self.frames) + 1
        b += struct.pack(">h", nmod) + b"".join(struct.pack(">i", (self.fs << 16) | m) for m in range(nmod))
        n = len(self.frames)
        b += struct.pack(">h", n) + bytes(v for f in self.frames for v in (f[0], f[1])) + bytes(1 for f in self.frames)
        b += b"".join(struct.pack(">h", i) for i in range(n + 1))
        b += struct.pack(">h", n) + b"".join(
            struct.pack(">i", (f[2] << 18) | ((f[3] & 0x1ff) << 9) | (f[4] & 0x1ff)) for f in self.frames)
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


def write_animations():
    sets, anims = [], []
    # frame set 0: hero; 1: effects; 2: item icons; 3: bubbles; 4: digits; 5: generic actors
    sets.append(sheet([(16, 32, 0x3060E0), (16, 32, 0x60A0FF), (24, 32, 0x2040A0)]))
    sets.append(sheet([(12, 12, 0xFFE040), (20, 20, 0xFF8020)]))
    sets.append(sheet([(14, 14, 0x40C040 + 0x0C0000 * i) for i in range(20)]))
    sets.append(sheet([(24, 16, 0xFFFFFF)]))
    sets.append(sheet([(6, 9, 0xFFFFFF), (6, 9, 0xFF4040)]))
    sets.append(sheet([(24, 24, 0xC04040), (32, 16, 0x808080), (16, 16, 0xE0C040)]))

    hero = actor(0, 16, 32, 48, colours=2)
    effects = actor(1, 12, 12, 51, colours=2)
    icons = Anim(2)
    for i in range(20):
        icons.action([(icons.frame(i, 0, 0, (0, 0, 14, 14)), 4)])
    bubbles = actor(3, 24, 16, 4, attack=False)
    digits = Anim(4)
    for i in range(20):
        digits.action([(digits.frame(i // 10, 0, -9 - s * 2, (0, 0, 6, 9)), 1) for s in range(6)])
    generic = actor(5, 24, 24, 32, colours=3)

    anims = [hero.record(links=[0] * 6, slots=7), effects.record(), icons.record(), bubbles.record()]
    anims += [generic.record()] * 17 + [digits.record()]
    blob = struct.pack(">hh", len(anims), len(sets))
    blob += b"".join(struct.pack(">i", o) for o in offsets_block(anims)) + b"".join(anims)
    blob += b"".join(struct.pack(">i", o) for o in offsets_block(sets)) + b"".join(sets)
    open(os.path.join(OUT, "animation.bin"), "wb").write(blob)


# ---------------------------------------------------------------- maps
# tile types as the file holds them (TileMap.convertTileTypes maps 12 -> wall 10, 14 -> drop-through 17)
E, WALL, DROP, HAZARD = 0, 12, 14, 13
TILE_COLOURS = {E: None, WALL: 0x806040, DROP: 0xA08060, HAZARD: 0xE02020}
TILES = [WALL, DROP, HAZARD]


def level(rows):
    """rows: strings, '#' wall, '=' drop-through, '^' hazard, '.' empty."""
    kinds = {".": E, "#": WALL, "=": DROP, "^": HAZARD}
    cols = len(rows[0])
    types = bytes(kinds[c] for r in rows for c in r)
    floor = bytes((TILES.index(t) if t in TILES else 255) for t in types)
    b = struct.pack(">hhbbbb", cols, len(rows), 16, 16, 0, 0) + floor + bytes([255]) * len(types) + types
    return b


def write_maps(levels):
    recs = [level(rows) for rows in levels]
    b = struct.pack(">b", 0) + struct.pack(">i", 0)
    b += struct.pack(">b", len(recs)) + b"".join(struct.pack(">i", o) for o in offsets_block(recs)) + b"".join(recs)
    # floor tile set: frame set 0 of the map, one module per tile kind; attributesB maps tile value -> module
    towerA = struct.pack(">bh", 1, 0) + struct.pack(">h", 0)
    towerA += struct.pack(">B", len(TILES)) + b"".join(struct.pack(">bb", 0, i) for i in range(len(TILES)))
    towerA += struct.pack(">B", len(TILES)) + b"".join(struct.pack(">bb", i, 0) for i in range(len(TILES)))
    towerB = struct.pack(">b", 0) + struct.pack(">BB", 0, 0)
    for t in (towerA, towerB):
        b += struct.pack(">B", 1) + struct.pack(">ii", 0, len(t)) + t
    objs = [sheet([(16, 16, TILE_COLOURS[t]) for t in TILES])]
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


LEVELS = [
    [
        "########################################",
        "#......................................#",
        "#......................................#",
        "#......................................#",
        "#......................................#",
        "#......................................#",
        "#......................................#",
        "#......................................#",
        "#.........=====........................#",
        "#......................................#",
        "#......................................#",
        "#.................####.................#",
        "#......................................#",
        "#..........................^^^.........#",
        "#.......................#########......#",
        "#......................................#",
        "#......................................#",
        "########################################",
    ],
]

if __name__ == "__main__":
    os.makedirs(OUT, exist_ok=True)
    write_animations()
    write_maps(LEVELS)
    write_images()
