/*
 * Text sink with mode-tagged methods to append or replace Spanned HTML, append plain text, or
 * clear everything.
 */
package com.sollazo.mobileobservatorypro.callbacks;

import android.text.Spanned;

public interface TextOutput
{
	void appendHtml(final int mode, final Spanned html);

	void clearText();

	void appendText(final int mode, final String text);

	void replaceHtml(final int mode, final Spanned html);
}
