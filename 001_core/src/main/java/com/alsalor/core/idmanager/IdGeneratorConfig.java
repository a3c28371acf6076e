/*
 * Settings for the shared id sequence: its name, starting value, increment and minimum, which
 * IdGenerator.init formats into the CREATE SEQUENCE statement.
 */
package com.alsalor.core.idmanager;

public class IdGeneratorConfig {

	/**
	 * The constructor takes name, start, step, minimum, so DEFAULT starts at 1000, steps by 1 and
	 * has minimum 1000. This order differs from the template's MINVALUE, START, INCREMENT order.
	 */
	public static final IdGeneratorConfig DEFAULT = new IdGeneratorConfig("sequence_generic", 1000L, 1L, 1000L);

	private String name;
	private Long sequenceStart;
	private Long sequenceSteep;
	private Long minValue;

	public IdGeneratorConfig() {
	}

	public IdGeneratorConfig(String name, Long sequenceStart, Long sequenceSteep, Long minValue) {
		this.name = name;
		this.sequenceStart = sequenceStart;
		this.sequenceSteep = sequenceSteep;
		this.minValue = minValue;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getSequenceStart() {
		return sequenceStart;
	}

	public void setSequenceStart(Long sequenceStart) {
		this.sequenceStart = sequenceStart;
	}

	public Long getSequenceSteep() {
		return sequenceSteep;
	}

	public void setSequenceSteep(Long sequenceSteep) {
		this.sequenceSteep = sequenceSteep;
	}

	public Long getMinValue() {
		return minValue;
	}

	public void setMinValue(Long minValue) {
		this.minValue = minValue;
	}

}
