/*
 * Pairs a font texture id obtained from the renderer with glyph metrics read from the asset
 * fonts/<name>.fnt, and builds text meshes through those metrics. The constructor passes the
 * finished font to the renderer's setSettings; dispose releases the loaded metrics.
 */
package com.sollazo.mobileobservatorypro.text;

import android.content.Context;

import com.sollazo.mobileobservatorypro.skyviewopengl.SkyViewRenderer;

import java.io.IOException;

public final class BitmapFont
{
	private final int textureId;
	private FontFile fontFile;

	public BitmapFont(Context context, SkyViewRenderer openGLLoader, String fontName)
	{
		this.textureId = openGLLoader.getTextureId(fontName);

		// Load Metrics
		try {
			String assetPath = "fonts/" + fontName + ".fnt";
			this.fontFile = new FontFile(context.getAssets().open(assetPath));
		} catch (IOException e) {
			e.printStackTrace();
		}

		openGLLoader.setSettings(this);
	}
	
	public void dispose()
	{
		FontFile fontFile = this.fontFile;
		fontFile.release();
	}

	public MeshData createMesh(TextLabel label) {
		FontFile fontFile = this.fontFile;
		return fontFile.createMesh(label);
	}
}
