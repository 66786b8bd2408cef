package de.ralvilor.bluelineimpl.tools;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * This tokenizer splits a pattern string like a normal <code>StringTokenizer</code>.<br>
 * Every token that is not a delimiter is further split into runs of the same character.<br>
 * With the delimiter "/" the pattern "../VEC/*.CSV" is split into the following tokens:<br>
 * "..", "/", "V", "E", "C", "/", "*", ".", "C", "S", "V".
 */
public class SerPatternTokenizer
{
  private String delimiters = null;

  private List<String> tokens = new ArrayList<String>();

  private int iterator = 0;

  boolean containsDelimiters = false;

  public SerPatternTokenizer(String p_Str, String p_Delimiters,
      boolean p_ReturnTokens)
  {
    delimiters = p_Delimiters;
    for (StringTokenizer tok = new StringTokenizer(p_Str, p_Delimiters,
        p_ReturnTokens); tok.hasMoreTokens();)
    {
      String word = tok.nextToken();
      if (isDelimiter(word))
      {
        containsDelimiters = true;
        tokens.add(word);
      }
      else
      {
        split(word);
      }
    }
  }

  public int countTokens()
  {
    return tokens.size();
  }

  public boolean isDelimiter(String p_Field)
  {
    return (-1 != delimiters.indexOf(p_Field));
  }

  public boolean hasDelimiters()
  {
    return containsDelimiters;
  }

  private void split(String p_Str)
  {

    int begin = 0;
    int pos = 0;
    char last = '\u0000';
    char next = '\u0000';
    for (; pos < p_Str.length(); pos++)
    {
      next = p_Str.charAt(pos);
      if (last != next)
      {
        if (pos > 0)
        {
          String word = p_Str.substring(begin, pos);
          tokens.add(word);
        }
        last = next;
        begin = pos;
      }
    }
    if (pos != begin)
    {
      String word = p_Str.substring(begin, pos);
      tokens.add(word);
    }
  }

  public boolean hasMoreTokens()
  {
    return (iterator < tokens.size());
  }

  public String nextToken()
  {
    return tokens.get(iterator++);
  }
}
