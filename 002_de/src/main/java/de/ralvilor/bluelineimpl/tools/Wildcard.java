package de.ralvilor.bluelineimpl.tools;

/**
 * Class provides methods for string wildcard comparison.
 */
public class Wildcard 
{
  // The mask to accept.
  private String pattern;

  // Ignore case be comparison.
  private boolean ignoreCase = false;

  /**
   * Constructor gets the wildcard expression and compare case-sensitive.
   * @param pattern Wildcard expression.
   */
  public Wildcard(String pattern) 
  {
    this.pattern = pattern;
  }

  /**
   * Constructor gets the wildcard expression and if necessarily converts it
   * to lower case for ignoring the case be compare.
   * @param pattern Wildcard expression.
   * @param ignoreCase ignore case be compare.
   */
  public Wildcard(String pattern, boolean ignoreCase)
  {
    this.ignoreCase = ignoreCase;

    // Lowered once here; match lowers only the input characters.
    if (ignoreCase) {
      this.pattern = pattern.toLowerCase();
    } else {
      this.pattern = pattern; 
    }
  }

  /**
   * Pattern matching recursion.
   * @param str String to compare.
   * @param pattern Wildcard expression.
   */
  private boolean match(String str, String pattern) 
  {
    int strPos = 0;
    int patPos = 0;

    // A null or empty pattern matches any input.
    if (null == pattern || pattern.length() == 0) 
      return true;

    while (patPos < pattern.length()) {
      switch (pattern.charAt(patPos)) {
      case '?':
        // '?' needs one more input character.
        if (null == str || strPos >= str.length()) {
          return false;          
        }
        break;
      // '*' first matches nothing, then consumes one input character and tries again. For "a*c"
      // against "abc", '*' ends up taking "b".
      case '*':
        return
          (match(null == str ? null : str.substring(strPos), pattern.substring(patPos + 1)) ||
           (null != str && strPos < str.length() && match(str.substring(strPos + 1), pattern.substring(patPos))));
      default:
        if (null == str || strPos >= str.length()) {
          return false;            
        }
        if (ignoreCase) {
          if (Character.toLowerCase(str.charAt(strPos)) != pattern.charAt(patPos)) {
            return false;
          }
        } else {
          if (str.charAt(strPos) != pattern.charAt(patPos)) {
            return false;
          }
        }
      }

      strPos++;
      patPos++;
    }

    // The whole input must be used up, so "ab" does not match "a".
    return strPos == str.length();
  }

  /**
   * Matching method.
   * @param str  String to compare.
   * @return true if string matches wildcard expression.
   */
  public boolean match(String str) 
  {
    return match(str, pattern);
  }
}
