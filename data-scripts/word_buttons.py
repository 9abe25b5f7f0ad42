#!/usr/bin/env python3
"""Placeholders with a word for the tool buttons of the sky view's object popup: one solid rounded box each, in a
colour of its own (the select and lock toggles: green when off, red when on, as their plain placeholders were), with
the button's word in dark DejaVu Sans Condensed Bold, as PNGs in res/drawable-xxhdpi (50 x 32 dp).

    python3 data-scripts/word_buttons.py src/main/res
"""
import os
import sys

from PIL import Image, ImageDraw, ImageFont

FONT = '/usr/share/fonts/truetype/dejavu/DejaVuSansCondensed-Bold.ttf'
BUTTONS = {  # drawable: (word, fill)
    'ic_action_lock_open': ('Select', '#66BB6A'),
    'ic_action_lock_closed': ('Selected', '#EF5350'),
    'popup_unselect': ('Unselect', '#FFCA28'),
    'icon_lock_unlocked': ('Lock', '#66BB6A'),
    'icon_lock_locked': ('Locked', '#EF5350'),
    'popup_center': ('Center', '#4FC3F7'),
    'popup_path': ('Path', '#CE93D8'),
    'popup_information': ('Info', '#F48FB1'),
}


def main(res):
    font = ImageFont.truetype(FONT, 28)
    for name, (word, fill) in BUTTONS.items():
        image = Image.new('RGBA', (150, 96), (0, 0, 0, 0))
        draw = ImageDraw.Draw(image)
        draw.rounded_rectangle((3, 3, 146, 92), radius=12, fill=fill)
        draw.text((75, 48), word, font=font, fill='#101010', anchor='mm')
        image.save(os.path.join(res, 'drawable-xxhdpi', name + '.png'), optimize=True)


if __name__ == '__main__':
    main(sys.argv[1])
