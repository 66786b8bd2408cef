package de.ralvilor.shared.archiv;

import java.util.Vector;

/**
 * Der SEE Representation besteht aus Dokumentbeschreibung und
 * einer variablen Anzahl von Repraesentationsteilen.
 */
public class ArchivRepresentation
{
	private Vector docParts;
	private DocumentDescription docDesc;

	/**
	 * Standard Konstruktor.
	 * @param docDesc Dokumentbeschreibung
	 */
	public ArchivRepresentation(DocumentDescription docDesc)
	{
		init();
		this.docDesc = docDesc;
	}

	/**
	 * The given Vector is kept, not copied, so the caller's later changes show here. A null Vector
	 * makes appendDocPart and getSize throw NullPointerException.
	 */
	public ArchivRepresentation(DocumentDescription docDesc, Vector docParts)
	{
		this.docDesc = docDesc;
		this.docParts = docParts;
	}

	/**
	 * Interne Initialisierung.
	 */
	private void init()
	{
		docParts = new Vector();
	}

	/**
	 * Haengt einen RepraesentationsTeil hinten dran.
	 * @param docPart DokumentTeil
	 */
	public void appendDocPart(RepresentationPart docPart)
	{
		docParts.addElement(docPart);
	}

	/**
	 * Gibt den DokumentTeil an Position pos zurueck.
	 * @param pos Position
	 * @return RepresentationPart
	 */
	public RepresentationPart getDocPart(int pos)
	{
		// An index out of range gives null instead of an exception.
		if (pos < 0 || pos >= docParts.size())
			return 	null;	else
			return (RepresentationPart) docParts.elementAt(pos);
	}

	/**
	 * Gibt die Anzahl der DokumentTeile zurueck.
	 * @return int Anzahl
	 */
	public int getSize()
	{
		return docParts.size();
	}

	public DocumentDescription getDocumentDescription()
	{
		return docDesc;
	}

	public void setDocumentDescription(DocumentDescription desc)
	{
		docDesc = desc;
	}
}
