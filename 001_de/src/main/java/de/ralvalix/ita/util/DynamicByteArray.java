/*
 * Growable byte buffer: push appends, set writes at any index, and the length ends just after the
 * last byte written, while capacity doubles as needed.
 */
package de.ralvalix.ita.util;

/***********************************************************
 * Dynamisch wachsendes ByteArray
 *
 * <br/><br/><br/>
 ***********************************************************/
public class DynamicByteArray
{

    private byte      buffer[] = null;
    private int       loc      = 0;


    public DynamicByteArray()
    {
        this.buffer = new byte[1024];
    }

    public DynamicByteArray(int size)
    {
        this.buffer = new byte[size];
    }

    private void realloc()
    {
        byte     tmp[]   = null;
        int      size    = this.buffer.length;

        // Doubling keeps existing bytes at their positions, e.g. 1024 bytes become 2048.
        tmp = new byte[size * 2];
        System.arraycopy(this.buffer, 0, tmp, 0, size);

        this.buffer = tmp;
    }

    public void push(byte value1)
    {
        // Grows one step early, so at least one free slot remains after each push.
        if (this.loc + 1 >= this.buffer.length)
            realloc();

        this.buffer[this.loc++] = value1;
    }

    public void set(int location, byte value)
    {
        while (location >= this.buffer.length)
            realloc();

        this.buffer[location] = value;
        
        if (this.loc + 1 >= this.buffer.length) {
        	realloc();
        }

        // The length becomes location + 1 even when that is shorter: set at index 2 after ten
        // pushes leaves length 3.
        this.loc   = location + 1;
    }

    public byte get(int location)
    {
        if (location < 0 || location >= this.loc)
            throw new ArrayIndexOutOfBoundsException();

        return this.buffer[location];
    }

    public byte[] getBuffer()
    {
        // Returns the backing array itself with its unused capacity; only the first getLength()
        // bytes hold data.
        return this.buffer;
    }

    public int getLength()
    {
        return this.loc;
    }

    public byte [] toByteArray()
    {
        byte result [] = new byte[this.loc];
        
        System.arraycopy(this.buffer,0,result,0,this.loc);
        
        return result;
    }

}
