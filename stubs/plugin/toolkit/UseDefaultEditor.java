// Stand-in for the workflow client's default property editor, chosen by an editor code.
package plugin.toolkit;

import plugin.IPlugInPropertyEditor;

public class UseDefaultEditor implements IPlugInPropertyEditor
{
    private final int editorType;

    public UseDefaultEditor(int editorType)
    {
        this.editorType = editorType;
    }
}
