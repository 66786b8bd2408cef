package de.ralvilor.bluelineimpl.util;

/**
 * Container für die Ergebnis-Templates
 *
 */
public class ResultTemplateContainer {
}
