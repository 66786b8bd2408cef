/*
 * Same authenticator, but every Login receives client_mimic 4 instead of 2.
 */
package de.ralvilor.bluelineimpl.authentication;

public class Authenticator439 extends Authenticator437
{
   public Authenticator439()
   {
      client_mimic = 4;
   }
}
