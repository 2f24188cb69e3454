/* Stand-in (stubs/): the IDE's file layout, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.core.filesystem;

public interface IQualifiedNameFilePathConverter
{
    /** The project-relative module file of a qualified name, e.g. CommonModule.X. */
    String getFilePath(String qualifiedName);
}
