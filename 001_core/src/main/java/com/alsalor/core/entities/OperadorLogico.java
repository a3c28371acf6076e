/*
 * Enum OperadorLogico declares exactly two constants, Y and O.
 */
package com.alsalor.core.entities;

public enum OperadorLogico {
	Y, O;
}
