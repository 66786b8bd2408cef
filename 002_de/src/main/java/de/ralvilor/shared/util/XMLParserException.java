/*
 * Exception subclass of BlueLineException whose constructors pass no message, a given message, or
 * a wrapped throwable's message to the superclass.
 */
package de.ralvilor.shared.util;

import com.sytavia.blueline.BlueLineException;

public class XMLParserException extends BlueLineException
{

	private static final long serialVersionUID = -3513827444735526246L;

	public XMLParserException()
	{
        super();
    }

	public XMLParserException(String message)
	{
        super(message);
    }

	public XMLParserException(Throwable exception)
	{
        // Only the message text is passed up, so the given throwable is not attached as the cause,
        // and a null argument throws NullPointerException.
        super(exception.getMessage());
    }

}
