package com.sytavia.blueline.security;

/**
 * Security entries of an object, with rights of type T.
 */
public interface IExtSecurityEntries<T> {
}
