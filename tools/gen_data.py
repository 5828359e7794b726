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
        self.collisionBoxes, self.attackBoxes = [], [(0, 0, 0, 0)]

    def frame(self, module, dx, dy, body, attack=None):
        def idx(lst, r):
            if r not in lst:
                lst.append(r)
            return lst.index(r)
        self.frames.append((idx(self.collisionBoxes, body), idx(self.attackBoxes, attack) if attack else 0, module, dx, dy))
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
                b += struct.pack(">HH", (ev << 15) | (dur << 10) | fr, hurt | (hold << 3) | (move << 6) | (kind << 10))
        b += struct.pack(">hh", len(self.collisionBoxes), len(self.attackBoxes))
        b += b"".join(struct.pack(">hhhh", *r) for r in self.collisionBoxes + self.attackBoxes)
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
    sweep = a.frame(4, -8, -32, body, (6, -36, 48, 2))
    # a shot leaves from the middle of the attack box: one muzzle per direction (0 ahead, 1-3 up, 4-6 down)
    muzzle = [a.frame(4, -8, -32, body, (x - 2, y - 2, x + 2, y + 2)) for x, y in
              [(4 + vx * 3 // 2, -15 + vy * 3 // 2) for vx, vy in SHOT_DIRS]]
    run2 = a.frame(1, -8, -33, body)
    still, fall = (0, 0, 0, 0), (0, 0, 0, 1)
    # aimed shots 17-24 (a burst of two; the frame kind is the shot type the hero spawns: 16 + the direction),
    # specials 25-29 (two sweeps: hurt 1 knocks back, hold 2 stops the frame, kind 8 shakes), 30 the air shot,
    # skills 41-47 (a fan of seven shots), 52 held by the 521 boss; the hurt action 6 knocks back (move 4, kind 11)
    shots = lambda d: [(attack, 2), (muzzle[d], 3, 1, 0, 0, 0, 16 + d), (attack, 3), (muzzle[d], 3, 1, 0, 0, 0, 16 + d),
                     (attack, 4)]
    acts = {
        0: ([(stand, 4)], still), 1: ([(stand, 2)], still), 2: ([(run, 4), (run2, 4)], (2, 0, 0, 0)),
        3: ([(run, 3), (run2, 3)], (4, 0, 0, 0)), 4: ([(run, 3)], (3, 0, -1, 0)),
        5: ([(attack, 2), (strike, 4, 1), (attack, 2)], still), 7: ([(squat, 2)], still),
        6: ([(hurt, 2, 1, 0, 0, 4, 11), (hurt, 2, 1, 0, 0, 4, 11), (hurt, 4)], still),
        17: (shots(0), still), 25: ([(attack, 3), (sweep, 3, 1, 1, 2, 0, 8), (attack, 3), (sweep, 3, 1, 1, 2, 0, 8),
                                     (attack, 5)], still),
        30: ([(jump, 2), (muzzle[0], 3, 1, 0, 0, 0, 16), (jump, 4)], still), 52: ([(hurt, 20)], still),
        41: ([(attack, 3)] + [(muzzle[d], 2, 1, 0, 0, 0, 16 + d) for d in range(7)] + [(attack, 4)], still),
        8: ([(jump, 4)], (0, -12, 0, 1)), 9: ([(jump, 4)], fall), 10: ([(jump, 4)], (4, -12, 0, 1)),
        11: ([(jump, 4)], (4, 0, 0, 1)), 12: ([(jump, 4)], (4, -10, 0, 1)), 13: ([(jump, 4)], (0, -10, 0, 1)),
        14: ([(squat, 4)], still), 15: ([(squat, 2)], still), 16: ([(squat, 2)], still),
        31: ([(squat, 2)], still), 32: ([(squat, 6)], still), 39: ([(hurt, 4), (dead, 12)], still),
    }
    for d in range(7):
        acts[18 + d] = (shots(d), still)
    for i in range(53):
        if i in acts:
            a.action(*acts[i])
        elif 25 <= i <= 29:
            a.action(*acts[25])
        elif 41 <= i <= 47:
            a.action(*acts[41])
        else:
            a.action([(stand, 8)])
    return a


SETS = []


def frame_set(rects, eye=False):
    """Adds a FrameSet record and returns its id."""
    SETS.append(sheet(rects, eye))
    return len(SETS) - 1


# ---- fights
SHOT_DIRS = [(8, 0), (8, -3), (6, -6), (3, -8), (8, 3), (6, 6), (3, 8)]  # px per update: ahead, 3 up, 3 down


def pale(c):
    return ((c >> 1) & 0x7F7F7F) + 0x808080


def effect_animation():
    """Animation 1, what Effects.spawn makes (a Mob.stateFall actor whose action is the type): 0 impact burst (a hero
    shot plays it on a hit), 2-6 enemy shots (attack box; they end with the action), 7-15 bursts (no harm),
    16-50 the hero's shots (16 + 7 * special item + direction), 51-53 blank, 54 frozen (drawn over a frozen enemy)."""
    a = Anim(frame_set([(12, 12, 0xFFE040), (24, 24, 0xFF8020), (8, 4, 0xFFFFA0), (10, 10, 0xFF6060), (10, 10, 0x906030),
                        (16, 6, 0x60E0FF), (20, 28, 0xC0E8FF)] + [(8, 4, c) for c in
                       (0xFFFFFF, 0x60FF60, 0xFF60FF, 0x60C0FF, 0xFF4040)]))
    burst, big = a.frame(0, -6, -6, (0, 0, 0, 0)), a.frame(1, -12, -12, (0, 0, 0, 0))
    box = lambda m, w, h: a.frame(m, -w // 2, -h // 2, (-w // 2, -h // 2, w // 2, h // 2), (-w // 2, -h // 2, w // 2, h // 2))
    blank = a.frame(None, 0, 0, (0, 0, 0, 0))
    a.action([(big, 3), (burst, 3)])
    a.action([(burst, 4)])
    for m, w, h, motion in ((2, 8, 4, (5, 0, 0, 0)), (3, 10, 10, (3, 0, 0, 0)), (4, 10, 10, (0, 6, 0, 0)),
                            (5, 16, 6, (4, 0, 0, 0)), (3, 10, 10, (5, -5, 0, 1))):
        a.action([(box(m, w, h), 25), (box(m, w, h), 25)], motion)
    for i in range(7, 16):
        a.action([(big, 4), (burst, 4)])
    for c in range(5):
        for vx, vy in SHOT_DIRS:
            a.action([(box(7 + c, 8, 4), 30)], (vx, vy, 0, 0))
    for i in range(3):
        a.action([(blank, 4)])
    a.action([(a.frame(6, -10, -28, (0, 0, 0, 0)), 8)])
    return a


def sparks():
    """Animation 22, the hero's effect template (param 15): 0-6 sparks (5 on a guard), 7-9 critical sparks, 14 jump
    dust, 19 the special's summon above the hero, 23/24 the skill's and the special's summon at the screen centre."""
    ring = lambda c: lambda x, y: rgb(c) if min(x, y, 95 - x, 63 - y) < 4 else (0, 0, 0, 0)
    a = Anim(frame_set([(10, 10, 0xFFF080), (14, 14, 0xFFC040), (10, 10, 0xFFFFFF), (22, 22, 0xFF3030), (20, 4, 0xB0B0B0),
                        (40, 40, 0xA040FF), (96, 64, ring(0xFFD040)), (96, 64, ring(0x40C0FF))]))
    f = [a.frame(m, -w // 2, -h // 2, (0, 0, 0, 0)) for m, w, h in
         ((0, 10, 10), (1, 14, 14), (2, 10, 10), (3, 22, 22), (4, 20, 4), (5, 40, 40), (6, 96, 64), (7, 96, 64))]
    acts = {5: [(f[2], 6)], 14: [(f[4], 8)], 19: [(f[5], 20)], 23: [(f[6], 12), (f[6], 12)], 24: [(f[7], 12), (f[7], 12)]}
    for i in range(25):
        a.action(acts.get(i, [(f[3], 4), (f[1], 4)] if 7 <= i <= 9 else [(f[i % 2], 3), (f[0], 3)]))
    return a


def pickup(colour, w, h):
    """Gold and orbs (Mob 8 and 211): 0 the pickup, 1 a flash when taken."""
    a = Anim(frame_set([(w, h, colour), (w + 6, h + 6, 0xFFFFFF)]))
    a.action([(a.frame(0, -w // 2, -h, (-w // 2, -h, w // 2, 0)), 8)])
    a.action([(a.frame(1, -w // 2 - 3, -h - 3, (0, 0, 0, 0)), 4)])
    return a


# common enemy actions: 0/1 hurt (knocked back: move 3, kind 11), 2 recover, 4 stand, 5 turn, 6 walk, 8 attack,
# 21 death, 24 appear, 26 pop out, 27 guard again; the others stand
KNOCK = [("H", 2, 1, 0, 0, 3, 11), ("H", 2, 1, 0, 0, 3, 11), ("S", 2)]
STD = {0: KNOCK, 1: KNOCK + KNOCK[:2], 2: [("S", 6)], 5: [("S", 4)], 6: [("S", 4)],
       8: [("S", 6), ("A", 4, 1, 0, 2), ("S", 5)], 21: [("H", 3), ("D", 14)], 24: [("L", 4), ("S", 4)],
       26: [("L", 4), ("S", 6)], 27: [("S", 4), ("H", 6)]}


def creature(w, h, colour, reach, acts, walk=0, extra=None):
    """An enemy or boss: a w x h block standing on (0, 0). Poses: S stand, H hurt (pale), A attack (reaching `reach`
    px ahead, attack box there), F fire (a small box at the muzzle), D dead (flat, no box), L low (half height),
    N nothing, X (extra: (w, h, colour) standing on (0, 0): body and attack box); a pose in lower case has no body
    box: nothing hits it. acts = {action: steps} with steps [(pose, duration, event, hurt, hold, move, kind)];
    action 6 walks at `walk` px per update."""
    rects = [(w, h, colour), (w, h, pale(colour)), (w + reach, h, colour), (w, max(4, h // 4), 0x505050),
             (w, h // 2, colour)] + ([extra] if extra else [])
    a = Anim(frame_set(rects, eye=True))
    body = (-w // 2, -h, w // 2, 0)
    args = {"S": (0, -w // 2, -h, body), "H": (1, -w // 2, -h, body),
            "A": (2, -w // 2, -h, body, (w // 2, -h, w // 2 + reach, 0)),
            "F": (0, -w // 2, -h, body, (w // 2, -h * 2 // 3, w // 2 + 4, -h * 2 // 3 + 4)),
            "D": (3, -w // 2, -max(4, h // 4), (0, 0, 0, 0)),
            "L": (4, -w // 2, -h // 2, (-w // 2, -h // 2, w // 2, 0)), "N": (None, 0, 0, (0, 0, 0, 0))}
    pose = {k: a.frame(*v) for k, v in args.items()}
    pose.update({k.lower(): a.frame(*(v[:3] + ((0, 0, 0, 0),) + v[4:])) for k, v in args.items()})
    if extra:
        ew, eh = extra[0], extra[1]
        r = (-ew // 2, -eh, ew // 2, 0)
        pose["X"] = a.frame(5, r[0], r[1], r, r)
    for i in range(max([27] + list(acts)) + 1):
        steps = acts.get(i, STD.get(i, [("S", 8)]))
        a.action([(pose[s[0]],) + tuple(s[1:]) for s in steps], (walk, 0, 0, 0) if i == 6 else (0, 0, 0, 0))
    return a


def enemy_animations():
    """Animations of the enemies and bosses: ids 22-39 (and 4-12), the effects (1), the two forms of the
    527 boss (58, 59: CombatUnit names them), {id: Anim}."""
    vanish, appear = [("S", 3), ("L", 4), ("N", 3)], [("L", 4), ("S", 4)]
    untouched = [("s", 3), ("l", 4), ("n", 3)]  # vanish with no body box
    strike3 = [("S", 6), ("A", 4, 1, 0, 2), ("S", 6)]
    limb = Anim(frame_set([(16, 8, 0xFF4040)]))
    for i in range(18):  # 17: the 301 mini-boss's horns, drawn over it
        limb.action([(limb.frame(0, -8, -52, (0, 0, 0, 0)), 6), (limb.frame(0, -8, -54, (0, 0, 0, 0)), 6)])
    boss527 = lambda c: creature(28, 48, c, 20, {
        4: [("S", 10)], 5: [("S", 4), ("A", 8, 1, 1), ("S", 4)], 6: [("L", 8)], 9: [("S", 4), ("A", 4, 1, 0, 0, 0, 5), ("S", 6)],
        10: [("H", 8)], 11: [("F", 4, 1), ("S", 8)], 13: [("L", 6), ("H", 6), ("S", 6)], 14: appear, 15: vanish,
        16: [("H", 4), ("D", 14)]})
    return {
        1: effect_animation(), 22: sparks(), 4: pickup(0xFFD020, 8, 8), 19: pickup(0xC040FF, 10, 10),
        20: pickup(0x40FFC0, 10, 10), 32: limb,
        23: creature(32, 12, 0xE02020, 0, {0: [("D", 30)], 1: [("S", 16)], 2: [("D", 8)], 3: [("D", 8)], 4: [("D", 8)]}),
        24: creature(20, 20, 0x40C040, 14, {}, walk=1),                                     # 100 slime
        25: creature(14, 28, 0xC0A040, 6, {8: [("S", 8), ("F", 3, 1, 0, 0, 0, 2), ("S", 8)]}, walk=1),  # 100 archer
        26: creature(20, 12, 0x8080FF, 0, {}),                                              # 101 dasher
        27: creature(16, 20, 0xE0E0FF, 0, {8: [("S", 6), ("H", 4, 1), ("S", 6)]}),           # 102 drains hp
        28: creature(16, 20, 0x8080FF, 0, {8: [("S", 6), ("H", 4, 1), ("S", 6)]}),           # 102 drains mp
        29: creature(40, 56, 0x802080, 0, {0: [("S", 10)], 1: [("H", 6), ("S", 6)], 2: [("L", 8), ("S", 8)],
                                           3: [("L", 8), ("S", 8)], 4: [("H", 10)]}),        # 105
        30: creature(12, 40, 0xA040A0, 14, {0: [("L", 6), ("S", 4)], 1: [("S", 4)], 2: strike3, 3: [("L", 6)],
                                            4: [("L", 8), ("S", 6)], 6: strike3, 7: [("L", 8)], 8: [("N", 8)]}),  # 106
        # the 120 and the 125 wait for their own actions to end: no hit lands on them in those (lower-case poses)
        31: creature(40, 32, 0xC06020, 16, {4: [("S", 10)], 6: [("H", 8)], 8: [("a", 4, 1, 1)] * 6, 9: [("s", 8)],
                                            10: [("s", 30), ("s", 30)], 24: [("l", 4), ("s", 4)],
                                            25: untouched}),           # 120
        33: creature(32, 24, 0x2080C0, 12, {4: [("s", 12)], 8: [("A", 4, 1, 1)] * 3 + [("S", 4)], 9: [("A", 6), ("S", 6)],
                                            24: [("H", 6), ("S", 6), ("H", 6)], 25: [("h", 12)],
                                            27: untouched,
                                            28: [("L", 4), ("A", 4, 1, 1), ("S", 4)], 29: [("A", 4, 1, 1)] * 3 + [("H", 4)],
                                            30: [("A", 6), ("H", 6)]}),                      # 125
        34: creature(16, 10, 0x604060, 10, {5: [("S", 4)], 7: [("L", 5), ("S", 5)], 8: [("S", 4), ("A", 4, 1), ("S", 4)]}),  # 210
        35: creature(32, 44, 0xC03030, 20, {}, walk=1),                                     # 301
        36: creature(48, 48, 0x707070, 28, {0: [("H", 4)], 1: [("H", 4)], 8: [("S", 10), ("A", 4, 1, 1, 2), ("S", 8)],
                                            9: [("S", 14), ("A", 6, 1, 0, 2), ("S", 6)]}),   # 506
        37: creature(14, 14, 0xFF8000, 0, {21: [("S", 3), ("X", 3, 1), ("X", 6)]}, walk=2, extra=(48, 40, 0xFFA020)),  # 507
        38: creature(22, 40, 0x404040, 18, {4: [("S", 6)], 7: [("L", 6), ("S", 6)], 8: [("S", 4), ("A", 8, 1), ("S", 4)],
                                            9: [("S", 4), ("F", 3, 1, 0, 0, 0, 3), ("S", 6)], 10: strike3,
                                            11: [("S", 6), ("A", 6, 1, 1), ("S", 4)], 22: [("H", 3), ("D", 14)],
                                            25: appear, 26: vanish}),                        # 521
        39: creature(20, 36, 0x3060A0, 18, {8: [("S", 3), ("A", 3, 1, 0, 1), ("S", 3), ("A", 3, 1, 1, 1), ("S", 6)],
                                            9: [("S", 6), ("H", 4, 1), ("S", 6)]}, walk=2),  # 522
        5: creature(14, 8, 0xFFFF60, 0, {0: [("S", 8), ("X", 4, 1, 1), ("X", 4)]}, extra=(20, 64, 0xFFFF60)),  # 523
        6: creature(16, 48, 0x806000, 0, {1: [("H", 6), ("S", 6)], 7: [("S", 8)], 10: [("L", 6), ("N", 6)]}),  # 524
        7: creature(24, 40, 0x20A0A0, 20, {0: [("S", 8)], 1: [("H", 8)], 2: [("L", 8)], 3: strike3, 4: strike3,
                                           5: strike3, 6: [("H", 4), ("D", 20)], 7: [("D", 6), ("L", 6), ("S", 6)]}),  # 525
        8: creature(18, 32, 0x808020, 16, {14: [("H", 10)]}, walk=2),                        # 600
        9: creature(12, 20, 0xE0C000, 0, {0: [("S", 8), ("H", 8)]}),                         # 4: a lantern
        58: boss527(0x900000), 59: boss527(0x008080),
    }


DIGITS = ["111101101101111", "110010010010111", "111001111100111", "111001111001111", "101101111001001",
          "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"]


def object_animations():
    """Animations of the level objects: ids 13-17 and 40-55, {id: Anim}. anim(modules, actions): an action
    is a list of steps (module, duration[, extras]) or a pair (steps, motion); a module stands centred on the actor's
    position and its body box is the module's rectangle. Extras: body (None: no box), atk (attack box), ev (event
    step), kind (effect an emitter fires), hurt (animation the hit hero plays), dx, dy (module offset)."""
    def anim(mods, actions):
        a = Anim(frame_set(mods))
        for act in actions:
            steps, motion = act if isinstance(act, tuple) else (act, (0, 0, 0, 0))
            out = []
            for m, dur, *x in steps:
                o = x[0] if x else {}
                w, h = mods[m][:2] if m is not None else (0, 0)
                dx, dy = o.get("dx", -(w // 2)), o.get("dy", -h)
                body = o.get("body", (dx, dy, dx + w, dy + h)) or (0, 0, 0, 0)
                out.append((a.frame(m, dx, dy, body, o.get("atk")), dur, o.get("ev", 0), o.get("hurt", 0), 0, 0,
                            o.get("kind", 0)))
            a.action(out, motion)
        return a

    def entry(i):  # a warp menu entry: the level number on a bar
        d = DIGITS[i % 10]
        return (80, 16, lambda x, y: rgb(0xFFFFFF if 34 <= x < 40 and 3 <= y < 13 and d[(y - 3) // 2 * 3 + (x - 34) // 2]
                                         == "1" else 0x202020 if x in (0, 79) or y in (0, 15) else 0x3050A0 + 0x100800 * i))
    hollow = (88, 20, lambda x, y: rgb(0xFFE040) if x < 2 or x > 85 or y < 2 or y > 17 else (0, 0, 0, 0))
    spikes = (32, 10, lambda x, y: rgb(0xD0D0D0) if y >= 10 - 3 * abs(x % 6 - 3) else (0, 0, 0, 0))
    no = {"body": None}
    return {
        13: anim([(16, 20, 0xC08040), (20, 10, 0x806030)], [[(0, 8)], [(1, 3), (1, 3)]]),                 # jar
        14: anim([(16, 48, 0x604020), (16, 24, 0x604020), (4, 48, 0x402010)],                                 # door
                 [[(0, 8)], [(1, 4), (2, 4, {"body": None, "dx": -8})], [(2, 8, {"body": None, "dx": -8})]]),
        15: anim([(6, 24, 0xC0C040), (14, 16, 0xC0A040), (22, 8, 0xA08040)], [[(0, 8)], [(1, 4)], [(2, 8)]]),  # lever
        16: anim([(8, 40, 0x906030), (56, 8, 0x906030), (112, 6, 0x906030)],                                 # bridge
                 [[(0, 8, {"body": None, "dx": -56})], [(1, 4, {"body": None, "dx": -56, "dy": -30})], [(2, 8)]]),
        17: anim([(10, 24, 0x40A0E0), (10, 12, 0x2060A0)], [[(0, 8)], [(1, 4)], [(1, 4)]]),                   # switch
        40: anim([(12, 56, 0x707070), (12, 28, 0x707070), (12, 6, 0x707070)], [[(0, 8)], [(1, 4)], [(2, 8)]]),  # gate
        41: anim([spikes], [[(0, 8)], [(0, 4)], [(0, 4)]]),                                                   # thorns
        42: anim([(2, 2, 0)], [[(None, 8)], [(0, 8)]]),                                                       # zone
        43: anim([entry(i) for i in range(16)] + [hollow],                                                    # warp menu
                 [[(i, 8, no)] for i in range(16)] + [[(16, 4, {"body": None, "dx": -44, "dy": -18})]]),
        44: anim([(16, 16, 0x8080A0), (16, 16, 0xE0E0FF)], [[(1, 2, {"ev": 1, "kind": 2}), (0, 16)]]),        # emitter
        45: anim([(24, 16, 0x909090), (24, 16, 0xB0B0B0), (32, 8, 0x707070)],                                 # trap
                 [[(0, 8)], [(1, 2), (0, 2), (1, 2), (0, 2)],
                  ([(0, 1, {"ev": 1, "hurt": 6, "atk": (-12, -16, 12, 0)})], (0, 0, 0, 2)), [(2, 3), (2, 3)], [(2, 4)]]),
        46: anim([(12, 10, 0x40A040), (16, 8, 0x60C060)], [[(0, 8)], ([(1, 2), (0, 2)] * 6, (3, -3, 0, 0))]),  # trigger
        47: anim([(40, 8, 0x6060C0), (40, 8, 0x8080E0)], [[(0, 8)], [(1, 8)]]),                              # rising
        48: anim([(48, 8, 0x40A0A0)], [[(0, 8)]]),                                                            # moving
        49: anim([(28, 36, c) for c in (0xC04080, 0x40C080, 0x8040C0, 0xC0C040)], [[(i, 8)] for i in range(4)]),  # shop
        50: anim([(12, 12, 0x40C040), (16, 16, 0x80E080), (24, 20, 0xE0E040)],                               # prop
                 [[(0, 8)], [(1, 3), (1, 3)], [(2, 8)], [(1, 3), (1, 3)]]),
        51: anim([(48, 8, 0xA06040)], [[(0, 8)]]),                                                            # shuttle
        52: anim([(48, 8, 0xA0A0A0)], [[(0, 8)]]),                                                            # elevator
        53: anim([(24, 12, 0xE04040), (24, 6, 0xFF8080)], [[(0, 8)], [(1, 3), (0, 3)]]),                      # spring
        54: anim([(10, 10, 0xFF6020)], [[(0, 8)]]),                                                           # hazard
        55: anim([(8, 8, 0xFF40FF)], [[(0, 8)]]),                                                             # fan bullet
    }


GLYPHS = {"!": ["01100"] * 5 + ["00000", "01100"], "?": ["01110", "10001", "00010", "00100", "00100", "00000", "00100"],
          ".": ["00000"] * 5 + ["10101", "10101"]}


def bubble_animation():
    """Animation 3, the speech bubbles (ActorTypes.bubbleAnim*; the cut-scene director shows them): a 24x16 bubble
    whose tail tip is the actor's position. Actions 9-12 (the director's transitions and its rest) draw nothing."""
    def bubble(glyph):
        def pixel(x, y):
            if y >= 16:  # the tail
                return rgb(0x202020 if x in (8 + y - 16, 14 - (y - 16)) else 0xFFFFFF) if 8 + y - 16 <= x <= 14 - (y - 16) else (0, 0, 0, 0)
            if (x in (0, 23) and y in (0, 15)):
                return (0, 0, 0, 0)
            if x in (0, 23) or y in (0, 15):
                return rgb(0x202020)
            gx, gy = x - 10, y - 4
            return rgb(0x202020 if 0 <= gx < 5 and 0 <= gy < 7 and GLYPHS[glyph][gy][gx] == "1" else 0xFFFFFF)
        return (24, 20, pixel)
    a = Anim(frame_set([bubble(g) for g in "!?."]))
    for i in range(16):
        if i in (9, 10, 11, 12):
            a.action([(a.frame(None, 0, 0, (0, 0, 0, 0)), 4)])
        else:
            a.action([(a.frame(i % 3, -12, -20, (-12, -20, 12, 0)), 4)])
    return a


def scene_animations():
    """Animations of the cut-scene actors: ids 60-69, {id: Anim}. 60 the elder (stand, walk, talk),
    61 a bramble (its body hurts)."""
    elder = Anim(frame_set([(16, 30, 0xC09060), (16, 29, 0xB08050), (22, 30, 0xC09060)], eye=True))
    body = (-8, -30, 8, 0)
    stand, walk, talk = elder.frame(0, -8, -30, body), elder.frame(1, -8, -29, body), elder.frame(2, -8, -30, body)
    elder.action([(stand, 8)])
    elder.action([(stand, 3), (walk, 3)])
    elder.action([(stand, 4), (talk, 4)])
    thorns = lambda x, y: rgb(0x208020) if y >= 12 - 3 * abs(x % 6 - 3) else (0, 0, 0, 0)
    bramble = actor(frame_set([(32, 12, thorns)]), 32, 12, 3, attack=False)
    return {60: elder, 61: bramble}


def effect_images():
    """The pictures ScreenEffects draws over the level: ghost fires (4 slices of 16x22), fireflies (2 frames
    of 14x14), falling flowers (6 frames of 7x7) and petals (4 frames of 7x11, 12 apart)."""
    def ghost(x, y):
        for i, (sx, sy) in enumerate([(4, 3), (33, 3), (3, 37), (31, 37)]):
            u, v = x - sx - 8, y - sy - i % 2
            if 0 <= v < 22 and -8 <= u < 8:
                w = v * 6 // 14 if v < 14 else (21 - v) * 6 // 7
                if abs(u) <= w:
                    return rgb(0xD0F0FF if abs(u) < w - 2 else 0x4080FF, 230)
        return (0, 0, 0, 0)

    def firefly(x, y):
        d = (x % 14 - 7) ** 2 + (y - 7) ** 2
        return rgb(0xF0FF80) if d <= (4 if x < 14 else 1) else rgb(0x90C020, 110) if d <= 16 else (0, 0, 0, 0)

    def flower(x, y):
        dx, dy = x % 7 - 3, y - 3
        if dx == 0 and dy == 0:
            return rgb(0xFFE060)
        on = (dx == 0 or dy == 0) if x // 7 % 2 == 0 else abs(dx) == abs(dy)
        return rgb(0xF890C0) if on and abs(dx) + abs(dy) <= 3 else (0, 0, 0, 0)

    def petal(x, y):
        w = (3, 2, 1, 2)[min(x // 12, 3)]
        u = x % 12 - 3
        return rgb(0xFFB0D0) if x % 12 < 7 and u * u * 25 <= w * w * (25 - (y - 5) ** 2) else (0, 0, 0, 0)
    for name, (w, h), f in (("ghostfire", (49, 59), ghost), ("firefly", (28, 14), firefly),
                             ("flower1", (42, 7), flower), ("flower2", (43, 11), petal)):
        open(os.path.join(OUT, name + ".png"), "wb").write(png(w, h, f))


def write_animations():
    hero_set = frame_set([(16, 32, 0x3060E0), (16, 32, 0x60A0FF), (16, 32, 0x40C0E0), (16, 24, 0x3060E0),
                          (28, 32, 0x3060E0), (16, 32, 0xE06080), (32, 12, 0x806080)], eye=True)
    assert hero_set == 0
    icons = Anim(frame_set([(14, 14, 0x40C040 + 0x0C0000 * i) for i in range(20)]))
    for i in range(20):
        icons.action([(icons.frame(i, 0, 0, (0, 0, 14, 14)), 4)])
    bubbles = bubble_animation()
    digits = Anim(frame_set([(6, 9, 0xFFFFFF), (6, 9, 0xFF4040)]))
    for i in range(20):
        digits.action([(digits.frame(i // 10, 0, -9 - s * 2, (0, 0, 6, 9)), 1) for s in range(6)])
    generic = actor(frame_set([(24, 24, 0xC04040), (32, 16, 0x808080), (16, 16, 0xE0C040)]), 24, 24, 32, colours=3)

    table = {0: hero(), 2: icons, 3: bubbles, 21: digits}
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
    "g": (17, tile(BROWN, slope=(9, 1))), "h": (18, tile(BROWN, slope=(8, 1))), "P": (0, tile(0x7040A0)),  # P: a portal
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
    # floor tile set: frame set 0 of the map, one module per tile kind; floorTiles maps tile value -> module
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
    sizes = {"ScrollGem": (8, 16), "RS": (16, 16), "BS": (16, 16), "NUM": (132, 13), "bk": (16, 16)}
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
# a steep (2-tile) hill, a spike pit and a tall block; from x 1024 the level objects (ActorTypes.levels): a wall
# over the locked door, a pit for the bridge, a block the trap hangs from, a ledge the spring reaches, the portal.
# Level 1: a cave with a bottomless pit, stacked platforms, a valley and a pillar to walk under. Level 2: the
# temple (the 521 boss warps to 88,344). Level 3: the town (the town scroll leads to 440,440), with two ledges the
# platforms reach and the portal. Ground rows: 17, 21, 22, 28.
LEVELS = [
    build(160, 20, 17, [(10, 15, "##"), (10, 16, "##"), (14, 14, "======"), (15, 10, "E##E"),
                        (24, 14, "/###\\"), (23, 15, "/7###7\\"), (22, 16, "/77###77\\"),
                        (33, 16, "abc##def"), (43, 16, "gh#ij"), (50, 17, "^^^"),
                        (56, 13, "E######"), (56, 14, "#######"), (56, 15, "#######"), (56, 16, "#######"),
                        (90, 17, "......."), (90, 18, "......."), (90, 19, "^^^^^^^"), (114, 9, "#####"),
                        (114, 10, "#####"), (140, 10, "###########")]
          + [(82, r, "#") for r in range(1, 14)] + [(153, r, "PPP") for r in (14, 15, 16)]),
    # level 1 goes on to x 3200: a step (x 1280) up to a ledge (x 1344-1599) the kamikaze patrols
    build(200, 24, 21, [(8, 17, "======"), (8, 13, "======"), (20, 21, "...."), (20, 22, "...."), (20, 23, "...."),
                        (28, 21, "\\....../"), (28, 22, "7######7"), (40, 1, "##"), (40, 16, "EE"),
                        (80, 19, "##"), (80, 20, "##"), (84, 17, "################")]
          + [(40, r, "##") for r in range(2, 16)]),
    # level 2: the floor at row 22 up to x 1919, then a ramp down to the boss hall (row 28, x 2016-3183)
    build(200, 32, 28, [(1, r, "#" * (119 + max(0, r - 22))) for r in range(22, 28)]
          + [(120 + k, 22 + k, "\\") for k in range(6)]
          + [(12, 21, "abc######def"), (26, 17, "E====E"), (34, 22, "^^")]),
    build(64, 30, 28, [(10, 26, "E####E"), (10, 27, "######"), (9, 23, "========"), (30, 27, "/###\\"),
                       (36, 27, "gh##ij"), (50, 24, "E======E"), (48, 16, "##########"), (30, 16, "####")]
          + [(5, r, "PPP") for r in (25, 26, 27)]),
    # Level 4: the bamboo grove, the tutorial's two cut-scenes; a platform and blocks to practise jumping.
    build(96, 20, 17, [(14, 14, "====="), (26, 13, "####"), (26, 14, "####"), (26, 15, "####"), (26, 16, "####"),
                       (36, 15, "##"), (36, 16, "##"), (84, 13, "E====E")]),
    # Levels 5 and 6: a boss hall each.
    build(60, 20, 17, []),
    build(60, 20, 17, []),
]

if __name__ == "__main__":
    os.makedirs(OUT, exist_ok=True)
    write_animations()
    write_maps(LEVELS)
    write_images()
    effect_images()
