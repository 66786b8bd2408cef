/*
 * Extends IDocumentPart without adding any methods of its own.
 */
package com.sytavia.blueline;

public interface IDocumentPartScriptingEnhancement extends IDocumentPart {
}
