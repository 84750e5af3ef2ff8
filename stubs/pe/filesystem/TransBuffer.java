// Stand-in for the workflow server's transfer block: one block of a file's bytes sent over RMI.
package pe.filesystem;

import java.io.Serializable;

public class TransBuffer implements Serializable
{
    private final byte[] buffer;
    private final int length;

    public TransBuffer(byte[] buffer, int length)
    {
        this.buffer = buffer;
        this.length = length;
    }

    public byte[] getBuffer()
    {
        return buffer;
    }

    public int getLength()
    {
        return length;
    }
}
