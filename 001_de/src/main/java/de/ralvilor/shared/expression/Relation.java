/*
 * Provides the seven comparison relations as shared constants; each stores its IRelation code, and
 * that code indexes RELS to give the padded operator text.
 */
package de.ralvilor.shared.expression;

public class Relation implements IRelation {

	/**
	 * Order must match the IRelation codes, e.g. GE has code 5 and renders " >= "; a code outside
	 * 0 to 6 fails only when rendered, with ArrayIndexOutOfBoundsException.
	 */
	private final String[] RELS = {" = ", " > ", " < ", " NOT LIKE ", " LIKE ", " >= ", " <= "};

	public final static IRelation EQ = new Relation(EQS);
	public final static IRelation GT = new Relation(GTS);
	public final static IRelation LT = new Relation(LTS);
	public final static IRelation NEQ = new Relation(NEQS);
	public final static IRelation LIKE = new Relation(LIKES);
	public final static IRelation GE = new Relation(GES);
	public final static IRelation LE = new Relation(LES);

	private int rel;

	protected Relation(int rel) {
		this.rel = rel;
	}


	public String getContentAsString() {
		return RELS[rel];
	}

	public int getRelation() {
		return rel;
	}
}
