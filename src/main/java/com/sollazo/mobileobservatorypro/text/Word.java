/*
 * Groups the glyphs of one word and keeps a running width by adding each glyph's advance times
 * scale; for example advances 10 and 12 at scale 0.5 give width 11.
 */
package com.sollazo.mobileobservatorypro.text;

import java.util.ArrayList;
import java.util.List;

public final class Word
{
	private final double scale;
	private final List<GlyphMetrics> characters;
	private double width;
	
	public Word(final double scale)
	{
		this.scale = scale;
		this.characters = new ArrayList();
	}
	
	public void addCharacter(final GlyphMetrics character)
	{
		characters.add(character);
		width += character.getXAdvance() * scale;
	}
	
	public double getWidth()
	{
		return width;
	}
	
	public List<GlyphMetrics> getCharacters()
	{
		return characters;
	}
}
