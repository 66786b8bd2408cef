/*
 * Class without fields or methods, so it carries no state or behaviour.
 */
package com.sytavia.blueline;

public class ContentLinkType {
}
