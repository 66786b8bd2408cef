package de.ralvilor.shared.container.queue;

/**
 * Die Klasse Queue koennen Objekte auf FiFo Basis gespeichert werden.
 * 
 *
 */
public class Queue
{
    /**
     * root is the head that get takes from and last is the tail that put appends to; both are null
     * together exactly when the queue is empty.
     */
    private QueueNode root = null;
    private QueueNode last = null;
    /**
     * Must always equal the number of linked nodes, because toArray walks exactly anz nodes from
     * root without a null check.
     */
    private int anz = 0;

    /**
     * Erzeugt eine neue Queue
     */
    public Queue()
    {
        // nop
    }

    /**
     * Erzeugt eine neue Queue, in die obj als Element aufgenommen wird.
     * 
     * @param obj
     *            Objekt fuer Eintrag in Queue
     */
    public Queue(Object obj)
    {
        // Delegates to put, so the element counts and anz starts at 1, even when obj is null.
        put(obj);
    }

    /**
     * Speichert das uebergebene Objekt auf der letzten Position in der Queue
     * 
     * @param obj
     *            Das Objekt
     */
    public void put(Object obj)
    {
        if (this.root == null)
        {
            this.root = new QueueNode(obj, null);
            this.last = this.root;
        }
        else
        {
            this.last.setNext(new QueueNode(obj, null));
            this.last = this.last.getNext();
        }
        anz++;
    }

    /**
     * Gibt das erste Objekt der Queue zurueck
     * 
     * @return Das Objekt oder null
     */
    public Object get()
    {
        QueueNode tmp = this.root;
        if (this.root != null)
        {
            // Taking the only node also clears last, so the next put starts a new chain instead of
            // linking to a node that was already removed.
            if ((this.root = this.root.getNext()) == null)
            {
                this.last = null;
            }
        }
        else
        {
            // An empty queue and a stored null element both return null; check size to tell them
            // apart.
            return null;
        }
        anz--;
        return tmp.getObject();
    }

    /**
     * Gibt die Anzahl der in der Queue befindlichen Objekte zurueck
     * 
     * @return Anzahl der in der Queue befindlichen Objekte
     */
    public int size()
    {
        return this.anz;
    }

    /**
     * Fasst alle Daten der Queue in einem Array zusammen
     * 
     * @return Array alle Objekte
     */
    public Object[] toArray()
    {
        QueueNode tmp = this.root;
        Object[] array = new Object[this.anz];
        for (int i = 0; i < anz; i++)
        {
            array[i] = tmp.getObject();
            tmp = tmp.getNext();
        }
        return array;
    }

    /**
     * Entfernt das uebergebene Objekt aus der Queue
     * 
     * @param obj
     *            Das zu entfernende Objekt
     */
    public void rmObject(Object obj)
    {
        // Only the first node holding the same instance (==, not equals) is removed, and anz drops
        // only on a match.
        this.root = this.rmObject(this.root, obj);
        if (this.root == null)
        {
            this.last = null;
        }
        else
        {
            // das letzte Element kann entfernt worden sein
            QueueNode node = this.root;
            // last is found again by walking the whole chain, so every removal costs time in
            // proportion to the queue length.
            while (node.getNext() != null)
            {
                node = node.getNext();
            }
            this.last = node;
        }
    }

    /**
     * Entfernt das uebergebene Objekt aus der Queue
     * 
     * @param root
     *            Startelement der Queue
     * @param obj
     *            Das zu entfernende Objekt
     * @return Startelement der Queue
     */
    private QueueNode rmObject(QueueNode root, Object obj)
    {
        if (root == null)
        {
            return root;
        }
        if (root.getObject() == obj)
        {
            anz--;
            return root.getNext();
        }
        root.setNext(this.rmObject(root.getNext(), obj));
        return root;
    }
}
