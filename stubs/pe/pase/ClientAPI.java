// Stand-in for the workflow client's API. It does not reach a workflow server: its answers come
// from Java system properties (the settings listed in the README), read at each call.
package pe.pase;

import java.util.HashMap;

import javax.swing.JComponent;

public class ClientAPI
{
    private final HashMap applications = new HashMap();

    static String setting(String name, String def)
    {
        return System.getProperty(name, def);
    }

    public String getFlowServerIP()
    {
        return setting("af.server.host", "localhost");
    }

    public String getFlowServerPort()
    {
        return setting("af.server.port", "1099");
    }

    public long getServerTime()
    {
        return System.currentTimeMillis();
    }

    public MemberRecord getCurrentMember()
    {
        return new MemberRecord(setting("af.member.id", "m001"), setting("af.member.name", "Member"));
    }

    public MemberRecord getMemberByID(String memberID)
    {
        MemberRecord current = getCurrentMember();
        return current.getID().equals(memberID) ? current : null;
    }

    /** Refuses every password while no password is set. */
    public boolean checkPassword(String memberID, String password)
    {
        String expected = setting("af.password", "");
        return expected.length() > 0 && expected.equals(password);
    }

    public FormAPI getFormAPI(JComponent component)
    {
        return new FormAPI();
    }

    public String getApplication(String type)
    {
        return (String)applications.get(type);
    }

    public void registerType(String type, String app)
    {
        applications.put(type, app);
    }
}
