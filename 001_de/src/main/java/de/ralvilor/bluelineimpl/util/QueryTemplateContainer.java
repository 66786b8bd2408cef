package de.ralvilor.bluelineimpl.util;

/**
 * Container für die Query Templates
 *
 */
public class QueryTemplateContainer {
}
