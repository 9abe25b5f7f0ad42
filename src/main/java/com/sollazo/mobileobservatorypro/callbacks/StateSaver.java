/*
 * Callback that restores previously saved state from an Android Bundle.
 */
package com.sollazo.mobileobservatorypro.callbacks;

import android.os.Bundle;

public interface StateSaver
{
	void restoreState(final Bundle state);
}
