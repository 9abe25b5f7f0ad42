/*
 * Empty interface that the a_2 and b_2 callbacks both extend.
 */
package com.skydoves.colorpickerview.m;

public interface c_2 {
}
