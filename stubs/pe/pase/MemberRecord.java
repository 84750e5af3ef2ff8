// Stand-in for the workflow server's member record.
package pe.pase;

public class MemberRecord
{
    private final String id;
    private final String name;

    public MemberRecord(String id, String name)
    {
        this.id = id;
        this.name = name;
    }

    public String getID()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }
}
