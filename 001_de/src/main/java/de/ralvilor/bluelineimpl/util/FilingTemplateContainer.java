package de.ralvilor.bluelineimpl.util;

/**
 * Container für die Registry-Template.
 *
 */
public class FilingTemplateContainer {
}
