#!/usr/bin/env python3
"""Writes the placeholder art of src/main/res/drawable as PNGs from scripts/data/placeholder-art.txt.
Each line there, `name rect|oval WxH colour [word]`, becomes name.png: one solid rectangle or oval of
W x H px (mdpi, so 1px is 1dp) in the colour (#rrggbb or #aarrggbb), an oval on transparent, with
the word, if any, centred as large as fits, in dark or white text, whichever reads better on the
colour. A name.xml of the same name is removed (a resource name is either one).
Needs Debian's python3-pil and fonts-wqy-microhei. The build does not run it: run it by hand after
editing the list, with Debian's python3: /usr/bin/python3 scripts/make-placeholder-art.py"""
import os
from PIL import Image, ImageDraw, ImageFont

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..")
SRC = os.path.join(ROOT, "scripts/data/placeholder-art.txt")
OUT = os.path.join(ROOT, "src/main/res/drawable")
FONT = "/usr/share/fonts/truetype/wqy/wqy-microhei.ttc"
DARK, WHITE = (33, 33, 33), (255, 255, 255)
SCALE = 4  # ovals are drawn this much larger and scaled down, for smooth edges


def rgba(colour):
    v = colour.lstrip("#")
    a = int(v[:2], 16) if len(v) == 8 else 255
    return tuple(int(v[i:i + 2], 16) for i in range(len(v) - 6, len(v), 2)) + (a,)


def luminance(rgb):
    def lin(c):
        c /= 255
        return c / 12.92 if c <= 0.03928 else ((c + 0.055) / 1.055) ** 2.4
    r, g, b = (lin(c) for c in rgb)
    return 0.2126 * r + 0.7152 * g + 0.0722 * b


def text_colour(rgb):
    l = luminance(rgb)
    return DARK if (l + 0.05) / (luminance(DARK) + 0.05) >= 1.05 / (l + 0.05) else WHITE


def fits(shape, w, h, tw, th):
    if shape == "rect":
        return tw <= w - 4 and th <= h - 2
    # the text box's corners lie inside the oval, with a little room
    return (tw / (w - 3)) ** 2 + (th / (h - 3)) ** 2 <= 1


def draw_word(im, shape, word, fill):
    w, h = im.size
    draw = ImageDraw.Draw(im)
    for size in range(min(18, h), 5, -1):
        font = ImageFont.truetype(FONT, size)
        left, top, right, bottom = draw.textbbox((0, 0), word, font=font)
        if fits(shape, w, h, right - left, bottom - top):
            break
    draw.text(((w - (right - left)) / 2 - left, (h - (bottom - top)) / 2 - top), word,
              font=font, fill=fill)


def save(im, fill, ink, path):
    """Saves im with a palette of 16: the colour at 8 steps of opacity (the oval's edge) and 8
    steps from the colour to the ink (the word's edges), which keeps the file small."""
    steps = 7
    palette = [fill[:3]] * (steps + 1) + [
        tuple(round(f + (k - f) * i / steps) for f, k in zip(fill[:3], ink))
        for i in range(steps + 1)]
    alphas = [round(fill[3] * i / steps) for i in range(steps + 1)] + [fill[3]] * (steps + 1)
    span = [k - f for f, k in zip(fill[:3], ink)]
    norm = sum(d * d for d in span)
    indices = []
    for r, g, b, a in im.getdata():
        level = min(steps, round(a * steps / fill[3])) if fill[3] else 0
        if level < steps:
            indices.append(level)
            continue
        t = sum(d * (c - f) for d, c, f in zip(span, (r, g, b), fill)) / norm
        indices.append(steps + 1 + min(steps, max(0, round(t * steps))))
    out = Image.new("P", im.size)
    out.putpalette([c for rgb in palette for c in rgb])
    out.putdata(indices)
    out.save(path, optimize=True, transparency=bytes(alphas))


def make(name, shape, size, colour, word):
    w, h = (int(n) for n in size.split("x"))
    fill = rgba(colour)
    if shape == "rect":
        im = Image.new("RGBA", (w, h), fill)
    elif shape == "oval":
        big = Image.new("RGBA", (w * SCALE, h * SCALE), fill[:3] + (0,))
        ImageDraw.Draw(big).ellipse((0, 0, w * SCALE - 1, h * SCALE - 1), fill=fill)
        im = big.resize((w, h), Image.LANCZOS)
    else:
        raise SystemExit("%s: unknown shape %s" % (name, shape))
    ink = text_colour(fill[:3])
    if word:
        draw_word(im, shape, word, ink)
    save(im, fill, ink, os.path.join(OUT, name + ".png"))
    xml = os.path.join(OUT, name + ".xml")
    if os.path.exists(xml):
        os.remove(xml)


for raw in open(SRC, encoding="utf-8"):
    line = raw.strip()
    if not line or line.startswith("#"):
        continue
    words = line.split()
    make(words[0], words[1], words[2], words[3], " ".join(words[4:]))
