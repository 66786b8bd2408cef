/*
 * Defines comparison relations as integer codes 0 to 6; getRelation returns the code, and Relation
 * uses it to index its text table.
 */
package de.ralvilor.shared.expression;

import java.io.Serializable;

public interface IRelation extends IStringAble, Serializable {
	public final static int EQS = 0;
	public final static int GTS = 1;
	public final static int LTS = 2;
	public final static int NEQS = 3;
	public final static int LIKES = 4;
	public final static int GES = 5;
	public final static int LES = 6;

	public int getRelation();

}
