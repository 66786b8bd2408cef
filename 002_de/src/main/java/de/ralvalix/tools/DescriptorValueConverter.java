package de.ralvalix.tools;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.IDescriptor;
import com.sytavia.blueline.IDescriptorValueConverter;
import com.sytavia.blueline.ISession;
import com.sytavia.blueline.NotImplementedException;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

import org.apache.commons.logging.Log;

/**
 * Converts numeric descriptor values between display text and filing format. Unsigned values are
 * stored as digit strings, signed values as 'N' or 'P' followed by letter-coded digits, and
 * currency in hundredths.
 */
public class DescriptorValueConverter implements IDescriptorValueConverter {
  private static final String AND_VALUE_TYPE = " and value type ";
  private static final String CONVERSION_FOR_TYPE = "Conversion for type ";
  private static final String INVALID_VALUE_FOR_INTEGER_DESCRIPTOR = "Invalid value for integer descriptor: ";
  private static final String INVALID_VALUE_FOR_DOUBLE_DESCRIPTOR = "Invalid value for double descriptor: ";

  private static final Log LOG = BluelineUtils.getLog(DescriptorValueConverter.class);

  public static String removeLeadingZeros(final String value) {
    final StringBuilder strBuffer = new StringBuilder(value);

    int i = 0;
    // The loop stops one short of the end, so an all-zero value keeps a single '0'. "000" gives
    // "0", "007" gives "7", and "" stays "".
    for (i = 0; i < strBuffer.length() - 1 && strBuffer.charAt(i) == '0'; i++);

    strBuffer.replace(0, i, "");
    return strBuffer.toString();
  }

  private static int getNumberOfDigits(String item) {
    if (item == null) {
      return 0;
    }
    if (item.trim().length() == 0) {
      return 0;
    }
    // Counts every character after the leading zeros, not only digits. Example: "00012345" gives
    // 5. Null or blank input gives 0.
    int numberOfLeadingZeros = 0;
    for (int j = 0; j < item.length() && item.charAt(j) == '0'; j++) {
      ++numberOfLeadingZeros;
    }
    return item.length() - numberOfLeadingZeros;
  }

  public static String convertToCurrency(final Locale locale, String item, final boolean addGroupingCharacter) {
    String str = "";
    // Values with 15 or more significant characters bypass double and are formatted by hand. This
    // keeps long amounts away from double, whose 53-bit mantissa cannot hold every integer of 16
    // or more digits.
    if (getNumberOfDigits(item) < 15) {
      double val;

      // Convert string to double
      if ((item == null) || (item.trim().length() == 0))
        val = 0.0D;
      else {
        // Filing values are stored in hundredths, so "12345" is shown as 123.45. Null or blank
        // input is shown as zero.
        val = Double.parseDouble(item) / 100.0D;
      }

      final NumberFormat form = NumberFormat.getCurrencyInstance(locale);

      if ((form instanceof DecimalFormat)) {
        // Remove the currency symbol from the formatted value
        final DecimalFormatSymbols symbols = new DecimalFormatSymbols(locale);
        symbols.setCurrencySymbol("");
        if (addGroupingCharacter) {
          form.setGroupingUsed(true);
        }
        else {
          form.setGroupingUsed(false);
        }

        ((DecimalFormat) form).setDecimalFormatSymbols(symbols);
      }
      str = form.format(val);

      // Trim possible non-breaking space at start and end
      final String nbsp = "\u00A0";
      if (str.startsWith(nbsp)) {
        str = str.substring(1);
      }
      if (str.endsWith(nbsp)) {
        str = str.substring(0, str.length() - 1);
      }
      str = str.trim();
    }
    else {
      // 44 is ','. These defaults apply only when the locale's currency format is not a
      // DecimalFormat.
      char decimalSeparator = 44;
      char groupingSeparator = '.';
      final NumberFormat form = NumberFormat.getCurrencyInstance(locale);
      if ((form instanceof DecimalFormat)) {
        final DecimalFormatSymbols symbols = new DecimalFormatSymbols(locale);
        groupingSeparator = symbols.getGroupingSeparator();
        decimalSeparator = symbols.getDecimalSeparator();
      }

      item = removeLeadingZeros(item);
      str = "";
      // Walks the digits from the right. The decimal separator goes in front of the third digit
      // from the end, and a grouping separator goes before every third digit after that. Negative
      // j never matches, because Java's % keeps the sign. Example: "123456789012345678" with
      // German symbols gives "1.234.567.890.123.456,78".
      for (int i = item.length() - 1, j = 0; i >= 0; --i) {
        if (j == 2) {
          str = decimalSeparator + str;
        }
        else if ((addGroupingCharacter) && ((j - 2) % 3 == 0)) {
          str = groupingSeparator + str;
        }

        str = item.charAt(i) + str;
        ++j;
      }
    }
    return str;
  }

  /**
   * Reverses convertToSignedValues for both letter ranges, then drops the first character, which
   * is the 'N' or 'P' sign prefix. The prefix survives the replacements only because it is
   * uppercase; a lowercase 'p' would turn into 6. Example: "Njjih" becomes "N0012", which is
   * returned as "0012".
   */
  public String convertFromSignedValues(final String value) {
    String str = value.replace("a", "9");
    str = str.replace("b", "8");
    str = str.replace("c", "7");
    str = str.replace("d", "6");
    str = str.replace("e", "5");
    str = str.replace("f", "4");
    str = str.replace("g", "3");
    str = str.replace("h", "2");
    str = str.replace("i", "1");
    str = str.replace("j", "0");
    str = str.replace("k", "1");
    str = str.replace("l", "2");
    str = str.replace("m", "3");
    str = str.replace("n", "4");
    str = str.replace("o", "5");
    str = str.replace("p", "6");
    str = str.replace("q", "7");
    str = str.replace("r", "8");
    str = str.replace("s", "9");
    str = str.substring(1);

    return str;
  }

  /**
   * Encodes digits for signed filing format. Negative values map 1–9 to 'i' down to 'a', positive
   * values map 1–9 to 'k' up to 's', and 0 becomes 'j' for both signs. The order of the
   * replacements does not matter, because no replacement letter is itself a digit. Example: "120"
   * gives "klj" when positive and "ihj" when negative.
   */
  public String convertToSignedValues(final String value, final boolean lessZero) {
    String str = value;
    if (lessZero) {
      str = str.replace("9", "a");
      str = str.replace("8", "b");
      str = str.replace("7", "c");
      str = str.replace("6", "d");
      str = str.replace("5", "e");
      str = str.replace("4", "f");
      str = str.replace("3", "g");
      str = str.replace("2", "h");
      str = str.replace("1", "i");
    }
    else {
      str = str.replace("1", "k");
      str = str.replace("2", "l");
      str = str.replace("3", "m");
      str = str.replace("4", "n");
      str = str.replace("5", "o");
      str = str.replace("6", "p");
      str = str.replace("7", "q");
      str = str.replace("8", "r");
      str = str.replace("9", "s");
    }
    str = str.replace("0", "j");

    return str;
  }

  /**
   * Converts a value string in filing format to a string in display format
   * based on supplied descriptor type and value type
   * 
   * @param session
   *          current bluline session with the current locale
   * @param descriptorType
   *          descriptor type
   * @param valueType
   *          descriptor value type
   * @param filingFormat
   *          value to convert in filing format
   * @param addGroupingCharacter
   *          if true, a grouping character will be inserted
   */
  public String convertFilingFormatToDisplayString(final ISession session, final int descriptorType, final int valueType,
      final String filingFormat, final boolean addGroupingCharacter) {
    String rc = null;

    // Only descriptor type 10 (TYPE_STRING) holds numeric value types. Any other descriptor type
    // throws.
    if (10 == descriptorType) {
      switch (valueType) {
        case 5:
        case 7:
          rc = filingFormat;
          if (addGroupingCharacter && valueType == 5 /* Digit needs no grouping characters */) {
            rc = addGroupingCharacter(session, rc);
          }
          break;

        case 6:
        case 8:
          rc = removeLeadingZeros(filingFormat);
          if (addGroupingCharacter && valueType == 6) {
            rc = addGroupingCharacter(session, rc);
          }
          break;

        case 4:
          final Locale locale = getLocale(session);
          rc = convertToCurrency(locale, filingFormat, addGroupingCharacter);
          break;

        case 17:
        case 18:
          final String origItem = filingFormat;

          // Null or empty signed values are returned unchanged instead of being decoded.
          if (origItem == null || "".equals(origItem)) {
            rc = origItem;
            break;
          }
          final String convertedItem = convertFromSignedValues(origItem);

          rc = removeLeadingZeros(convertedItem);
          if (addGroupingCharacter && valueType == 17) {
            rc = addGroupingCharacter(session, rc);
          }

          // The sign is read from the stored value, because convertFromSignedValues has already
          // dropped the prefix. Example: "Njjih" is displayed as "-12".
          if (origItem.startsWith("N")) {
            rc = "-" + rc;
          }
          break;

        case 19:

          final String origItem2 = filingFormat;

          if (origItem2 == null || "".equals(origItem2)) {
            rc = origItem2;
            break;
          }
          final String convertedItem2 = convertFromSignedValues(origItem2);
          final Locale locale2 = getLocale(session);
          rc = convertToCurrency(locale2, convertedItem2, addGroupingCharacter);

          if (origItem2.startsWith("N")) {
            rc = "-" + rc;
          }
          break;

        default:
          throw new NotImplementedException(CONVERSION_FOR_TYPE + getDescriptorTypeString(descriptorType)
              + AND_VALUE_TYPE + getValueTypeString(valueType));
      }
    }
    else {
      throw new NotImplementedException(CONVERSION_FOR_TYPE + getDescriptorTypeString(descriptorType));
    }

    return rc;
  }

  /**
   * Returns the grouping character based on the current locale
   * 
   * @param locale
   *          the current locale
   * @return the grouping character or '.' if locale can not be identified
   */
  public static char getGroupingCharacter(Locale locale) {
    char groupingCharacter = '.';
    try {
      // If the locale's NumberFormat is not a DecimalFormat, the cast fails and '.' is returned.
      DecimalFormat df = (DecimalFormat) NumberFormat.getInstance(locale);
      groupingCharacter = df.getDecimalFormatSymbols().getGroupingSeparator();
    }
    catch (Exception e1) {
      LOG.info("getGroupingCharacterFailed: " + e1);
    }
    return groupingCharacter;
  }

  /**
   * Add the grouping character to an integer string
   * 
   * @param input
   *          the input integer
   * @return String with grouping character
   */
  public static String addGroupingCharacter(ISession session, String input) {
    String rc = input;

    Locale locale = getLocale(session);
    NumberFormat nf = NumberFormat.getInstance(locale);

    try {
      // Values that Long.parseLong rejects, such as those with wildcards or too many digits to fit
      // in a long, are grouped by hand every three characters from the right. Example: a 20-digit
      // "12345678901234567890" gives "12.345.678.901.234.567.890" when grouping with '.'.
      long digitalNumber = Long.parseLong(rc);
      String myString = nf.format(digitalNumber);
      rc = myString;
    }
    catch (NumberFormatException e) {
      String result = "";

      char groupingCharacter = getGroupingCharacter(getLocale(session));
      int j = 0;
      for (int i = rc.length() - 1; i >= 0; i--) {
        if (j > 0 && j % 3 == 0) {
          result = groupingCharacter + result;
        }
        result = rc.charAt(i) + result;
        ++j;
      }
      rc = result;
    }

    return rc;
  }

  /**
   * Converts a value string in filing format to a string in display format
   * based on descriptor type and value type of the descriptor
   * 
   * @param session
   *          current bluline session with the current locale
   * @param descriptor
   *          descriptor with type and value type
   * @param filingFormat
   *          value to convert in filing format
   * @param addGroupingCharacter
   *          if true, a grouping character will be inserted
   */
  public String convertFilingFormatToDisplayString(final ISession session, final IDescriptor descriptor,
      final String filingFormat, final boolean addGroupingCharacter) {
    return convertFilingFormatToDisplayString(session, descriptor.getDescriptorType(), descriptor.getType(), filingFormat,
        addGroupingCharacter);
  }

  public static boolean isAllowedCharacterForDigit(final char c, final boolean allowWildcard, final char groupingCharacter) {
    if (Character.isDigit(c)) {
      return true;
    }

    if (allowWildcard && (c == '?' || c == '*')) {
      return true;
    }

    // '.' and ',' are accepted whatever the locale, because testIfStringIsInteger and
    // testIfStringIsDouble decide from their positions which role each plays.
    if (c == '.' || c == ',') {
      return true;
    }
    else if (c == groupingCharacter) {
      return true;
    }
    // Special case: locales with a non-breaking space ('\u00A0') as grouping character also accept a regular space (' ')
    else if ((c == ' ' || c == '\u00A0') && (groupingCharacter == ' ' || groupingCharacter == '\u00A0')) {
      return true;
    }
    else {
      return false;
    }
  }

  public String testIfStringIsInteger(final String value, final boolean allowWildcard, final Locale locale) {

    if (value == null) {
      throw new BlueLineException(INVALID_VALUE_FOR_INTEGER_DESCRIPTOR + value);
    }

    String str = value.trim();
    if (str.length() == 0) {
      throw new BlueLineException(INVALID_VALUE_FOR_INTEGER_DESCRIPTOR + value);
    }
    int start = 0;
    if (str.charAt(start) == '+' || str.charAt(start) == '-') {
      start = 1;
    }

    if (str.length() == start) {
      throw new BlueLineException(INVALID_VALUE_FOR_INTEGER_DESCRIPTOR + value);
    }

    int posComma = -1;
    int posDot = -1;

    final char groupingCharacter = getGroupingCharacter(locale);

    for (int i = start; i < str.length(); ++i) {
      final char c = str.charAt(i);

      if (!isAllowedCharacterForDigit(c, allowWildcard, groupingCharacter)) {
        throw new BlueLineException(INVALID_VALUE_FOR_INTEGER_DESCRIPTOR + value);
      }

      if (c == '.') {
        posDot = i;
      }
      if (c == ',') {
        posComma = i;
      }
    }

    // . and , cannot both be present
    if (posComma > -1 && posDot > -1) {
      throw new BlueLineException(INVALID_VALUE_FOR_INTEGER_DESCRIPTOR + value);
    }

    // In integers '.' and ',' can only be grouping characters. Counting from the right, every
    // fourth character must be the separator and every other one a digit or wildcard. "1.234.567"
    // gives "1234567", while "12.34" is rejected.
    if (posDot > -1) {
      // . is present
      int j = 1;
      for (int i = str.length() - 1; i >= start; --i, ++j) {
        if (j % 4 != 0) {
          // Check on digit or wildcard on all positions except 4, 8, 12, 16, ... from
          // the back
          if (!isDigitOrWildcard(str.charAt(i))) {
            throw new BlueLineException(INVALID_VALUE_FOR_INTEGER_DESCRIPTOR + value);
          }
        }
        else {
          // since we are not in the first group . must be the next character
          if (str.charAt(i) != '.') {
            throw new BlueLineException(INVALID_VALUE_FOR_INTEGER_DESCRIPTOR + value);
          }
        }
      }

      str = str.replaceAll("\\.", "");
    }
    else if (posComma > -1) {
      // , is present
      int j = 1;
      for (int i = str.length() - 1; i >= start; --i, ++j) {
        if (j % 4 != 0) {
          // Check on digit or wildcard on all positions except 4, 8, 12, 16, ... from
          // the back
          if (!isDigitOrWildcard(str.charAt(i))) {
            throw new BlueLineException(INVALID_VALUE_FOR_INTEGER_DESCRIPTOR + value);
          }
        }
        else {
          // since we are not in the first group , must be the next character
          if (str.charAt(i) != ',') {
            throw new BlueLineException(INVALID_VALUE_FOR_INTEGER_DESCRIPTOR + value);
          }
        }
      }
      str = str.replace(",", "");
    }
    // Removes a locale grouping character other than ',' or '.'. When that character is a
    // non-breaking space, plain spaces are removed too, matching what isAllowedCharacterForDigit
    // accepts. The result is digits with an optional leading '-'; a '+' is dropped.
    if (!(groupingCharacter == ',') && !(groupingCharacter == '.')) {
      str = str.replaceAll(Character.toString(groupingCharacter), "");
    }
    if (groupingCharacter == '\u00A0') {
      str = str.replace(" ", "");
    }

    if (str.charAt(0) == '+') {
      str = str.substring(1);
    }
    return str;

  }

  /**
   * 
   * @param value
   * @return YES if value is a digit File+ supports * and ? as wildcard
   */
  public static boolean isDigitOrWildcard(final char value) {
    return (Character.isDigit(value) || value == '?' || value == '*') ? true : false;
  }

  /**
   * This method evaluates value and verifies that input is a valid double. The
   * return value is an unambiguous double String with . as decimal separator.
   * This means that 1.234.567,99 will be converted to 1234567.99.
   * 
   * The following possibilities are checked (valid and invalid combinations)
   * 
   * 1,234,567.99 valid 1.234.567,99 valid 123456,99 valid 1,234,567,99
   * invalid
   * 
   * If the value is invalid an exception is thrown
   * 
   * @param value
   *          the double String to check
   * @param allowWildcard
   *          allow wild cards which are ? and *
   * @param locale
   *          locale used to determine the grouping character
   * @return unambiguous string representing a double for locale
   */
  public String testIfStringIsDouble(final String value, final boolean allowWildcard, final Locale locale) {

    if (value == null) {
      throw new BlueLineException(INVALID_VALUE_FOR_DOUBLE_DESCRIPTOR + value);
    }

    String str = value.trim();
    if (str.length() == 0) {
      throw new BlueLineException(INVALID_VALUE_FOR_DOUBLE_DESCRIPTOR + value);
    }
    int start = 0;
    if (str.charAt(start) == '+' || str.charAt(start) == '-') {
      start = 1;
    }

    if (str.length() == start) {
      throw new BlueLineException(INVALID_VALUE_FOR_DOUBLE_DESCRIPTOR + value);
    }

    int posComma = -1;
    int posDot = -1;
    boolean multipleDot = false;
    boolean multipleComma = false;
    final char groupingCharacter = getGroupingCharacter(locale);

    for (int i = start; i < str.length(); i++) {
      final char c = str.charAt(i);

      if (!isAllowedCharacterForDigit(c, allowWildcard, groupingCharacter)) {
        throw new BlueLineException(INVALID_VALUE_FOR_DOUBLE_DESCRIPTOR + value);
      }

      if (c == '.') {
        if (posDot > -1) {
          multipleDot = true;
        }
        posDot = i;
      }
      if (c == ',') {
        if (posComma > -1) {
          multipleComma = true;
        }
        posComma = i;
      }
    }

    // When both separators occur, the later one is the decimal separator. Only the earlier one may
    // repeat, and the integer part must have it at every fourth position counting left from the
    // decimal separator. Example: "1.234.567,99" gives "1234567.99", while "1,234,567,99" is
    // rejected.
    if (posComma > -1 && posDot > -1) {
      if (multipleComma && multipleDot) {
        throw new BlueLineException(INVALID_VALUE_FOR_DOUBLE_DESCRIPTOR + value);
      }

      // the repeated separator must be the grouping character in front of the decimal separator
      if (multipleComma && posComma > posDot) {
        throw new BlueLineException(INVALID_VALUE_FOR_DOUBLE_DESCRIPTOR + value);
      }
      if (multipleDot && posDot > posComma) {
        throw new BlueLineException(INVALID_VALUE_FOR_DOUBLE_DESCRIPTOR + value);
      }

      if (posComma > posDot) {
        // 1.234.567,99
        int j = 1;
        for (int i = posComma - 1; i >= start; --i, ++j) {
          if (j % 4 != 0) {
            // Check on digit or wildcard on all positions except 4, 8, 12, 16, ... from
            // the back
            if (!isDigitOrWildcard(str.charAt(i))) {
              throw new BlueLineException(INVALID_VALUE_FOR_DOUBLE_DESCRIPTOR + value);
            }
          }
          else {
            // since we are not in the first group . must be the next character
            if (str.charAt(i) != '.') {
              throw new BlueLineException(INVALID_VALUE_FOR_DOUBLE_DESCRIPTOR + value);
            }
          }
        }

        str = str.replaceAll("\\.", "");
        str = str.replace(",", ".");
      }
      else {
        // 1,234,567.99
        int j = 1;
        for (int i = posDot - 1; i >= start; --i, ++j) {
          if (j % 4 != 0) {
            // Check on digit or wildcard on all positions except 4, 8, 12, 16, ... from
            // the back
            if (!isDigitOrWildcard(str.charAt(i))) {
              throw new BlueLineException(INVALID_VALUE_FOR_DOUBLE_DESCRIPTOR + value);
            }
          }
          else {
            // since we are not in the first group , must be the next character
            if (str.charAt(i) != ',') {
              throw new BlueLineException(INVALID_VALUE_FOR_DOUBLE_DESCRIPTOR + value);
            }
          }
        }

        str = str.replace(",", "");
      }
    }
    else if (posDot > -1) {
      // only . is present
      if (multipleDot) {
        // 1.234.567 more than one . so . is the grouping character
        int j = 1;
        for (int i = str.length() - 1; i >= start; --i, ++j) {
          if (j % 4 != 0) {
            // Check on digit or wildcard on all positions except 4, 8, 12, 16, ... from
            // the back
            if (!isDigitOrWildcard(str.charAt(i))) {
              throw new BlueLineException(INVALID_VALUE_FOR_DOUBLE_DESCRIPTOR + value);
            }
          }
          else {
            // since we are not in the first group . must be the next character
            if (str.charAt(i) != '.') {
              throw new BlueLineException(INVALID_VALUE_FOR_DOUBLE_DESCRIPTOR + value);
            }
          }
        }

        str = str.replaceAll("\\.", "");

      }
    }
    else if (posComma > -1) {
      // only , is present
      if (multipleComma) {
        // 1,234,567 more than one , so , is the grouping character
        int j = 1;
        for (int i = str.length() - 1; i >= start; --i, ++j) {
          if (j % 4 != 0) {
            // Check on digit or wildcard on all positions except 4, 8, 12, 16, ... from
            // the back
            if (!isDigitOrWildcard(str.charAt(i))) {
              throw new BlueLineException(INVALID_VALUE_FOR_DOUBLE_DESCRIPTOR + value);
            }
          }
          else {
            // since we are not in the first group , must be the next character
            if (str.charAt(i) != ',') {
              throw new BlueLineException(INVALID_VALUE_FOR_DOUBLE_DESCRIPTOR + value);
            }
          }
        }

        str = str.replace(",", "");
      }
      else {
        // valid , as decimal separator
        str = str.replace(",", ".");
      }
    }

    if (!(groupingCharacter == ',') && !(groupingCharacter == '.')) {
      str = str.replaceAll(Character.toString(groupingCharacter), "");
    }
    if (groupingCharacter == '\u00A0') {
      str = str.replace(" ", "");
    }

    if (str.charAt(0) == '+') {
      str = str.substring(1);
    }

    return str;
  }

  public String convertValueToFilingFormat(final ISession session, final IDescriptor descriptor, final String value,
      final boolean allowWildcard) {
    return convertValueToFilingFormat(session, descriptor.getDescriptorType(), descriptor.getType(), descriptor.getLength(),
        value, allowWildcard);
  }

  @Override
  public String convertValueToFilingFormat(final ISession session, final IDescriptor descriptor, final String value) {
    return convertValueToFilingFormat(session, descriptor, value, false);
  }

  public String convertValueToFilingFormat(final ISession session, final int descriptorType, final int valueType,
      final int length, final String value) {
    return convertValueToFilingFormat(session, descriptorType, valueType, length, value, false);
  }

  /**
   * Converts a value string in to filing format
   * 
   * @param session
   *          current bluline session with the current locale
   * @param descriptorType
   *          descriptor type
   * @param valueType
   *          descriptor value type
   * @param length
   *          length of the descriptor
   * @param value
   *          The value in display format
   * @param allowWildcard
   *          allow wild cards in string (* and ?)
   * @return return the value in filing format
   */
  public String convertValueToFilingFormat(final ISession session, final int descriptorType, final int valueType,
      final int length, final String value, final boolean allowWildcard) {
    if (10 == descriptorType) {
      switch (valueType) {

        case 5:
        case 6:
        case 7:
        case 8:
        case 17:
        case 18:
          // Test if the format is an integer
          String val = testIfStringIsInteger(value, allowWildcard, getLocale(session));
          val = val.trim();

          // The '-' is taken off here and passed as lessZero, because the signed representation
          // carries the sign in its prefix and letters.
          if (valueType == 17 || valueType == 18) { // signed integer
            boolean lessZero = false;
            if (val.startsWith("-")) {
              lessZero = true;
              val = val.substring(1);
            }
            val = convertToSignedRepresentation(val, length, lessZero, allowWildcard);
          }
          else {
            // Test if the number is above zero
            if (val.startsWith("-")) {
              throw new BlueLineException("Negative value " + val + " not allowed for descriptor type " + descriptorType
                  + AND_VALUE_TYPE + valueType);
            }

            // Only the leading-zero types 6 and 8 are padded. Types 5 and 7 are stored without
            // padding.
            if ((valueType == 6) || (valueType == 8)) {
              val = addLeadingZeros(val, length, allowWildcard);
            }
          }

          return val;

        case 4:
        case 19:
          // Test if the format is a double
          String val2 = testIfStringIsDouble(value, allowWildcard, getLocale(session));
          val2 = val2.trim();
          // Add decimal places
          // Add two decimal places where position can be found
          final int pos = val2.indexOf('.');
          if (pos == -1) {
            val2 += "00";
          }
          else {
            // Don't support more than 2 decimals
            if (val2.length() > pos + 3) {
              throw new BlueLineException("Contains too many decimal places");
            }

            if (val2.length() == pos + 1) {
              val2 += "00";
            }
            else if (val2.length() == pos + 2) {
              val2 += "0";
            }
          }
          // Remove the decimal point
          val2 = val2.replaceAll("\\.", "");

          if (valueType == 19) { // signed
            boolean lessZero = false;
            if (val2.startsWith("-")) {
              lessZero = true;
              val2 = val2.substring(1);
            }
            val2 = convertToSignedRepresentation(val2, length, lessZero, allowWildcard);
          }
          else {
            // Test if the number is above zero
            if (val2.startsWith("-")) {
              throw new BlueLineException("Negative value " + val2 + " not allowed for descriptor type " + descriptorType
                  + AND_VALUE_TYPE + valueType);
            }

            // Check that length is ok

            val2 = addLeadingZeros(val2, length, allowWildcard);
          }

          return val2;
        default:
          throw new NotImplementedException(CONVERSION_FOR_TYPE + getDescriptorTypeString(descriptorType)
              + AND_VALUE_TYPE + getValueTypeString(valueType));
      }
    }
    else {
      throw new NotImplementedException(CONVERSION_FOR_TYPE + getDescriptorTypeString(descriptorType));
    }
  }

  /**
   * The length counts the sign prefix, so value may have at most length - 1 characters. The gap is
   * filled with 'j', the encoded zero. Example: "12" with length 5, positive, gives "P" + "jj" +
   * "kl" = "Pjjkl". A wildcard value containing '*' is not padded.
   */
  public String convertToSignedRepresentation(final String value, final int length, final boolean lessZero,
      final boolean allowWildcard) {
    String rc = null;

    if (value.length() > length - 1) {
      throw new BlueLineException("Value " + value + " is too large for length " + length);
    }

    if (lessZero) {
      rc = "N";
    }
    else {
      rc = "P";
    }

    if (!allowWildcard || !value.contains("*")) {
      for (int i = 0; i < length - value.length() - 1; ++i) {
        rc += "j";
      }
    }
    rc += convertToSignedValues(value, lessZero);

    return rc;
  }

  /**
   * Pads with '0' to exactly length characters. Example: "42" with length 5 gives "00042". Values
   * longer than length throw. Wildcard values containing '*' are returned unpadded.
   */
  public String addLeadingZeros(final String value, final int length, final boolean allowWildcard) {
    String rc = "";

    if (value.length() > length) {
      throw new BlueLineException("Value " + value + " is too large for length " + length);
    }
    if (allowWildcard && value.contains("*")) {
      // For * values should not be added
      return value;
    }

    for (int i = 0; i < length - value.length(); ++i) {
      rc += "0";
    }
    rc += value;

    return rc;
  }

  @Override
  public String convertValueToFilingFormat(ISession session, IDescriptor descriptor, int value) {
    return convertValueToFilingFormat(session, descriptor.getDescriptorType(), descriptor.getType(), descriptor.getLength(),
        value);
  }

  /**
   * Converts a value to filing format based on supplied supplied descriptor
   * type and value type.
   */
  @Override
  public String convertValueToFilingFormat(final ISession session, final int descriptorType, final int valueType,
      final int length, final int value) {
    String rc = "";

    if (10 == descriptorType) {
      switch (valueType) {
        case 5:
        case 7:
          // No leading zeros
          rc = String.valueOf(Math.abs(value));
          break;
        case 6:
        case 8:
          // Add leading zeros as specified by descriptor length
          rc = String.valueOf(Math.abs(value));
          rc = addLeadingZeros(rc, length, false);
          break;
        case 17:
        case 18:
          rc = String.valueOf(Math.abs(value));
          rc = convertToSignedRepresentation(rc, length, (value < 0) ? true : false, false);
          break;
        case 4:
          // An int has no cents, so "00" is appended to store it in hundredths. Example: 12 gives
          // "1200".
          rc = String.valueOf(Math.abs(value)) + "00";
          rc = addLeadingZeros(rc, length, false);
          break;
        case 19:
          rc = String.valueOf(Math.abs(value)) + "00";
          rc = convertToSignedRepresentation(rc, length, (value < 0) ? true : false, false);
          break;
        default:
          throw new NotImplementedException(CONVERSION_FOR_TYPE + getDescriptorTypeString(descriptorType));

      }
    }
    else {
      throw new NotImplementedException(CONVERSION_FOR_TYPE + getDescriptorTypeString(descriptorType));
    }

    return rc;
  }

  public String convertValueToFilingFormat(ISession session, IDescriptor descriptor, double value) {
    return convertValueToFilingFormat(session, descriptor.getDescriptorType(), descriptor.getType(), descriptor.getLength(),
        value);
  }

  /**
   * returns display string for descriptor type
   */
  public String getDescriptorTypeString(int descriptorType) {
    switch (descriptorType) {
      case 1:
        return descriptorType + " (TYPE_SHORT)";
      case 2:
        return descriptorType + " (TYPE_INTEGER)";
      case 3:
        return descriptorType + " (TYPE_LONG)";
      case 4:
        return descriptorType + " (TYPE_FLOAT)";
      case 5:
        return descriptorType + " (TYPE_DOUBLE)";
      case 6:
        return descriptorType + " (TYPE_DATE)";
      case 7:
        return descriptorType + " (TYPE_TIME)";
      case 8:
        return descriptorType + " (TYPE_DATETIME)";
      case 9:
        return descriptorType + " (TYPE_CHAR)";
      case 10:
        return descriptorType + " (TYPE_STRING)";
      case 11:
        return descriptorType + " (TYPE_BOOLEAN)";
      case 12:
        return descriptorType + " (TYPE_BYTE)";
      case 13:
        return descriptorType + " (TYPE_BINARY)";
      default:
        return descriptorType + " (unknown type)";
    }

  }

  /**
   * returns display string for value type
   */
  public String getValueTypeString(int valueType) {
    switch (valueType) {
      case 0:
        return valueType + " (ALPHANUM)";
      case 1:
        return valueType + " (ITADATE)";
      case 2:
        return valueType + " (ANY_LOWERCASE)";
      case 3:
        return valueType + " (ANY_UPPERCASE)";
      case 4:
        return valueType + " (CURRENCY)";
      case 5:
        return valueType + " (NUMBER)";
      case 6:
        return valueType + " (NUMBER_LEADINGZERO)";
      case 7:
        return valueType + " (DIGIT)";
      case 8:
        return valueType + " (DIGIT_LEADINGZERO)";
      case 9:
        return valueType + " (WFDATETIME)";
      case 10:
        return valueType + " (ANY)";
      case 11:
        return valueType + " (ALPHA)";
      case 12:
        return valueType + " (ALPHA_UPPERCASE)";
      case 13:
        return valueType + " (ALPHA_LOWERCASE)";
      case 14:
        return valueType + " (ALPHANUM_UPPERCASE)";
      case 15:
        return valueType + " (ALPHANUM_LOWERCASE)";
      case 16:
        return valueType + " (FREE)";
      case 17:
        return valueType + " (SIGNED_NUMBER_LEADING_ZERO)";
      case 18:
        return valueType + " (SIGNED_DIGIT_LEADING_ZERO)";
      case 19:
        return valueType + " (SIGNED_CURRENCY)";
      case 20:
        return valueType + " (BINARY)";
      default:
        return valueType + " (unknown)";
    }
  }

  /**
   * Converts a double to filing format based on supplied descriptor type and value type.
   */
  @Override
  public String convertValueToFilingFormat(final ISession session, final int descriptorType, final int valueType,
      final int length, final double value) {
    String rc = "";

    if (10 == descriptorType) {
      switch (valueType) {
        case 4: {
          // Double.toString yields the shortest decimal form, so 0.1 stays "0.1" rather than its
          // binary expansion. toPlainString avoids exponent notation: 1.0E7 becomes "10000000.0".
          final BigDecimal bd = new BigDecimal(Double.toString(value));
          rc = bd.toPlainString();

          String afterComma = null;
          String beforeComma = null;
          final boolean negative = rc.contains("-");
          if (negative) {
            rc = rc.substring(1);
          }
          final boolean decimalNumber = rc.contains(".");

          if (decimalNumber) {
            // Keeps at most two decimals by cutting the rest off, not by rounding. Examples:
            // 12.345 gives "1234", and 12.5 gives "1250".
            final String[] numbers = rc.split("\\.");
            if (numbers.length > 1) {
              if (numbers[1].length() == 1) {
                afterComma = numbers[1].substring(0, 1) + "0";
              }
              else {
                afterComma = numbers[1].substring(0, 2);
              }
            }
            beforeComma = numbers[0];
            rc = beforeComma + afterComma;
          }
          else {
            rc += "00";
          }

          if (negative) {
            // The '-' occupies one position, so the digits are padded to length - 1. Example:
            // -12.5 with length 6 gives "-01250".
            rc = "-" + addLeadingZeros(rc, length - 1, false);
            break;
          }
          rc = addLeadingZeros(rc, length, false);
          break;
        }
        case 19: {
          final BigDecimal bd = new BigDecimal(Double.toString(value));
          rc = bd.toPlainString();

          String afterComma = null;
          String beforeComma = null;
          final boolean negative = rc.contains("-");
          if (negative) {
            rc = rc.substring(1);
          }
          final boolean decimalNumber = rc.contains(".");

          if (decimalNumber) {
            final String[] numbers = rc.split("\\.");
            if (numbers.length > 1) {
              if (numbers[1].length() == 1) {
                afterComma = numbers[1].substring(0, 1) + "0";
              }
              else {
                afterComma = numbers[1].substring(0, 2);
              }
            }
            beforeComma = numbers[0];
            rc = beforeComma + afterComma;

          }
          else {
            rc += "00";
          }

          // Padding to length - 1 first leaves convertToSignedRepresentation nothing to pad, so
          // only the prefix is added. The sign comes from value, not from the text. Example: -12.5
          // with length 6 gives "Njihej".
          rc = convertToSignedRepresentation(addLeadingZeros(rc, length - 1, false), length, (value < 0) ? true : false, false);
          break;
        }
        default:
          throw new NotImplementedException(CONVERSION_FOR_TYPE + getDescriptorTypeString(descriptorType)
              + AND_VALUE_TYPE + getValueTypeString(valueType));
      }
    }
    else {
      throw new NotImplementedException(CONVERSION_FOR_TYPE + getDescriptorTypeString(descriptorType));
    }

    return rc;
  }

  public boolean testCorrectSignedValue(final String value, final int length) {
    if (value == null) {
      return false;
    }

    if (value.length() != length) {
      // Value should have correct length
      return false;
    }

    if (value.length() > 0 && value.charAt(0) != 'N' && value.charAt(0) != 'P') {
      // Value should start with N or P
      return false;
    }

    boolean negFound = false;
    boolean posFound = false;

    boolean rc = true;
    // Position 0 is the sign prefix. The remaining characters must come from one letter range; 'j'
    // fits either range. An empty value passes when length is 0.
    for (int i = 1; rc && i < value.length(); ++i) {
      final char c = value.charAt(i);
      switch (c) {
        case 'a':
        case 'b':
        case 'c':
        case 'd':
        case 'e':
        case 'f':
        case 'g':
        case 'h':
        case 'i':
          negFound = true;
          break;
        case 'k':
        case 'l':
        case 'm':
        case 'n':
        case 'o':
        case 'p':
        case 'q':
        case 'r':
        case 's':
          posFound = true;
          break;
        case 'j':
          break;
        default:
          rc = false;
          break;
      }
    }

    if (negFound && posFound) {
      // Can not have both negative and positive numbers in same string
      rc = false;
    }

    return rc;
  }

  public boolean testCorrectPositiveValue(final String value, final int length) {
    if (value == null) {
      return false;
    }

    if (value.length() != length) {
      // Value should have correct length
      return false;
    }

    // Unsigned filing values must be exactly length digits, with no sign or separator.
    for (int i = 0; i < value.length(); ++i) {
      final char c = value.charAt(i);

      if (!Character.isDigit(c)) {
        return false;
      }
    }

    return true;
  }

  /**
   * Validates a descriptor value in filing format based on descriptor type and
   * value type of descriptor.
   */
  @Override
  public boolean validateDescriptorValue(final ISession session, final IDescriptor descriptor, final String value) {
    boolean rc = true;
    if (10 == descriptor.getDescriptorType()) {
      switch (descriptor.getType()) {
        case 5:
        case 7:
          // Types 5 and 7 are stored without padding, so shorter values are valid.
          rc = value != null && value.length() > 0 && value.length() <= descriptor.getLength()
              && testCorrectPositiveValue(value, value.length());
          break;
        case 6:
        case 8:
        case 4:
          rc = testCorrectPositiveValue(value, descriptor.getLength());
          break;
        case 17:
        case 18:
        case 19:
          rc = testCorrectSignedValue(value, descriptor.getLength());
          break;
        default:
          throw new BlueLineException("Validation not supported for descriptors of type "
              + getDescriptorTypeString(descriptor.getDescriptorType()) + AND_VALUE_TYPE
              + getValueTypeString(descriptor.getType()));

      }
    }
    else {
      throw new BlueLineException("Validation not supported for descriptors of type "
          + getDescriptorTypeString(descriptor.getDescriptorType()));
    }

    return rc;
  }

  /**
   * The session's locale; a null session falls back to the JVM default locale.
   */
  public static Locale getLocale(final ISession session) {
    if (session != null) {
      return session.getLocale();
    }
    else {
      return Locale.getDefault();
    }
  }

}
