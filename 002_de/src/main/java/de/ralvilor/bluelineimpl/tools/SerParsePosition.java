/*
 * Extends ParsePosition with two flags shared by all fields of one parse: done, set when a '*'
 * ends matching so later length checks are skipped, and last, marking the final field so its '*'
 * takes the rest.
 */
package de.ralvilor.bluelineimpl.tools;

import java.text.ParsePosition;

public class SerParsePosition extends ParsePosition
{
  private boolean done = false;

  private boolean last = false;

  public SerParsePosition(int i)
  {
    super(i);
  }

  public boolean isDone()
  {
    return done;
  }

  public boolean isLast()
  {
    return last;
  }

  public void setDone(boolean done)
  {
    this.done = done;
  }

  public void setLast(boolean last)
  {
    this.last = last;
  }
}
