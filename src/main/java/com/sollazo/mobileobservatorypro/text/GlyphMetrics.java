/*
 * Immutable record of one glyph's metrics: character code, position, size, texture coordinates and
 * horizontal advance. Word sums the scaled advance to measure text, and the constructor folds the
 * offsets into right and bottom instead of keeping them.
 */
package com.sollazo.mobileobservatorypro.text;

public final class GlyphMetrics
{
	private final int charCode;
	private final double x;
	private final double y;
	private final double width;
	private final double height;
	private final double texX;
	private final double texY;
	private final double right;
	private final double bottom;
	private final double xAdvance;
	
	public GlyphMetrics(final int charCode, final double x, final double y, final double xOffset,
	                    final double yOffset, final double width, final double height,
	                    final double texX, final double texY, final double xAdvance)
	{
		this.charCode = charCode;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.texX = texX;
		this.texY = texY;
		// Right and bottom are position plus offset, not edges computed from width and height; for
		// example x 10 with xOffset 2 gives right 12.
		this.right = x + xOffset;
		this.bottom = y + yOffset;
		this.xAdvance = xAdvance;
	}
	
	public double getBottom()
	{
		return this.bottom;
	}
	
	public double getHeight()
	{
		return this.height;
	}
	
	public double getRight()
	{
		return this.right;
	}
	
	public int getCharCode()
	{
		return this.charCode;
	}
	
	public double getTexX()
	{
		return this.texX;
	}
	
	public double getTexY()
	{
		return this.texY;
	}
	
	public double getXAdvance()
	{
		return this.xAdvance;
	}
	
	public double getWidth()
	{
		return this.width;
	}
	
	public double getY()
	{
		return this.y;
	}
	
	public double getX()
	{
		return this.x;
	}
}
