package de.ralvilor.bluelineimpl.valueParser;

import static org.junit.Assert.*;

import java.io.StringReader;
import java.text.ParseException;

import org.junit.Test;

/**
 * The text form "attribute=value" (fulltext: "attributef=value", quotes doubled by the caller)
 * that the factory and VerityQueryValueDescriptor hand to the parser.
 */
public class ParserTest {

  private static String parse(String text) throws Exception {
    return parser.parse(new StringReader(text)).toString();
  }

  @Test
  public void grammar() throws Exception {
    assertEquals("( 0200:1002 >= '100' )", parse("0200:1002=>=100"));
    assertEquals("( 0200:1000 NOT LIKE 'O''Neil' )", parse("0200:1000=NOT LIKE 'O''Neil'"));
    assertEquals("( ( 0200:1002 > '1' ) AND ( 0200:1002 < '9' ) )", parse("0200:1002=1->9"));
    // AND binds before OR, brackets first, a quote inside a word is part of it
    assertEquals("( ( * LIKE 'a' ) OR ( ( * = 'O''Neil' ) AND (  NOT ( * LIKE 'c' ) ) ) )",
        parse("*=a OR =O'Neil AND NOT c"));
    assertEquals("( ( ( * LIKE 'a' ) OR ( * LIKE 'b c' ) ) AND ( * < 'd' ) )", parse("*=(a OR 'b c') AND <d"));
    // fulltext: the caller's doubled quotes stand for one
    assertEquals("( (  CONTAINS(0200:1000,'am See') > 0 ) OR (  CONTAINS(0200:1000,'O''Neil') > 0 ) )",
        parse("0200:1000f=''am See'' OR O''Neil"));
  }

  @Test
  public void errors() throws Exception {
    String[] wrong = {"Meier", "0200:1000=Meier", "0200:1000=Meier Schulz", "=a OR b", "*=(a OR b", "*='a OR b",
        "*=a OR", "*=NOT", "*f=>5", "*f=a->b"};
    for (int i = 0; i < wrong.length; i++) {
      try {
        parse(wrong[i]);
        fail(wrong[i]);
      } catch (ParseException e) {
      }
    }
  }
}
