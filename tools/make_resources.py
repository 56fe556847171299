#!/usr/bin/env python3
"""Makes the game's placeholder resources in src/main/resources: flat-coloured images, the
sprite files that AnimatedSprite.load reads, the font and texts that TextRenderer.loadData reads,
and silent sounds. Run from the project root: python3 tools/make_resources.py"""
import os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')

# ---------------------------------------------------------------- images

def png(name, w, h, color=None, paint=None):
    """Writes a w x h RGBA PNG, flat `color` (r, g, b[, a]) or paint(x, y) -> colour or None."""
    rows = bytearray()
    for y in range(h):
        rows.append(0)
        for x in range(w):
            c = tuple((paint(x, y) if paint else color) or (0, 0, 0, 0))
            rows += bytes(c + (255,) * (4 - len(c)))
    chunk = lambda kind, data: (struct.pack('>I', len(data)) + kind + data
                                + struct.pack('>I', zlib.crc32(kind + data)))
    path = os.path.join(OUT, name.lstrip('/'))
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
                + chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b''))

def cells(name, w, h, colors):
    """A strip of w x h cells, one flat colour each, framed by a darker edge."""
    def paint(x, y):
        c = colors[x // w]
        edge = x % w in (0, w - 1) or y in (0, h - 1)
        return tuple(v // 2 for v in c) if edge else c
    png(name, w * len(colors), h, paint=paint)

def arrow(name, direction, color):
    """A triangle pointing up, down, left or right in a 24x24 tap area."""
    def inside(x, y):
        a, b = {'down': (y, x), 'up': (23 - y, x), 'right': (x, y), 'left': (23 - x, y)}[direction]
        return a >= 4 and abs(b - 11.5) <= (20 - a) * 0.6
    png(name, 24, 24, paint=lambda x, y: color if inside(x, y) else None)

# ---------------------------------------------------------------- 5x7 glyphs

# Seven rows of five bits each, the high bit on the left.
GLYPHS = {
    'A': '0E11111F111111', 'B': '1E11111E11111E', 'C': '0E11101010110E', 'D': '1C12111111121C',
    'E': '1F10101E10101F', 'F': '1F10101E101010', 'G': '0E11101711110F', 'H': '1111111F111111',
    'I': '0E04040404040E', 'J': '0702020202120C', 'K': '11121418141211', 'L': '1010101010101F',
    'M': '111B1515111111', 'N': '11111915131111', 'O': '0E11111111110E', 'P': '1E11111E101010',
    'Q': '0E11111115120D', 'R': '1E11111E141211', 'S': '0F10100E01011E', 'T': '1F040404040404',
    'U': '1111111111110E', 'V': '11111111110A04', 'W': '1111111515150A',
    'X': '11110A040A1111', 'Y': '1111110A040404', 'Z': '1F01020408101F',
    '0': '0E11131519110E', '1': '040C040404040E', '2': '0E11010204081F',
    '3': '1F02040201110E', '4': '02060A121F0202', '5': '1F101E0101110E', '6': '0608101E11110E',
    '7': '1F010204080808', '8': '0E11110E11110E', '9': '0E11110F01020C',
    '.': '00000000000C0C', ',': '000000000C0408', '!': '04040404040004', '?': '0E110102040004',
    "'": '0C040800000000', '-': '0000001F000000', ':': '000C0C000C0C00', '/': '00010204081000',
    '(': '02040808080402', ')': '08040202020408', '+': '0004041F040400', '%': '18190204081303',
}

def glyph_bit(ch, w, h, x, y):
    """Pixel (x, y) of the glyph scaled to w x h."""
    rows = GLYPHS[ch]
    row = int(rows[(y * 7 // h) * 2:(y * 7 // h) * 2 + 2], 16)
    return row >> (4 - x * 5 // w) & 1

def digits(name, w, h, color):
    """11 cells of w x h: the digits 0 to 9, then the sign drawn for -1."""
    gw = w - 1 if w > 5 else w
    png(name, w * 11, h, paint=lambda x, y: color if x % w < gw and glyph_bit(
        '0123456789-'[x // w], gw, h, x % w, y) else None)

# ---------------------------------------------------------------- sprite files

def sprite(name, image, frames, seqs):
    """Writes a sprite file for one image. frames: (x, y, w, h, dx, dy) source rectangles drawn at
    offset (dx, dy); each frame is one animation of one block. seqs: lists of (frame, tenths)."""
    data = struct.pack('>bbh', 0, 0, 1) + struct.pack('>H', len(image)) + image.encode()
    data += struct.pack('>h', len(frames))
    for x, y, w, h, dx, dy in frames:
        data += struct.pack('>5h', 0, x, y, w, h)
    data += struct.pack('>hh', len(frames), len(frames) * 12)
    data += b''.join(struct.pack('>h', i * 12) for i in range(len(frames)))
    for i, (x, y, w, h, dx, dy) in enumerate(frames):
        data += struct.pack('>8h', *[0] * 8) + struct.pack('>h', 1) + struct.pack('>4h', i, 0, dx, dy)
    offsets, pos = [], 0
    for seq in seqs:
        offsets.append(pos)
        pos += 2 * len(seq)
    data += struct.pack('>hh', len(seqs), pos) + b''.join(struct.pack('>h', o) for o in offsets)
    for seq in seqs:
        data += struct.pack('>h', len(seq)) + b''.join(struct.pack('>hh', f, t) for f, t in seq)
    with open(os.path.join(OUT, name.lstrip('/')), 'wb') as f:
        f.write(data)

def shade(c, k):
    return tuple(min(255, int(v * k)) for v in c)

HEROES = {  # resource path: colour, two cells wide
    '/jqb': ((40, 160, 255), False), '/jlc': ((255, 220, 40), False), '/ldz': ((120, 220, 255), False),
    '/dl': ((150, 90, 40), False), '/tk': ((60, 140, 60), True), '/hd': ((170, 170, 170), False),
    '/db': ((40, 80, 255), False), '/leishen': ((200, 120, 255), True), '/gjp': ((90, 200, 90), False),
}
ENEMIES = [  # one colour an enemy type, in binPaths order
    (200, 60, 60), (220, 100, 60), (160, 40, 40), (230, 40, 120), (240, 140, 100), (255, 90, 0),
    (170, 60, 170), (220, 220, 255), (120, 40, 90), (180, 100, 140), (140, 80, 60), (110, 30, 30),
    (60, 0, 0), (255, 160, 160)]
ENEMY_SEQS = {  # behaviour kind from enemyTable, by type; the roles of sequences 0..4
    'plain': ['walk', 'attack', 'death', 'walk', 'death'],
    'dodge': ['walk', 'special', 'walk', 'attack', 'death'],
    'summon': ['walk', 'special', 'attack', 'death', 'death'],
    'rise': ['special', 'walk', 'attack', 'death', 'death'],
    'boss': ['walk', 'attack', 'attack', 'death', 'death'],
    'small': ['walk', 'death', 'death', 'death', 'death'],
}
ENEMY_KIND = {6: 'dodge', 8: 'summon', 9: 'rise', 12: 'boss', 13: 'small'}

def heroes():
    for path, (color, wide) in HEROES.items():
        w, h = (80 if wide else 36), 44
        cells(path + '.png', w, h, [color, shade(color, 0.8)])
        sprite(path + '.bin', path + '.png', [(0, 0, w, h, -w // 2, -40), (w, 0, w, h, -w // 2, -40)],
               [[(0, 3), (1, 3)]])
        png(path + '_i.png', 40, 20, shade(color, 0.5))
        png(path + '_ia.png', 40, 20, color)

def enemies():
    for i, color in enumerate(ENEMIES):
        w, h = {11: (40, 48), 12: (48, 60), 13: (20, 40)}.get(i, (28, 40))
        name = '/e%d.png' % i
        cells(name, w, h, [color, shade(color, 0.75), (255, 255, 255), (90, 90, 90), (255, 255, 160)])
        frames = [(k * w, 0, w, h, -w // 2, 4 - h) for k in range(5)]
        roles = {'walk': [(0, 2), (1, 2)], 'attack': [(2, 3), (0, 3)], 'death': [(3, 3), (3, 3)],
                 'special': [(4, 4), (4, 4)]}
        sprite('/' + ['gf', 'jsc', 'cs', 'tc', 'zl', 'zbc', 'qfz', 'sz', 'grz', 'byr', 'fl', 'ls', 'nh',
                      'jl'][i] + '.bin', name, frames,
               [roles[r] for r in ENEMY_SEQS[ENEMY_KIND.get(i, 'plain')]])

def bullets_and_effects():
    colors = [(255, 255, 0), (255, 120, 0), (160, 230, 255), (60, 140, 255), (80, 80, 80), (200, 0, 0),
              (230, 180, 255), (160, 0, 255), (120, 90, 40), (255, 40, 40)]
    cells('/bullet.png', 30, 30, colors)
    frames = [(k * 30, 0, 30, 30, -15, -35) if k in (6, 7) else (k * 30 + 10, 10, 10, 10, -5, -25)
              for k in range(10)]  # sequences 6 and 7 are the big bullet of type 6
    sprite('/bullet.bin', '/bullet.png', frames, [[(k, 2)] for k in range(10)])
    colors = [(255, 255, 160), (180, 240, 255), (255, 160, 60), (255, 100, 255), (200, 160, 100),
              (255, 80, 0), (200, 120, 255)]
    cells('/effect.png', 60, 60, colors)
    frames = [(k * 60, 0, 60, 60, -30, -50) if k == 5 else (k * 60 + 15, 15, 30, 30, -15, -35)
              for k in range(7)]
    sprite('/effect.bin', '/effect.png', frames, [[(k, 2), (k, 1)] for k in range(7)])
    png('/ui/vol.png', 56, 16, (100, 220, 100))  # between the arrows at 290 and 400
    sprite('/vol.bin', '/ui/vol.png', [(0, 0, 4 + 13 * k, 16, -2, -20) for k in range(5)],
           [[(k, 10)] for k in range(5)])

# ---------------------------------------------------------------- font and texts

TEXTS = {
    0: "PLAY WITH SOUND?",
    2: "DEFEND YOUR BASE ON THE LEFT. ENEMIES MARCH IN FROM THE RIGHT ALONG FOUR LANES. "
       "PICK A HERO CARD WITH UP AND DOWN AND PRESS FIRE, THEN MOVE THE CURSOR TO A CELL AND "
       "PRESS FIRE AGAIN TO PLACE THE HERO. EACH HERO COSTS ENERGY, AND ITS CARD MUST RECHARGE "
       "BEFORE YOU CAN USE IT AGAIN. SHOOTERS FIRE ALONG THEIR LANE, GENERATORS MAKE ENERGY, "
       "MINES BLOW UP UNDER ENEMIES AND WALLS HOLD THEM BACK. BEATEN ENEMIES MAY DROP COINS "
       "TO SPEND IN THE SHOP. IF AN ENEMY REACHES THE LEFT EDGE, THE GAME IS OVER. "
       "THE RIGHT SOFT KEY OPENS THE MENU.",
    3: "HEROES", 4: "ENEMIES", 5: "NEW GAME", 6: "CONTINUE",
    7: "EXIT THE GAME?", 8: "GAME OVER. TRY AGAIN?",
    15: "START A NEW GAME? YOUR PROGRESS WILL BE LOST.", 16: "VOLUME",
    17: "2X DMG", 18: "YOUR HEROES' SHOTS DEAL DOUBLE DAMAGE.",
    19: "LIFE", 20: "ENEMY ATTACKS HURT YOUR HEROES HALF AS MUCH.",
    21: "WIDE", 22: "YOUR HEROES ATTACK TWICE AS OFTEN.",
    23: "SHIELD", 24: "A SHIELD FOR YOUR HEROES.",
    25: "MAGNET", 26: "HEROES COST HALF THE ENERGY.",
    27: "RAPID", 28: "HERO CARDS RECHARGE AT ONCE.",
    29: "FOR YEARS THE VALLEY LIVED IN PEACE.",
    30: "THEN A DARK ARMY CAME FROM THE EAST.",
    31: "ITS SOLDIERS MARCH DAY AND NIGHT.",
    32: "ONLY A FEW BRAVE HEROES ARE LEFT.",
    33: "LEAD THEM AND DEFEND THE BASE!",
    34: "GUNNER", 35: "SHOOTS AT ENEMIES IN ITS LANE.",
    36: "GENERATOR", 37: "MAKES ENERGY OVER TIME.",
    38: "FROST GUNNER", 39: "ITS SHOTS SLOW ENEMIES DOWN.",
    40: "MINE", 41: "BLOWS UP WHEN AN ENEMY STEPS ON IT.",
    42: "RAPID GUNNER", 43: "FIRES VERY FAST.",
    44: "THUNDER", 45: "TAKES TWO CELLS. ITS BOLTS HIT NEARBY ENEMIES TOO.",
    46: "CANNON", 47: "TAKES TWO CELLS. ITS SHELLS HIT NEARBY ENEMIES TOO.",
    48: "LOBBER", 49: "A STURDY HERO THAT LOBS SHELLS.",
    50: "WALL", 51: "A TOUGH WALL THAT HOLDS ENEMIES BACK.",
    52: "SOLDIER", 53: "A PLAIN FOOT SOLDIER.",
    54: "GUARD", 55: "WEARS A HELMET AND TAKES MORE HITS.",
    56: "BRUTE", 57: "VERY TOUGH. IT TAKES MANY SHOTS.",
    58: "BERSERKER", 59: "HITS TWICE AS HARD.",
    60: "RUNNER", 61: "A LIGHT SCOUT OF THE ARMY.",
    62: "BOMBER", 63: "EXPLODES NEXT TO YOUR HEROES.",
    64: "DODGER", 65: "DODGES SHOTS WHEN IT FIRST MEETS A HERO.",
    66: "GHOST", 67: "WALKS RIGHT PAST YOUR HEROES.",
    68: "VETERAN", 69: "AN OLD HAND AT WAR.",
    70: "SUMMONER", 71: "CALLS MORE ENEMIES AROUND IT.",
    72: "IMP", 73: "CALLED UP BY THE SUMMONER.",
    74: "GIANT", 75: "CRUSHES ANY HERO IN ONE BLOW.",
    76: "WARLORD", 77: "THE ENEMY LEADER. HE CALLS IN TROOPS.",
    78: "BOUGHT!", 79: "NOT ENOUGH COINS.", 80: "YOU ALREADY OWN THIS.", 81: "OK",
    82: "LEFT AND RIGHT CHANGE THE VOLUME. THE RIGHT SOFT KEY GOES BACK.",
    84: "RESUME", 85: "OPTIONS", 86: "SHOP", 87: "GUIDE", 88: "ABOUT", 89: "MAIN MENU",
    90: "QUIT TO THE MAIN MENU?", 91: "STAGE",
    92: "WIN THE CAMPAIGN TO UNLOCK ENDLESS MODE.",
    94: "NOT ENOUGH ENERGY!", 95: "THIS HERO IS STILL CHARGING!", 96: "REPLACE THE HERO HERE?",
    99: "NEW RECORD!", 100: "BEST:",
    101: "START", 102: "ENDLESS", 103: "OPTIONS", 104: "SHOP", 105: "GUIDE", 106: "ABOUT",
    107: "HELP", 108: "EXIT",
    115: "DAYBREAK. THE FIRST WAVES ARE BEATEN, BUT NIGHT IS FALLING.",
    116: "THE NIGHT IS OVER. NOW THE ENEMY COMES ACROSS THE WATER.",
    117: "THE LAKE IS SAFE FOR A WHILE, BUT THE DARK RETURNS.",
    118: "THE WARLORD HAS FALLEN AND THE VALLEY IS FREE. ENDLESS MODE IS OPEN.",
    119: "WELCOME! ENEMIES COME FROM THE RIGHT. STOP THEM BEFORE THEY REACH YOUR BASE.",
    120: "YOUR HERO CARDS ARE ON THE LEFT. PICK ONE WITH UP AND DOWN AND PRESS FIRE.",
    122: "WELL DONE! A HERO COSTS ENERGY, AND ITS CARD MUST RECHARGE BEFORE YOU USE IT AGAIN.",
    124: "A NEW HERO! THE GENERATOR MAKES ENERGY, SO YOU CAN PLACE MORE HEROES.",
    126: "A NEW HERO! THE FROST GUNNER SLOWS ENEMIES DOWN WITH ITS SHOTS.",
    128: "A LANE DEFENCE GAME FOR MIDP 2.0 PHONES. HOLD FOUR LANES AGAINST A DARK ARMY WITH "
         "GUNNERS, GENERATORS, MINES, WALLS AND CANNONS. WIN FORTY STAGES BY DAY, BY NIGHT AND "
         "ON THE WATER, THEN TRY ENDLESS MODE AND SET A RECORD. COINS FROM BEATEN ENEMIES AND "
         "WON STAGES BUY UPGRADES IN THE SHOP. THANK YOU FOR PLAYING!",
    130: "NOW MOVE THE CURSOR TO A CELL AND PRESS FIRE TO PLACE THE HERO.",
    132: "TIP: PUT GENERATORS AT THE BACK AND SHOOTERS IN FRONT OF THEM.",
    142: "PRESS FIRE", 143: "STAGE WON", 144: "NEW HERO!",
}
# Style colours (ARGB), one for the whole glyph. No outline: MicroEmulator's drawRGB throws for
# pixels off the screen, and an outline starts one pixel left of text drawn at x = 0.
# Glyphs per row where a text is wrapped (the row's pixel width / 12); it breaks there between
# words, as wrapRows would break in the middle of one.
ROW = {0: 35, 7: 35, 8: 35, 15: 35, 78: 35, 79: 35, 80: 35, 90: 35, 92: 35, 96: 35, 2: 30, 128: 30,
       115: 48, 116: 48, 117: 48, 118: 48}
ROW.update({i: 25 for i in range(29, 34)})
ROW.update({i: 25 for i in range(35, 78, 2)})
ROW.update({i: 43 for i in (119, 120, 122, 124, 126, 130, 132)})

def wrap(text, size):
    lines = ['']
    for word in text.split(' '):
        if lines[-1] and len(lines[-1]) + 1 + len(word) > size:
            lines.append(word)
        else:
            lines[-1] = (lines[-1] + ' ' + word).lstrip(' ')
    return '\n'.join(lines)

STYLES = [0xFFFFFFFF, 0xFFFFFF00, 0xFFB0B8C8, 0xFFFFD800]

def font():
    """Style rows, the characters, one frame of glyph codes a text (1 a space, 0 a line break),
    then the glyph masks."""
    texts = {i: wrap(t, ROW[i]) if i in ROW else t for i, t in TEXTS.items()}
    chars = sorted(set(''.join(texts.values())) - {' ', '\n'})
    data = struct.pack('>h', len(STYLES))
    for color in STYLES:
        data += struct.pack('>?I?', True, color, False)
    data += struct.pack('>h', len(chars)) + b''.join(struct.pack('>H', ord(c)) for c in chars)
    frames = max(TEXTS) + 1
    data += struct.pack('>h', frames)
    for i in range(frames):
        codes = [1 if c == ' ' else 0 if c == '\n' else chars.index(c) + 2 for c in texts.get(i, '')]
        data += struct.pack('>h', len(codes)) + b''.join(struct.pack('>h', c) for c in codes)
    data += struct.pack('>h', len(chars))
    for c in chars:  # 12x12 mask, pixel p is bit p % 16 of short p // 16; the glyph is 10x11 at (1, 1)
        bits = 0
        for y in range(11):
            for x in range(10):
                bits |= glyph_bit(c, 10, 11, x, y) << ((y + 1) * 12 + x + 1)
        data += b''.join(struct.pack('>H', bits >> (16 * k) & 0xFFFF) for k in range(9))
    with open(os.path.join(OUT, 'font.fmd'), 'wb') as f:
        f.write(data)

# ---------------------------------------------------------------- sounds

def wav(name, seconds):
    """Silent 8 kHz 8-bit mono PCM."""
    n = int(8000 * seconds)
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(b'RIFF' + struct.pack('<I', 36 + n) + b'WAVEfmt ' + struct.pack('<IHHIIHH', 16, 1, 1, 8000,
                8000, 1, 8) + b'data' + struct.pack('<I', n) + b'\x80' * n)

# ---------------------------------------------------------------- all

def main():
    os.makedirs(OUT, exist_ok=True)
    for name, w, h, c in [('main.png', 640, 360, (24, 32, 64)), ('splash.png', 320, 160, (200, 60, 40)),
                          ('logo.png', 320, 160, (60, 120, 200)), ('coin.png', 16, 16, (240, 200, 40)),
                          ('menuitem.png', 8, 8, (90, 90, 90)), ('picbox.png', 8, 8, (90, 90, 90)),
                          ('res.png', 16, 16, (80, 200, 255)), ('ui/flag.png', 16, 16, (255, 0, 0)),
                          ('noresArrow.png', 16, 16, (255, 0, 0)), ('ui/l.png', 30, 30, (70, 70, 70)),
                          ('ui/r.png', 30, 30, (220, 220, 60)), ('story.png', 640, 360, (50, 30, 20)),
                          ('base.png', 40, 240, (120, 90, 60)), ('ui/sks0.png', 30, 30, (40, 200, 40)),
                          ('ui/sks1.png', 30, 30, (220, 40, 40)), ('ui/sel0.png', 220, 18, (60, 70, 100)),
                          ('ui/sel1.png', 220, 18, (200, 150, 40)), ('ui/bb0.png', 20, 20, (40, 40, 40)),
                          ('ui/bb1.png', 32, 20, (70, 70, 70)), ('ui/bb2.png', 6, 20, (40, 40, 40)),
                          ('ui/pro0.png', 14, 10, (90, 90, 90)), ('ui/pro1.png', 32, 10, (40, 40, 40)),
                          ('ui/pro2.png', 14, 10, (90, 90, 90)), ('ui/pro3.png', 32, 10, (220, 60, 60)),
                          ('shadow0.png', 40, 10, (0, 0, 0, 100)), ('shadow1.png', 80, 10, (0, 0, 0, 100)),
                          ('shadow2.png', 30, 8, (0, 0, 0, 100))]:
        png(name, w, h, c)
    for i in range(2):
        png('ui/sb%d.png' % i, 16, 16, (120, 120, 120))
    for i in range(8):
        png('pic%d.png' % i, 16, 16, (30 * i, 100, 200 - 20 * i))
    for i, (w, h, c) in enumerate([(18, 16, (144, 176, 208)), (32, 9, (96, 128, 160)), (18, 16, (144, 176, 208)),
                                   (11, 32, (96, 128, 160)), (11, 32, (96, 128, 160)), (18, 11, (144, 176, 208)),
                                   (32, 7, (96, 128, 160)), (18, 11, (144, 176, 208)), (11, 81, (96, 128, 160)),
                                   (11, 81, (96, 128, 160)), (32, 32, (40, 56, 80)), (8, 8, (144, 176, 208)),
                                   (8, 8, (144, 176, 208)), (82, 16, (26, 36, 56))]):
        png('ui/box%d.png' % i, w, h, c)
    for i, name in enumerate(['down', 'up', 'right', 'left']):
        arrow('ui/arr%d.png' % i, name, (255, 220, 60))
    for i, (w, h) in enumerate([(6, 9), (5, 7), (11, 15), (10, 12), (11, 15), (7, 10)]):
        digits('num%d.png' % i, w, h, [(255, 255, 255), (255, 255, 255), (255, 220, 60), (255, 255, 255),
                                       (255, 120, 120), (255, 255, 255)][i])
    for i, (sky, grass) in enumerate([((120, 180, 255), (60, 150, 60)), ((20, 30, 80), (30, 80, 40)),
                                      ((120, 200, 255), (50, 130, 150)), ((30, 20, 70), (30, 60, 90))]):
        # wider than the screen: the stage intro scrolls the view 240 px right
        png('sk%d.png' % i, 760, 110, sky)
        png('g%d.png' % i, 880, 260, grass)
    heroes()
    enemies()
    bullets_and_effects()
    font()
    wav('bg.wav', 1.0)
    wav('boom.wav', 0.2)
    wav('money.wav', 0.2)

if __name__ == '__main__':
    main()
