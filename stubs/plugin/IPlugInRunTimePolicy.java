// Stand-in for the workflow client's run-time policy: the host keeps the form field's value
// through getValue and setValue.
package plugin;

public interface IPlugInRunTimePolicy
{
    Object getValue();

    void setValue(Object value);
}
