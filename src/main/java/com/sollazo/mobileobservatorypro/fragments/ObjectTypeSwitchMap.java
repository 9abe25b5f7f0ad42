/*
 * Holds two static lookup tables that turn an ObjectListType constant's ordinal into a small case
 * number, for switch statements over the list types. Each array has one slot per enum constant,
 * and any constant not assigned below keeps the default 0.
 */
package com.sollazo.mobileobservatorypro.fragments;

import com.sollazo.mobileobservatorypro.ObjectListBuilder.ObjectListType;

/**
 * Ordinal lookup tables for switches over ObjectListType.
 */
public final class ObjectTypeSwitchMap {
	/**
	 * First table: SEENIT, FAVORITES and PREVIOUS_OBJECTS map to 1, 2 and 3.
	 */
	public static final int[] $SwitchMap$com$zima$mobileobservatorypro$lists$ObjectListType = new int[ObjectListType.values().length];
	public static final int[] $SwitchMap$com$zima$mobileobservatorypro$lists$ObjectListType$;

	static {
		$SwitchMap$com$zima$mobileobservatorypro$lists$ObjectListType[ObjectListType.SEENIT.ordinal()] = 1;
		$SwitchMap$com$zima$mobileobservatorypro$lists$ObjectListType[ObjectListType.FAVORITES.ordinal()] = 2;
		$SwitchMap$com$zima$mobileobservatorypro$lists$ObjectListType[ObjectListType.PREVIOUS_OBJECTS.ordinal()] = 3;
		// The second table is created here rather than at its declaration and runs from
		// DEFAULT_OBJECTS 1 to COMETS 4; for example, TONIGHTS_BEST.ordinal() looks up 2.
		$SwitchMap$com$zima$mobileobservatorypro$lists$ObjectListType$ = new int[ObjectListType.values().length];
		$SwitchMap$com$zima$mobileobservatorypro$lists$ObjectListType$[ObjectListType.DEFAULT_OBJECTS.ordinal()] = 1;
		$SwitchMap$com$zima$mobileobservatorypro$lists$ObjectListType$[ObjectListType.TONIGHTS_BEST.ordinal()] = 2;
		$SwitchMap$com$zima$mobileobservatorypro$lists$ObjectListType$[ObjectListType.TONIGHTS_BEST_SOLARSYSTEM.ordinal()] = 3;
		$SwitchMap$com$zima$mobileobservatorypro$lists$ObjectListType$[ObjectListType.COMETS.ordinal()] = 4;
	}
}
