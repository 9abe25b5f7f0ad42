/*
 * Result listener that, for each result, calls notifyObjectDrawn on the date and position model it
 * is given.
 */
package com.sollazo.mobileobservatorypro.newlayout

import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel
import com.sollazo.mobileobservatorypro.callbacks.ResultListener

class ModelRefreshListener internal constructor() : ResultListener {
    override fun onResult(model: DatePositionModel) { model.notifyObjectDrawn() }
}
