/*
 * Wraps a non-internal descriptor as a value descriptor for an associative or phrase full-text
 * search. It holds the search text, relevance, depth, plus and minus words and a score index.
 * getExpression assembles these into one expression string and passes it to RALVILORClassFactory.
 * Every setValues and addValue overload only replaces the search text. Name, length, format, id
 * and other metadata come from the wrapped descriptor.
 */
package de.ralvilor.bluelineimpl;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.IAssaQueryValueDescriptor;
import com.sytavia.blueline.IBinaryValue;
import com.sytavia.blueline.IBooleanValue;
import com.sytavia.blueline.IByteValue;
import com.sytavia.blueline.ICharacterValue;
import com.sytavia.blueline.IDateValue;
import com.sytavia.blueline.IDescriptor;
import com.sytavia.blueline.IDescriptorFormat;
import com.sytavia.blueline.IDoubleValue;
import com.sytavia.blueline.IFloatValue;
import com.sytavia.blueline.IFormatString;
import com.sytavia.blueline.IIntegerValue;
import com.sytavia.blueline.ILongValue;
import com.sytavia.blueline.IQueryExpression;
import com.sytavia.blueline.IQueryValueDescriptor;
import com.sytavia.blueline.IShortValue;
import com.sytavia.blueline.IStringValue;
import com.sytavia.blueline.ISystem;
import com.sytavia.blueline.IValue;

import de.ralvilor.shared.util.Tools;

public class AssaQueryValueDescriptor implements IAssaQueryValueDescriptor,
		IQueryValueDescriptor {

	private IDescriptor desc;

	/**
	 * True selects "Asso(" in getExpression, false selects "Phrase(".
	 */
	private boolean searchTypeAsso = true;

	private String searchText = "";

	/**
	 * Stored as a fraction from 0.0 to 1.0, while setRelevance takes a percentage.
	 */
	private double relevance;

	private int depth;

	private String[] plusWords;

	private String[] minusWords;

	/**
	 * A value of -1 or 0 keeps the score index out of the expression.
	 */
	private int scoreIDX = -1;

	/**
	 * Internal descriptors are rejected with a RuntimeException, and a null desc fails with a
	 * NullPointerException at the isInternal call. Relevance starts at 0.6 and depth at 100 unless
	 * the setters change them.
	 */
	public AssaQueryValueDescriptor(IDescriptor desc) {
		if (desc.isInternal())
			throw new RuntimeException(
					"Value descriptor can't be created from internal descriptor");
		this.desc = desc;
		relevance = 0.6;
		depth = 100;
	}

	public boolean isSearchTypeAsso() {
		return searchTypeAsso;
	}

	public String getSearchText() {
		return searchText;
	}

	public double getRelevance() {
		return relevance;
	}

	public int getDepth() {
		return depth;
	}

	public String[] getPlusWords() {
		return plusWords;
	}

	public String[] getMinusWords() {
		return minusWords;
	}

	public void setSearchType(boolean asso) {
		this.searchTypeAsso = asso;
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}

	public int getScoreIDX() {
		return scoreIDX;
	}

	public void setScoreIDX(int scoreIDX) {
		this.scoreIDX = scoreIDX;
	}

	/**
	 * Clamps a percentage to 0..100 and divides by 100. For example, 75 gives 0.75, 150 gives 1.0
	 * and -5 gives 0.0.
	 */
	public void setRelevance(int relevance) {
		if (relevance > 100)
			this.relevance = 1.0;
		else if (relevance < 0)
			this.relevance = 0.0;
		else
			this.relevance = ((double) relevance) / 100.0;
	}

	/**
	 * Clamps the search interval to 1..65535. For example, 0 becomes 1, 70000 becomes 65535 and
	 * 500 stays 500.
	 */
	public void setDepth(int depth) {
		if (depth > 65535)
			this.depth = 65535;
		else if (depth < 1)
			this.depth = 1;
		else
			this.depth = depth;
	}

	public void setPlusWords(String[] plusWords) {
		this.plusWords = plusWords;
	}

	public void setMinusWords(String[] minusWords) {
		this.minusWords = minusWords;
	}

	public IDescriptor getDescriptor() {
		return desc;
	}

	public String getName() {
		return desc.getName();
	}

	public int getLength() {
		return desc.getLength();
	}

	public IFormatString getFormat() {
		return desc.getFormat();
	}

	public IDescriptorFormat getDescriptorFormat() {
		return desc.getDescriptorFormat();
	}

	public String getId() {
		return desc.getId();
	}

	public ISystem getSystem() {
		return desc.getSystem();
	}

	public int getType() {
		return desc.getType();
	}

	public boolean isIndex() {
		return true;
	}

	public String getSecurityObjectClassName() {
		return desc.getSecurityObjectClassName();
	}

	public String getSecurityObjectID() {
		return desc.getSecurityObjectID();
	}

	/**
	 * The relation is fixed at 1, and setRelation below discards its argument.
	 */
	public int getRelation() {
		return 1;
	}

	public void setRelation(int relation) {
	}

	/** Verdoppelt einfache Hochkommas, damit ein Wort sicher in Hochkommas steht. */
	private static String quote(String word) {
		// Doubling each quote keeps a word such as it's as the single literal 'it''s' inside the
		// expression.
		return word == null ? null : Tools.replaceString(word, "'", "''");
	}

	/**
	 * Fields are written in a fixed order: search type, descriptor id, quoted text, relevance,
	 * depth, plus words, minus words and then the optional score index. For example, an
	 * associative search on id X with text it's, the default 0.6 and 100, plus words {"a"}, no
	 * minus words and score index -1 yields Asso(0200:X,'it''s',0.6,100,('a'),NULL).
	 */
	public IQueryExpression getExpression() throws BlueLineException {

		RALVILORClassFactory factory = new RALVILORClassFactory();

		StringBuffer buffer = new StringBuffer();

		// Suchart
		if (isSearchTypeAsso())
			buffer.append("Asso(");
		else
			buffer.append("Phrase(");

		buffer.append("0200:" + getId());

		// suchtext
		buffer.append(",").append("'").append(
				Tools.replaceString(getSearchText(), "'", "''")).append("'");

		// relevanz
		// Relevanz gibt double an, also 0.6 = 60%
		buffer.append(",").append(Double.toString(relevance));

		// suchintervall
		buffer.append(",").append(Integer.toString(getDepth()));

		// plus words
		String[] plusWords = getPlusWords();
		// A null or empty array is written as the literal NULL. Otherwise the words appear as a
		// parenthesised, comma-separated list, each in single quotes.
		if (plusWords == null || plusWords.length == 0)
			buffer.append(",").append("NULL");
		else {
			buffer.append(",(");
			buffer.append("'").append(quote(plusWords[0])).append("'");
			for (int i = 1; i < plusWords.length; i++) {
				buffer.append(",'").append(quote(plusWords[i])).append("'");
			}

			buffer.append(")");
		}

		// minus words
		String[] minusWords = getMinusWords();
		if (minusWords == null || minusWords.length == 0)
			buffer.append(",").append("NULL");
		else {
			buffer.append(",(");
			buffer.append("'").append(quote(minusWords[0])).append("'");
			for (int i = 1; i < minusWords.length; i++) {
				buffer.append(",'").append(quote(minusWords[i])).append("'");
			}

			buffer.append(")");
		}
		// The index is appended only when it is greater than 0. For example, 3 adds ",3" before
		// the closing parenthesis.
		if (scoreIDX > 0) {
			buffer.append(",").append(Integer.toString(scoreIDX));
		}
		buffer.append(")");
		return factory.getExpressionInstance(buffer.toString());
	}

	/**
	 * No value list is kept. isValid returns false, and getValues and getStringValues return null,
	 * because only the search text is stored.
	 */
	public boolean isValid(IValue value) {
		return false;
	}

	public IValue[] getValues() {
		return null;
	}

	public String[] getStringValues() {
		return null;
	}

	/**
	 * Only the first element is used. A null array, an empty array or a null first element leaves
	 * the search text unchanged.
	 */
	public void setValues(IStringValue[] values) {
		if (values != null && values.length > 0 && values[0] != null)
			setSearchText(values[0].getStringRepresentation());
	}

	/**
	 * Replaces the search text instead of appending to it, so with repeated calls only the last
	 * value remains.
	 */
	public void addValue(IStringValue value) {
		if (value != null)
			setSearchText(value.getStringRepresentation());
	}

	public void setValues(String[] values) {
		if (values != null && values.length > 0 && values[0] != null)
			setSearchText(values[0]);
	}

	public void addValue(String value) {
		if (value != null)
			setSearchText(value);
	}

	public void setValues(IDateValue[] values) {
		if (values != null && values.length > 0 && values[0] != null)
			setSearchText(values[0].getStringRepresentation());
	}

	public void addValue(IDateValue value) {
		if (value != null)
			setSearchText(value.getStringRepresentation());
	}

	public void setValues(IIntegerValue[] values) {
		if (values != null && values.length > 0 && values[0] != null)
			setSearchText(values[0].getStringRepresentation());
	}

	public void addValue(IIntegerValue value) {
		if (value != null)
			setSearchText(value.getStringRepresentation());
	}

	public void setValues(ILongValue[] values) {
		if (values != null && values.length > 0 && values[0] != null)
			setSearchText(values[0].getStringRepresentation());
	}

	public void addValue(ILongValue value) {
		if (value != null)
			setSearchText(value.getStringRepresentation());
	}

	public void setValues(IDoubleValue[] values) {
		if (values != null && values.length > 0 && values[0] != null)
			setSearchText(values[0].getStringRepresentation());
	}

	public void addValue(IDoubleValue value) {
		if (value != null)
			setSearchText(value.getStringRepresentation());
	}

	public void setValues(IFloatValue[] values) {
		if (values != null && values.length > 0 && values[0] != null)
			setSearchText(values[0].getStringRepresentation());
	}

	public void addValue(IFloatValue value) {
		if (value != null)
			setSearchText(value.getStringRepresentation());
	}

	public void setValues(IBooleanValue[] values) {
		if (values != null && values.length > 0 && values[0] != null)
			setSearchText(values[0].getStringRepresentation());
	}

	public void addValue(IBooleanValue value) {
		if (value != null)
			setSearchText(value.getStringRepresentation());
	}

	public void setValues(IByteValue[] values) {
		if (values != null && values.length > 0 && values[0] != null)
			setSearchText(values[0].getStringRepresentation());
	}

	public void addValue(IByteValue value) {
		if (value != null)
			setSearchText(value.getStringRepresentation());
	}

	public void setValues(IBinaryValue[] values) {
		if (values != null && values.length > 0 && values[0] != null)
			setSearchText(values[0].getStringRepresentation());
	}

	public void addValue(IBinaryValue value) {
		if (value != null)
			setSearchText(value.getStringRepresentation());
	}

	public void setValues(IShortValue[] values) {
		if (values != null && values.length > 0 && values[0] != null)
			setSearchText(values[0].getStringRepresentation());
	}

	public void addValue(IShortValue value) {
		if (value != null)
			setSearchText(value.getStringRepresentation());
	}

	public void setValues(ICharacterValue[] values) {
		if (values != null && values.length > 0 && values[0] != null)
			setSearchText(values[0].getStringRepresentation());
	}

	public void addValue(ICharacterValue value) {
		if (value != null)
			setSearchText(value.getStringRepresentation());
	}

	public void setValues(IValue[] values) {
		if (values != null && values.length > 0 && values[0] != null)
			setSearchText(values[0].getStringRepresentation());
	}

	public boolean isFulltextReferenz() {
		return desc.isFulltextReferenz();
	}

	public boolean isFulltext() {
		return desc.isFulltext();
	}

	public int getDescriptorType() {
		return 10;
	}

	public boolean isInternal() {
		return false;
	}

	public String getStringOperator() {
		return "=";
	}

	/**
	 * Only "=" is accepted, ignoring surrounding whitespace, and null or any other operator
	 * throws. The accepted value is not stored, since getStringOperator returns "=".
	 */
	public void setStringOperator(String op) throws BlueLineException {
		if (op == null || !op.trim().equals("="))
			throw new BlueLineException("Invalid operator: " + op);
	}

}
