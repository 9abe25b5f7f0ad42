/*
 * Fills one line of text with words, accepting each word only while the accumulated width
 * including spacing stays within maxWidth, and tracks the width used so far.
 */
package com.sollazo.mobileobservatorypro.text;

import java.util.ArrayList;
import java.util.List;

public final class TextLine
{
	private final List<Word> words = new ArrayList();
	private final double spacing;
	private final double maxWidth;
	private double usedWidth;
	
	public TextLine(final double scale, final double spacingScale, final double maxWidth)
	{
		this.spacing = scale * spacingScale;
		this.maxWidth = maxWidth;
	}
	
	public boolean addWord(final Word word)
	{
		double additionalLength = word.getWidth();
		// Spacing is added only before non-first words; for example maxWidth 10 and spacing 1 let
		// words of width 4 and 5 fit exactly (4+1+5=10), and any third word is rejected, leaving
		// the line unchanged.
		if(!this.words.isEmpty())
		{
			additionalLength += this.spacing;
		}
		boolean result;
		if(this.usedWidth + additionalLength <= this.maxWidth)
		{
			this.words.add(word);
			result = true;
			this.usedWidth += additionalLength;
		}
		else
		{
			result = false;
		}
		return result;
	}
	
	public double getUsedWidth()
	{
		return this.usedWidth;
	}
	
	public List<Word> getWords()
	{
		return this.words;
	}
}
