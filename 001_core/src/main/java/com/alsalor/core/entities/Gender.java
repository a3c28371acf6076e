/*
 * Enum with two sexes, where isMale returns true only for MALE.
 */
package com.alsalor.core.entities;

public enum Gender {
	MALE, FEMALE;
	
	
	public boolean isMale() {
		if (this == MALE) {
			return true;
		}
		
		return false;
	}
}
