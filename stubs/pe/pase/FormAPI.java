// Stand-in for the workflow client's form API: the open form's artifact, instance and task, taken
// from the settings.
package pe.pase;

public class FormAPI
{
    public Task getCurrentTask()
    {
        return new Task(ClientAPI.setting("af.task", "TASK001"),
                        ClientAPI.setting("af.task.member", ClientAPI.setting("af.member.id", "m001")));
    }

    public String getArtInstanceID()
    {
        return ClientAPI.setting("af.instance", "INS001");
    }

    public String getArtifactID()
    {
        return ClientAPI.setting("af.artifact", "ART001");
    }
}
