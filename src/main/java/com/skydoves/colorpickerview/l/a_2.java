/*
 * Three flag modes that b_2.d switches on when handling touches.
 */
package com.skydoves.colorpickerview.l;

public enum a_2 {
    ALWAYS,
    LAST,
    FADE
}
