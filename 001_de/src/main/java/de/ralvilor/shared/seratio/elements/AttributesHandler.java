package de.ralvilor.shared.seratio.elements;

import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Parses and renders a comma separated list of key=value attributes. A leading "DELETED:" marks
 * the entry as not valid and is kept out of the attribute map.
 */
public class AttributesHandler
{
	private boolean isValid;
	private HashMap supplementalAttributes;

	public AttributesHandler()
	{
		this.isValid = true;
		this.supplementalAttributes = null;

		supplementalAttributes = new HashMap();
	}

	/**
	 * A null string gives a valid handler with an empty attribute map.
	 */
	public AttributesHandler(String attrs)
	{
		this.isValid = true;
		this.supplementalAttributes = null;

		parse(attrs);
	}

	private void clearAttributeFields()
	{
		this.isValid = true;
		this.supplementalAttributes = new HashMap();
	}

	private void parse(String attributes)
	{
		// Resets to valid with a new empty map first, so even a null input leaves a usable map
		// behind.
		clearAttributeFields();

		if (attributes == null)
		{
			return;
		}

		String checkString = attributes;

		if (checkString.startsWith("DELETED:"))
		{
			setAttributeField("DELETED", null);

			// Skips the 8 characters of "DELETED:", so "DELETED:A=1" goes on to parse "A=1".
			checkString = checkString.substring(8);
		}

		// Empty tokens are skipped, so ",,A=1," yields one entry. A value can never contain a
		// comma.
		StringTokenizer tk = new StringTokenizer(checkString, ",");

		while (tk.hasMoreTokens())
		{
			String token = tk.nextToken();

			// Splits at the first '=', so "A=b=c" stores key "A" with value "b=c". Tokens without
			// '=' are dropped, and a repeated key keeps the last value.
			int idx = token.indexOf("=");

			if (idx != -1)
			{
				String key = token.substring(0, idx);
				String value = token.substring(idx + 1);

				setAttributeField(key, value);
			}
		}
	}

	private boolean setAttributeField(String key, String value)
	{
		boolean used = false;

		// A DELETED key in any letter case only clears the valid flag and is never put into the
		// map.
		if (key.equalsIgnoreCase("DELETED"))
		{
			this.isValid = false;
		}

		else
		{
			if (value == null)
			{
				value = "";
			}

			this.supplementalAttributes.put(key, value);
		}

		return used;
	}

	/**
	 * Returns the valid attribute value.
	 *
	 * @return Returns the valid attribute value.
	 */
	public boolean isValid()
	{
		return this.isValid;
	}

	/**
	 * Sets the valid attribute value.
	 *
	 * @param b Sets the valid attribute value.
	 */
	public void setIsValid(boolean b)
	{
		this.isValid = b;
	}

	/**
	 * Add a supplemental attribute. If an attribute with the same key already exists in the
	 * list of supplemental attributes, then it will be overwritten.
	 * @param key    The key of the new extended attribute. The key is case sensitive.
	 * @param value  The value for the new supplemental attribute.
	 * @return       Returns the value of the attribute with that name that
	 *               was overwritten or {@code null}, if no attribute with this key was defined.
	 * @see #getSupplementalAttribute(String)
	 */
	public String addSupplementalAttribute(String key, String value)
	{
		return (String) this.supplementalAttributes.put(key, value);
	}

	/**
	 * Returns the supplemental attribute value for the given key.
	 * @param key   The key of the supplemental attribute that is searched for.
	 * @return      Returns the value for key {@code key} or {@code null}, if
	 *              no such supplemental attribute was defined.
	 * @see #addSupplementalAttribute(String, String)
	 */
	public String getSupplementalAttribute(String key)
	{
		return (String) this.supplementalAttributes.get(key);
	}

	/**
	 * Returns a comma separated string of all supplemental attributes,
	 * prefixed with "DELETED:" if the entry is not valid.
	 *
	 * @return Returns a comma separated string of all supplemental
	 *         attributes or an empty string, if no such attribute is defined.
	 */
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();

		boolean useComma = false;

		if (!this.isValid)
		{
			buffer.append("DELETED:");
		}

		// HashMap order is unspecified, so keys may come out in a different order than they were
		// parsed.
		Iterator it = this.supplementalAttributes.keySet().iterator();

		while (it.hasNext())
		{
			if (useComma)
			{
				buffer.append(",");
			}

			else
			{
				useComma = true;
			}

			String key = (String) it.next();

			buffer.append(key);
			buffer.append("=");
			buffer.append(this.supplementalAttributes.get(key));
		}

		return buffer.toString();
	}

}
