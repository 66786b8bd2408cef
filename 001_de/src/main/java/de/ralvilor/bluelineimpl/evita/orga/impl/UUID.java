package de.ralvilor.bluelineimpl.evita.orga.impl;

/**
 * Random GUID in the Microsoft notation used in the Seratio tables, e.g.
 * "{98841D6D-0612-4B02-B27D-C892962BD75F}".
 */
public class UUID
{
	private java.util.UUID uuid;

	private UUID(java.util.UUID uuid)
	{
		this.uuid = uuid;
	}

	/**
	 * Creates a new random (type 4) GUID.
	 */
	public static UUID randomUUID()
	{
		return new UUID(java.util.UUID.randomUUID());
	}

	/**
	 * Upper case, in braces: "{XXXXXXXX-XXXX-XXXX-XXXX-XXXXXXXXXXXX}".
	 */
	public String toMsIDString()
	{
		return "{" + this.uuid.toString().toUpperCase() + "}";
	}
}
