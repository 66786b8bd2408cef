/*
 * main creates an instance and calls its test method, whose body is empty.
 */
package de.ralvilor.bluelineimpl.security;

import de.ralvilor.shared.seratio.ISeratioConnection;

public class Test
{
  private ISeratioConnection con;

  public Test()
  {
  }

  public void test()
  {
  }

  public static void main(String[] args)
  {
    Test t = new Test();
    t.test();
  }
}
