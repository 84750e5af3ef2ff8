// Stand-in for the workflow server's task record.
package pe.pase;

public class Task
{
    private final String id;
    private final String memberID;

    public Task(String id, String memberID)
    {
        this.id = id;
        this.memberID = memberID;
    }

    public String getID()
    {
        return id;
    }

    public String getMemberID()
    {
        return memberID;
    }
}
