package de.ralvilor.shared.util;

import com.sytavia.blueline.IHighlight;

import de.ralvalix.tools.BluelineUtils;

import org.w3c.dom.Element;

/**
 * Diese Klasse dient der Beschreibung eines Markers in BlueLine.
 *
 */
public class Highlight implements IHighlight
{
    /**
     * Attribute Name für den Inhalt des Highlights
     */
    public static final String CONTENT_ATTR = "CONTENT";

    /**
     * Attribute Name für die Offset des Highlights
     */
    public static final String OFFSET_ATTR = "OFFSET";

    /**
     * Attribute Name für die Länge des Highlights
     */
    public static final String LEN_ATTR = "LEN";

    /**
     * Attribute Name für die Penalty des Highlights
     */
    public static final String PENALTY_ATTR = "PENALTY";

    /** Enthaltener Text */
    protected String content;

    /** Offset des Textes */
    protected int offset;

    /** Länge des Textes */
    protected int len;

    /** Strafmaß */
    protected int penalty;

    /**
     * Konstruktor der Class Highlight Erwartet ein Node
     *
     * @param root
     *            Node dass Highlight Daten enthält
     */
    public Highlight(Element root)
    {
        // content is stored exactly as getAttribute returns it, with no check.
        this.content = BluelineUtils.getAttribute(root, CONTENT_ATTR);
        // OFFSET and LEN are required: Integer.parseInt throws NumberFormatException on null or
        // non-decimal text, so construction fails.
        this.offset = Integer.parseInt(BluelineUtils.getAttribute(root, OFFSET_ATTR));
        this.len = Integer.parseInt(BluelineUtils.getAttribute(root, LEN_ATTR));
        // PENALTY is optional and a missing attribute gives 0, but a present value that is not
        // numeric still throws.
        String pen = BluelineUtils.getAttribute(root, PENALTY_ATTR);
        if (pen != null)
        {
            this.penalty = Integer.parseInt(pen);
        }
        else
        {
            this.penalty = 0;
        }
    }

    /**
     * Gibt den Inhalt des Highlights zurück
     *
     * @return Content
     */
    @Override
    public String getContent()
    {
        return this.content;
    }

    /**
     * Gibt die Offset des Highlights zurück
     *
     * @return Offset
     */
    @Override
    public int getOffset()
    {
        return this.offset;
    }

    /**
     * Gibt die Länge des Highlights zurück
     *
     * @return Len
     */
    @Override
    public int getLen()
    {
        return this.len;
    }

    /**
     * Gibt das Strafmaß des Highlights zurück
     *
     * @return Penalty
     */

    @Override
    public int getPenalty()
    {
        return this.penalty;
    }

    /**
     * Gibt das Strafmaß als Float zurück
     *
     * @return Penalty
     */

    public float getPenaltyAsFloat()
    {
        // Divides by 100, so a penalty of 250 gives 2.5f and a penalty of 5 gives 0.05f.
        return this.penalty / 100f;
    }

    /**
     * Setzt den Inhalt des Highlights
     *
     * @param content
     */
    @Override
    public void setContent(String content)
    {
        this.content = content;
    }

    /**
     * Setzt die Offset des Highlights
     *
     * @param offset
     */
    @Override
    public void setOffset(int offset)
    {
        // The setters store their values unchecked, so offset and len are never compared with the
        // length of content.
        this.offset = offset;
    }

    /**
     * Setzt die Länge des Highlights
     *
     * @param len
     */
    @Override
    public void setLen(int len)
    {
        this.len = len;
    }

    /**
     * Setzt das Strafmaß des Highlights
     *
     * @param penalty
     */
    @Override
    public void setPenalty(int penalty)
    {
        this.penalty = penalty;
    }

    @Override
    public String toString()
    {
        return "Highlight{" +
                "content='" + this.content + '\'' +
                ", offset=" + this.offset +
                ", len=" + this.len +
                ", penalty=" + this.penalty +
                '}';
    }
}
