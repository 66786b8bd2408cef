/*
 * Extends the public user with lookups of a standard property and a property by string key, plus a
 * primary group getter. The constants name policy keys for authentication style, password rules,
 * account inactivity and lifespan, and workbasket accessibility; each constant's value equals its
 * own name.
 */
package de.ralvilor.bluelineimpl.interfaces;

import com.sytavia.blueline.IUser;

public abstract interface IInternalUser
  extends IUser {
  /**
   * Password lifespan, account inactivity and account lifespan each come as a RULE, COUNT and
   * PERIOD trio of keys, while the password minimum length, maximum failed logins, format and
   * history count stand alone.
   */
  public static final String USER_AUTHENTICATION_STYLE = "USER_AUTHENTICATION_STYLE";
  public static final String PASSWORD_MIN_LENGTH = "PASSWORD_MIN_LENGTH";
  public static final String PASSWORD_LOGIN_MAXFAIL = "PASSWORD_LOGIN_MAXFAIL";
  public static final String PASSWORD_FORMAT = "PASSWORD_FORMAT";
  public static final String PASSWORD_HISTORY_COUNT = "PASSWORD_HISTORY_COUNT";
  public static final String PASSWORD_LIFESPAN_RULE = "PASSWORD_LIFESPAN_RULE";
  public static final String PASSWORD_LIFESPAN_COUNT = "PASSWORD_LIFESPAN_COUNT";
  public static final String PASSWORD_LIFESPAN_PERIOD = "PASSWORD_LIFESPAN_PERIOD";
  public static final String ACCOUNT_INACTIVE_RULE = "ACCOUNT_INACTIVE_RULE";
  public static final String ACCOUNT_INACTIVE_COUNT = "ACCOUNT_INACTIVE_COUNT";
  public static final String ACCOUNT_INACTIVE_PERIOD = "ACCOUNT_INACTIVE_PERIOD";
  public static final String ACCOUNT_LIFESPAN_RULE = "ACCOUNT_LIFESPAN_RULE";
  public static final String ACCOUNT_LIFESPAN_COUNT = "ACCOUNT_LIFESPAN_COUNT";
  public static final String ACCOUNT_LIFESPAN_PERIOD = "ACCOUNT_LIFESPAN_PERIOD";
  public static final String WORKBASKET_ACCESSIBLE_BY = "WORKBASKET_ACCESSIBLE_BY";

  public abstract String getStandardProperty(String paramString);

  public abstract String getProperty(String paramString);

  public String getPrimaryGroup();
}
