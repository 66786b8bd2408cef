package de.ralvilor.bluelineimpl.valueParser;

import com.sytavia.blueline.IQueryExpression;

import de.ralvilor.bluelineimpl.BLExpression;
import de.ralvilor.bluelineimpl.BLRegularExpression;
import de.ralvilor.bluelineimpl.BLSingleOpExpression;
import de.ralvilor.shared.expression.IAttribute;
import de.ralvilor.shared.expression.IExpression;
import de.ralvilor.shared.expression.IntValue;
import de.ralvilor.shared.expression.Operation;
import de.ralvilor.shared.expression.Relation;
import de.ralvilor.shared.expression.StringAttribute;
import de.ralvilor.shared.expression.StringValue;

import java.io.IOException;
import java.io.Reader;
import java.text.ParseException;

/**
 * Parses the value a user typed for one descriptor into a query expression.<BR>
 * The text is "&lt;attribute&gt;=&lt;value&gt;" for a search on the descriptor or
 * "&lt;attribute&gt;f=&lt;value&gt;" for a fulltext search, e.g. "0200:1000=&gt;=100" or
 * "*f=Meier AND Schulz". The value uses the words of the rendered expressions:
 * <pre>
 * value    := or
 * or       := and { "OR" and }
 * and      := not { "AND" not }
 * not      := "NOT" not | "(" or ")" | term
 * term     := relation literal | literal [ "-&gt;" literal ]
 * relation := "=" | "&gt;" | "&lt;" | "&gt;=" | "&lt;=" | "LIKE" | "NOT LIKE"
 * literal  := 'text' (a quote inside doubled) | a word without blanks and brackets
 * </pre>
 * A term with a relation gives "( attribute relation 'literal' )"; a range a-&gt;b gives
 * "( ( attribute &gt; 'a' ) AND ( attribute &lt; 'b' ) )"; a literal alone gives
 * "( attribute LIKE 'literal' )". In a fulltext search only literals are allowed, and each gives
 * "(  CONTAINS(attribute,'literal') &gt; 0 )". The fulltext caller passes the value with every
 * quote doubled; the doubling is undone before parsing.<BR>
 * A value with no relation, range, AND, OR or NOT is no expression: parse throws a
 * ParseException, and the caller builds its own comparison for the plain value.
 */
public class parser {

	private String text;

	private int pos;

	private IAttribute attribute;

	private boolean fullText;

	private boolean operatorFound;

	private parser(String text) {
		this.text = text;
		this.pos = 0;
		this.fullText = false;
		this.operatorFound = false;
	}

	/**
	 * Reads the whole text from in and parses it.
	 * 
	 * @throws ParseException if the text is no expression
	 */
	public static IQueryExpression parse(Reader in) throws IOException, ParseException {
		StringBuffer buffer = new StringBuffer();
		char[] chars = new char[256];
		int len;
		while ((len = in.read(chars)) != -1)
			buffer.append(chars, 0, len);
		return new parser(buffer.toString()).parseQuery();
	}

	/**
	 * The attribute is everything before the first "="; a trailing "f" marks the fulltext search.
	 */
	private IQueryExpression parseQuery() throws ParseException {
		int eqPos = text.indexOf('=');
		if (eqPos < 0)
			throw new ParseException("'=' expected", text.length());
		String name = text.substring(0, eqPos).trim();
		if (name.endsWith("f")) {
			fullText = true;
			name = name.substring(0, name.length() - 1);
			text = text.substring(0, eqPos + 1) + text.substring(eqPos + 1).replace("''", "'");
		}
		if (name.length() == 0)
			throw new ParseException("Attribute expected", 0);
		attribute = new StringAttribute(name);

		pos = eqPos + 1;
		IQueryExpression result = parseOr();
		skipBlanks();
		if (pos < text.length())
			throw new ParseException("Unexpected text: " + text.substring(pos), pos);
		if (!operatorFound)
			throw new ParseException("No operator in value", eqPos + 1);
		return result;
	}

	private IQueryExpression parseOr() throws ParseException {
		IQueryExpression result = parseAnd();
		while (isKeyword("OR")) {
			pos += 2;
			operatorFound = true;
			result = new BLExpression((IExpression) result, (IExpression) parseAnd(), Operation.OR);
		}
		return result;
	}

	private IQueryExpression parseAnd() throws ParseException {
		IQueryExpression result = parseNot();
		while (isKeyword("AND")) {
			pos += 3;
			operatorFound = true;
			result = new BLExpression((IExpression) result, (IExpression) parseNot(), Operation.AND);
		}
		return result;
	}

	private IQueryExpression parseNot() throws ParseException {
		if (isKeyword("NOT") && !isNotLike()) {
			pos += 3;
			operatorFound = true;
			return new BLSingleOpExpression((IExpression) parseNot(), Operation.NOT);
		}
		skipBlanks();
		if (pos < text.length() && text.charAt(pos) == '(') {
			pos++;
			IQueryExpression result = parseOr();
			skipBlanks();
			if (pos >= text.length() || text.charAt(pos) != ')')
				throw new ParseException("')' expected", pos);
			pos++;
			return result;
		}
		return parseTerm();
	}

	private IQueryExpression parseTerm() throws ParseException {
		String relation = parseRelation();
		if (relation != null) {
			if (fullText)
				throw new ParseException("No relation allowed in fulltext", pos);
			operatorFound = true;
			return new BLRegularExpression(attribute, new StringValue(parseLiteral()), relation);
		}

		String literal = parseLiteral();
		skipBlanks();
		if (text.startsWith("->", pos)) {
			if (fullText)
				throw new ParseException("No range allowed in fulltext", pos);
			pos += 2;
			operatorFound = true;
			String to = parseLiteral();
			return new BLExpression(
					new BLRegularExpression(attribute, new StringValue(literal), Relation.GT.getContentAsString()),
					new BLRegularExpression(attribute, new StringValue(to), Relation.LT.getContentAsString()),
					Operation.AND);
		}

		if (fullText)
			return new BLRegularExpression(
					new StringAttribute(" CONTAINS(" + attribute.getContentAsString() + ","
							+ new StringValue(literal).getContentAsString() + ")"),
					new IntValue(0), Relation.GT.getContentAsString());
		return new BLRegularExpression(attribute, new StringValue(literal), Relation.LIKE.getContentAsString());
	}

	/**
	 * @return the relation at the current position, or null if there is none
	 */
	private String parseRelation() {
		skipBlanks();
		if (isNotLike()) {
			pos += 3;
			skipBlanks();
			pos += 4;
			return Relation.NEQ.getContentAsString();
		}
		if (isKeyword("LIKE")) {
			pos += 4;
			return Relation.LIKE.getContentAsString();
		}
		String[] relations = { ">=", "<=", ">", "<", "=" };
		for (int i = 0; i < relations.length; i++) {
			if (text.startsWith(relations[i], pos)) {
				pos += relations[i].length();
				return relations[i];
			}
		}
		return null;
	}

	/**
	 * A quoted literal ends at the single closing quote; a word ends at a blank, a bracket or "->"
	 * (a quote inside a word is part of it).
	 */
	private String parseLiteral() throws ParseException {
		skipBlanks();
		StringBuffer buffer = new StringBuffer();
		if (pos < text.length() && text.charAt(pos) == '\'') {
			pos++;
			while (true) {
				if (pos >= text.length())
					throw new ParseException("Closing quote expected", pos);
				char c = text.charAt(pos++);
				if (c == '\'') {
					if (pos < text.length() && text.charAt(pos) == '\'')
						pos++;
					else
						return buffer.toString();
				}
				buffer.append(c);
			}
		}
		while (pos < text.length()) {
			char c = text.charAt(pos);
			if (Character.isWhitespace(c) || c == '(' || c == ')' || text.startsWith("->", pos))
				break;
			buffer.append(c);
			pos++;
		}
		if (buffer.length() == 0)
			throw new ParseException("Value expected", pos);
		return buffer.toString();
	}

	/**
	 * True if the keyword stands at the current position as a word of its own.
	 */
	private boolean isKeyword(String keyword) {
		skipBlanks();
		if (!text.startsWith(keyword, pos))
			return false;
		int end = pos + keyword.length();
		return end >= text.length() || Character.isWhitespace(text.charAt(end))
				|| text.charAt(end) == '(' || text.charAt(end) == '\'';
	}

	/**
	 * True if "NOT LIKE" stands at the current position.
	 */
	private boolean isNotLike() {
		if (!isKeyword("NOT"))
			return false;
		int start = pos;
		pos += 3;
		boolean like = isKeyword("LIKE");
		pos = start;
		return like;
	}

	private void skipBlanks() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
			pos++;
	}
}
