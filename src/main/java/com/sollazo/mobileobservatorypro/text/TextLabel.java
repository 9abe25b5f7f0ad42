/*
 * Describes one text label to draw with a BitmapFont: text, size, color, height, visibility, and
 * optionally position, rotation and alpha. BitmapFont.createMesh hands a label to its font file to
 * build a MeshData, and setIndex stores an index supplied by the caller.
 */
package com.sollazo.mobileobservatorypro.text;

public final class TextLabel
{
	private final BitmapFont font;
	private final String text;
	private final float[] position;
	private final float[] offset;
	private final float size;
	private final float height;
	private final int color;
	/**
	 * Boxed so the short constructor can leave rotation and alpha null; getRotation and getAlpha
	 * then return null and callers must handle that.
	 */
	private final Float rotation;
	private final Float alpha;
	private boolean visible;
	private int index;

	public TextLabel(String textString, float size, BitmapFont font, float[] position, int color,
	                 float rotation, float alpha, float height, boolean visible)
	{
		this.text = textString;
		this.size = size;
		this.font = font;
		this.position = position;
		this.color = color;
		this.rotation = rotation;
		this.alpha = alpha;
		this.offset = new float[]{0f, 0f, 0f};
		this.height = height;
		this.visible = visible;
	}

	/**
	 * Short form: position, rotation and alpha remain null, so getPosition also returns null.
	 */
	public TextLabel(String textString, float size, BitmapFont font, int color, float height, boolean visible)
	{
		this.text = textString;
		this.size = size;
		this.font = font;
		this.position = null;

		this.color = color;
		this.rotation = null;
		this.alpha = null;
		this.offset = new float[]{0f, 0f, 0f};
		this.height = height;
		this.visible = visible;
	}
	
	public Float getAlpha()
	{
		return this.alpha;
	}
	
	public float getSize()
	{
		return this.size;
	}
	
	public int getColor()
	{
		return this.color;
	}
	
	public Float getRotation()
	{
		return this.rotation;
	}
	
	public float getHeight()
	{
		return this.height;
	}
	
	public float[] getPosition()
	{
		return this.position;
	}
	
	public String getText()
	{
		return this.text;
	}

	public boolean getVisible() {
		return this.visible;
	}

	public void setIndex(final int index)
	{
		this.index = index;
	}
}
