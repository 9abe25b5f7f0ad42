/*
 * Reads BMFont text metrics into a glyph table keyed by character code, dividing texture
 * rectangles by the texture size and glyph sizes by the line height. createMesh lays a label out
 * on one line and appends six vertices per glyph to shared per-attribute lists. It then copies
 * every list into a new MeshData, so each result holds all labels added since the last release.
 * Callers add every label of a batch, use the final result, then call release before starting the
 * next batch.
 */
package com.sollazo.mobileobservatorypro.text;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Glyph metrics of a bitmap font read from an AngelCode BMFont text file (.fnt), and the
 * label mesh built with them.
 *
 * Every createMesh call appends the label's glyph quads to one batch and returns the whole batch,
 * so a layer creates all its labels and uploads the last result; release empties the batch.
 * Quads are two triangles each. Vertex positions are in line heights, the line's left end at
 * x = 0 and its middle at y = 0, times the label size. Per vertex the batch also carries the
 * label position (its first two values), the label's magnitude (getRotation), its extent
 * (getAlpha) and its index (getColor), for the label shaders.
 */
public final class FontFile
{
	/**
	 * Keyed by the glyph id as an int; createMesh looks characters up by their char value, so a
	 * character missing from the font is skipped and gets no advance.
	 */
	private final Map<Integer, GlyphMetrics> glyphs = new HashMap<>();
	/**
	 * The defaults of 1 apply when the file has no common line or a value fails to parse, and then
	 * sizes and rectangles stay in pixels; a zero value makes the divisions infinite or NaN.
	 */
	private double lineHeight = 1.0;
	private double base = 1.0;
	private double textureWidth = 1.0;
	private double textureHeight = 1.0;
	/**
	 * Stays 0 when the font has no space glyph (id 32), and then words are drawn touching.
	 */
	private double spaceAdvance = 0.0;

	/**
	 * Parallel attribute lists of the batch: two floats per vertex in vertexPositions,
	 * textureCoords and positions, and one per vertex in each of the others.
	 */
	private final List<Float> vertexPositions = new ArrayList<>();
	private final List<Float> textureCoords = new ArrayList<>();
	private final List<Float> positions = new ArrayList<>();
	private final List<Float> mags = new ArrayList<>();
	private final List<Float> diameters = new ArrayList<>();
	private final List<Float> indices = new ArrayList<>();

	public FontFile(InputStream inputStream) throws IOException
	{
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
			String line;
			// Char lines are held until the whole file is read, so they are divided by the common
			// values wherever the common line appears.
			List<Map<String, String>> chars = new ArrayList<>();
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.startsWith("common ")) {
					Map<String, String> values = parseValues(line);
					lineHeight = parseNumber(values, "lineHeight", 1.0);
					base = parseNumber(values, "base", lineHeight);
					textureWidth = parseNumber(values, "scaleW", 1.0);
					textureHeight = parseNumber(values, "scaleH", 1.0);
				} else if (line.startsWith("char ")) {
					chars.add(parseValues(line));
				}
			}
			for (Map<String, String> values : chars) {
				int id = (int) parseNumber(values, "id", 0);
				double x = parseNumber(values, "x", 0);
				double y = parseNumber(values, "y", 0);
				double width = parseNumber(values, "width", 0);
				double height = parseNumber(values, "height", 0);
				double xOffset = parseNumber(values, "xoffset", 0);
				double yOffset = parseNumber(values, "yoffset", 0);
				// Example: with lineHeight 32 and scaleW 256, a glyph at x=64 with width=16 gets
				// texture x 0.25, texture width 0.0625 and quad width 0.5 line heights.
				double xAdvance = parseNumber(values, "xadvance", 0);
				// Texture rectangle in 0..1 (x, y and its size), quad size and quad offset in line
				// heights, advance in line heights.
				GlyphMetrics glyph = new GlyphMetrics(id,
						x / textureWidth, y / textureHeight,
						width / textureWidth, height / textureHeight,
						width / lineHeight, height / lineHeight,
						xOffset / lineHeight, yOffset / lineHeight,
						xAdvance / lineHeight);
				// A repeated id replaces the earlier glyph.
				glyphs.put(id, glyph);
				if (id == ' ') {
					spaceAdvance = xAdvance / lineHeight;
				}
			}
		}
	}

	private static Map<String, String> parseValues(String line)
	{
		Map<String, String> values = new HashMap<>();
		// For the token x="10" the key is x and the value 10; a token without '=' or starting with
		// it is dropped, and a repeated key keeps its last value.
		for (String token : line.split("\\s+")) {
			int equals = token.indexOf('=');
			if (equals > 0) {
				values.put(token.substring(0, equals), token.substring(equals + 1).replace("\"", ""));
			}
		}
		return values;
	}

	private static double parseNumber(Map<String, String> values, String key, double fallback)
	{
		String value = values.get(key);
		// Missing and unparsable values both give the fallback, so a malformed line yields zeros
		// rather than an exception.
		if (value == null) {
			return fallback;
		}
		try {
			return Double.parseDouble(value);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	/**
	 * Empties the label batch.
	 */
	public void release()
	{
		vertexPositions.clear();
		textureCoords.clear();
		positions.clear();
		mags.clear();
		diameters.clear();
		indices.clear();
	}

	/**
	 * Appends the label to the batch and returns the whole batch.
	 */
	public MeshData createMesh(TextLabel label)
	{
		double scale = label.getSize();
		// One line: words are laid out with the width of a space between them.
		TextLine textLine = new TextLine(scale, spaceAdvance, Double.MAX_VALUE);
		String text = label.getText() == null ? "" : label.getText();
		// split(" ") gives an empty word for each extra space between words and drops trailing
		// empty ones; for "a  b" the words are "a", "" and "b".
		for (String wordText : text.split(" ")) {
			Word word = new Word(scale);
			for (int i = 0; i < wordText.length(); i++) {
				GlyphMetrics glyph = glyphs.get((int) wordText.charAt(i));
				if (glyph != null) {
					word.addCharacter(glyph);
				}
			}
			textLine.addWord(word);
		}

		float[] position = label.getPosition();
		// A null or short position array puts the label at 0 on each missing axis.
		float labelX = position != null && position.length > 0 ? position[0] : 0f;
		float labelY = position != null && position.length > 1 ? position[1] : 0f;
		// A null magnitude or extent is sent to the shaders as 0.
		float magnitude = label.getRotation() != null ? label.getRotation() : 0f;
		float extent = label.getAlpha() != null ? label.getAlpha() : 0f;
		float index = label.getColor();

		double cursorX = 0.0;
		// Glyph tops are measured from the line top; the line's middle is put at y = 0.
		double top = 0.5 * scale;
		boolean first = true;
		for (Word word : textLine.getWords()) {
			if (!first) {
				// With spaceAdvance 0.25 and size 2, each gap between words moves the cursor 0.5
				// units.
				cursorX += spaceAdvance * scale;
			}
			first = false;
			for (GlyphMetrics glyph : word.getCharacters()) {
				double x0 = cursorX + glyph.getTexX() * scale;
				double y0 = top - glyph.getTexY() * scale;
				double x1 = x0 + glyph.getWidth() * scale;
				// y grows upward, so a glyph's bottom edge y1 lies below its top y0.
				double y1 = y0 - glyph.getHeight() * scale;
				float u0 = (float) glyph.getX();
				float v0 = (float) glyph.getY();
				float u1 = (float) glyph.getRight();
				float v1 = (float) glyph.getBottom();
				// Two triangles per quad, (x0,y0)-(x0,y1)-(x1,y0) and (x1,y0)-(x0,y1)-(x1,y1),
				// sharing the diagonal from bottom-left to top-right; the label values repeat on
				// all six vertices.
				addVertex(x0, y0, u0, v0, labelX, labelY, magnitude, extent, index);
				addVertex(x0, y1, u0, v1, labelX, labelY, magnitude, extent, index);
				addVertex(x1, y0, u1, v0, labelX, labelY, magnitude, extent, index);
				addVertex(x1, y0, u1, v0, labelX, labelY, magnitude, extent, index);
				addVertex(x0, y1, u0, v1, labelX, labelY, magnitude, extent, index);
				addVertex(x1, y1, u1, v1, labelX, labelY, magnitude, extent, index);
				cursorX += glyph.getXAdvance() * scale;
			}
		}
		// Every list is copied in full, so each call costs time in proportion to the whole batch,
		// and arrays returned earlier are not touched by later calls.
		return new MeshData(toArray(vertexPositions), toArray(textureCoords), toArray(positions),
				toArray(mags), toArray(diameters), toArray(indices));
	}

	private void addVertex(double x, double y, float u, float v, float labelX, float labelY,
	                       float magnitude, float extent, float index)
	{
		vertexPositions.add((float) x);
		vertexPositions.add((float) y);
		textureCoords.add(u);
		textureCoords.add(v);
		positions.add(labelX);
		positions.add(labelY);
		mags.add(magnitude);
		diameters.add(extent);
		indices.add(index);
	}

	private static float[] toArray(List<Float> list)
	{
		float[] array = new float[list.size()];
		for (int i = 0; i < array.length; i++) {
			array[i] = list.get(i);
		}
		return array;
	}
}
