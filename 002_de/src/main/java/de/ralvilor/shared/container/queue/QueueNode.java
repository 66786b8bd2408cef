package de.ralvilor.shared.container.queue;

/**
 * Diese Klasse ist ein Container fuer Objekte in einer Queue.
 * 
 *
 */
public class QueueNode
{
    /**
     * The stored object may be null and is never replaced after construction.
     */
    private Object o = null;
    /**
     * Zeiger auf das naechse Objekt in der Queue
     */
    private QueueNode next = null;

    /**
     * Erzeugt ein neues QueueElement mit einem Objekt und einer Referenz auf
     * das naechste Element.
     * 
     * @param o
     *            Objekt in der Queue
     * @param next
     *            Referenz auf die naechste Position in der Queue
     */
    public QueueNode(Object o, QueueNode next)
    {
        this.o = o;
        this.next = next;
    }

    /**
     * Setzt die Referenz auf das naechste Element
     * 
     * @param next
     *            Naechstes Element in der Queue
     */
    public void setNext(QueueNode next)
    {
        // Replacing next detaches every node behind this one unless they are still referenced
        // elsewhere.
        this.next = next;
    }

    /**
     * Gibt das NextObject zurueck
     * 
     * @return NextObject
     */
    public QueueNode getNext()
    {
        return this.next;
    }

    /**
     * Gibt das Objekt zurueck
     * 
     * @return Object
     */
    public Object getObject()
    {
        return this.o;
    }
}
