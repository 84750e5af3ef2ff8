// Stand-in for the workflow client's design-time policy marker of a plug-in component.
package plugin;

public interface IPlugInDesignTimePolicy
{
}
