#!/usr/bin/env python3
"""Turns the placeholder art that the code decodes as a bitmap (icons, images, small images, signs, photo icons,
logos, planets and moons) from XML shapes in res/drawable into small PNGs in res/drawable-xxhdpi: one solid shape
each, in the colour, outline, size and form (disc or square) that its shape gives. BitmapFactory decodes no XML.
Drawables that are shapes by nature (gradients, boxes, item backgrounds, the sort, time and column-header button
states) stay XML. Each XML turned into a PNG is deleted, so aapt holds one resource per name; where another folder
already holds a PNG of that name, only the XML goes. Pure Python (zlib, struct).

    python3 data-scripts/placeholder_art.py src/main/res
"""
import os
import re
import struct
import sys
import zlib

SHAPES_BY_NATURE = re.compile(r'^(gradient_|box_|bg_item_|button_sort_|time_change_button_|column_header_|calendar_day_item_background)')
SCALE = 3  # xxhdpi pixels per dp
SUBSAMPLES = 4  # per pixel side, for smooth edges


def color(text):
    """#AARRGGBB or #RRGGBB as an (r, g, b, a) tuple."""
    value = text.lstrip('#')
    if len(value) == 6:
        value = 'FF' + value
    a, r, g, b = (int(value[i:i + 2], 16) for i in range(0, 8, 2))
    return r, g, b, a


def attr(xml, element, name):
    found = re.search(r'<%s\b[^>]*android:%s="([^"]+)"' % (element, name), xml)
    return found.group(1) if found else None


def dp(text, default):
    return float(text.replace('dp', '')) if text else default


def inside(x, y, width, height, oval, radius):
    """Whether the point lies in the oval or (rounded) rectangle that fills width x height."""
    if oval:
        return ((x - width / 2) / (width / 2)) ** 2 + ((y - height / 2) / (height / 2)) ** 2 <= 1
    dx = max(radius - x, 0, x - (width - radius))
    dy = max(radius - y, 0, y - (height - radius))
    return dx * dx + dy * dy <= radius * radius


def render(xml):
    """The shape's pixels, row by row, as RGBA bytes, with its width and height."""
    oval = attr(xml, 'shape', 'shape') == 'oval'
    width = round(dp(attr(xml, 'size', 'width'), 48) * SCALE)
    height = round(dp(attr(xml, 'size', 'height'), 48) * SCALE)
    fill = color(attr(xml, 'solid', 'color'))
    stroke_color = attr(xml, 'stroke', 'color')
    stroke = dp(attr(xml, 'stroke', 'width'), 0) * SCALE if stroke_color else 0
    radius = dp(attr(xml, 'corners', 'radius'), 0) * SCALE
    rows = []
    for py in range(height):
        row = bytearray([0])  # filter type none
        for px in range(width):
            outer = inner = 0
            for sy in range(SUBSAMPLES):
                for sx in range(SUBSAMPLES):
                    x, y = px + (sx + 0.5) / SUBSAMPLES, py + (sy + 0.5) / SUBSAMPLES
                    if inside(x, y, width, height, oval, radius):
                        outer += 1
                        if stroke == 0 or inside(x - stroke, y - stroke, width - 2 * stroke, height - 2 * stroke,
                                                 oval, max(radius - stroke, 0)):
                            inner += 1
            total = SUBSAMPLES * SUBSAMPLES
            edge = color(stroke_color) if stroke else fill
            r, g, b, a = (round((f * inner + e * (outer - inner)) / max(outer, 1)) for f, e in zip(fill, edge))
            row += bytes((r, g, b, round(a * outer / total)))
        rows.append(bytes(row))
    return width, height, b''.join(rows)


def png(width, height, pixels):
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xFFFFFFFF)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(pixels, 9)) + chunk(b'IEND', b''))


def main(res):
    source = os.path.join(res, 'drawable')
    target = os.path.join(res, 'drawable-xxhdpi')
    os.makedirs(target, exist_ok=True)
    pngs = {name[:-4] for folder in os.listdir(res) if folder.startswith('drawable')
            for name in os.listdir(os.path.join(res, folder)) if name.endswith('.png')}
    for name in sorted(os.listdir(source)):
        base = name[:-4]
        if not name.endswith('.xml') or SHAPES_BY_NATURE.match(base):
            continue
        path = os.path.join(source, name)
        with open(path) as f:
            xml = f.read()
        if '<shape' not in xml:
            continue
        if base not in pngs:
            with open(os.path.join(target, base + '.png'), 'wb') as out:
                out.write(png(*render(xml)))
        os.remove(path)


if __name__ == '__main__':
    main(sys.argv[1])
