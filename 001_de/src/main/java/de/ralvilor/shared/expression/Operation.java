/*
 * Provides three logical operators as shared constants; each holds an index into OPS, and
 * getContentAsString returns that padded keyword.
 */
package de.ralvilor.shared.expression;

public class Operation implements IOperation {

	protected final static int ANDS = 0;
	protected final static int ORS = 1;
	protected final static int NOTS = 2;
	
	/**
	 * Indexed by ANDS, ORS and NOTS; the spaces on both sides let Expression join operands without
	 * extra padding.
	 */
	protected final static String[] OPS = {" AND ", " OR ", " NOT "};

	public final static IOperation AND = new Operation(ANDS);
	public final static IOperation OR = new Operation(ORS);
	public final static IOperation NOT = new Operation(NOTS);

	private int op;

	protected Operation(int op) {
		this.op = op;
	}
	
	public String getContentAsString() { return OPS[op]; } 

}
