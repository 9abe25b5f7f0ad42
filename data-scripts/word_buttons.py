#!/usr/bin/env python3
"""Placeholders with a word for the tool buttons of the sky view's object popup (and its and the dashboard cards'
collapse and expand buttons, square as their plain placeholders were): one solid rounded box each, in a colour of its
own (the select and lock toggles: green when off, red when on, as their plain placeholders were), with the button's
word in dark DejaVu Sans Condensed Bold, as PNGs in res/drawable-xxhdpi (50 x 32 dp, the squares 32 x 32 dp).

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
    'ic_action_collapse': ('Less', '#B0BEC5'),
    'ic_action_expand': ('More', '#90A4AE'),
}
SQUARES = ('ic_action_collapse', 'ic_action_expand')


def main(res):
    font = ImageFont.truetype(FONT, 28)
    for name, (word, fill) in BUTTONS.items():
        width = 96 if name in SQUARES else 150
        image = Image.new('RGBA', (width, 96), (0, 0, 0, 0))
        draw = ImageDraw.Draw(image)
        draw.rounded_rectangle((3, 3, width - 4, 92), radius=12, fill=fill)
        draw.text((width // 2, 48), word, font=font if width == 150 else ImageFont.truetype(FONT, 24), fill='#101010', anchor='mm')
        image.save(os.path.join(res, 'drawable-xxhdpi', name + '.png'), optimize=True)


if __name__ == '__main__':
    main(sys.argv[1])
