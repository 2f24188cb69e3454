/*
 * Opens BSL modules through the debug model presentation and checks that the editor holds a live
 * parsed model. The presentation supplies both the editor input and the editor id, first for a
 * workspace file and then for a file outside the workspace wrapped in LocalFileStorage. Each
 * editor must be a BslXtextEditor, and editors are closed in finally. The first test also resolves
 * elements by offset on several lines and checks that an edit reaches the model.
 */
package com._1c.g5.v8.dt.internal.debug.ui.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com._1c.g5.v8.dt.bsl.model.Method;
import com._1c.g5.v8.dt.bsl.resource.BslEObjectAtOffsetHelper;
import com._1c.g5.v8.dt.bsl.ui.editor.BslXtextDocument;
import com._1c.g5.v8.dt.bsl.ui.editor.BslXtextEditor;
import com._1c.g5.v8.dt.debug.ui.tests.BslTestModules;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.eclipse.debug.core.sourcelookup.containers.LocalFileStorage;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugModelPresentation;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.xtext.EcoreUtil2;
import org.eclipse.xtext.resource.IResourceServiceProvider;
import org.eclipse.xtext.resource.XtextResource;
import org.junit.jupiter.api.Test;

/** Module files open in the BSL editor through the plug-in's model presentation, with their model. */
class BslSourceEditorTest
{

    @Test
    void moduleFileOpensInTheBslEditorWithItsParsedModule() throws Exception
    {
        String text = "Procedure Run()\n    Count = 1;\n\n    Count = Count + 1;\nEndProcedure\n";
        IFile file = BslTestModules.createFile("source", "src/CommonModules/Util/Module.bsl", text);
        IDebugModelPresentation presentation = DebugUITools.newDebugModelPresentation("com._1c.g5.v8.dt.debug");
        IEditorInput input = presentation.getEditorInput(file);
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        BslXtextEditor editor = assertInstanceOf(BslXtextEditor.class,
            page.openEditor(input, presentation.getEditorId(input, file)));
        try
        {
            BslXtextDocument document = assertInstanceOf(BslXtextDocument.class, editor.getDocument());
            // The source viewer must show the same document the editor reports, or reads and edits
            // would diverge.
            assertEquals(document, editor.getInternalSourceViewer().getDocument());
            // what InlineDebuggerService asks for a suspended line: the element there, inside its method
            BslEObjectAtOffsetHelper helper = IResourceServiceProvider.Registry.INSTANCE
                .getResourceServiceProvider(org.eclipse.emf.common.util.URI.createURI("m.bsl"))
                .get(BslEObjectAtOffsetHelper.class);
            for (int line = 2; line <= 4; line++)
            {
                // getLineOffset takes 0-based lines, hence line - 1.
                int offset = document.getLineOffset(line - 1);
                // readOnly hands over the document's resource while holding its read access.
                EObject element = document.readOnly(resource -> helper.resolveContainedElementAt(resource, offset));
                assertEquals("Run", EcoreUtil2.getContainerOfType(element, Method.class).getName(), "line " + line);
            }
            // the model follows edits
            document.replace(text.indexOf("Run"), 3, "Go");
            // The new name is read back through readOnly, which shows the resource was reparsed
            // after the edit.
            assertEquals("Go", document.readOnly(BslSourceEditorTest::firstMethod).getName());
        }
        finally
        {
            page.closeEditor(editor, false);
        }
    }

    @Test
    void moduleFileOutsideTheWorkspaceOpensInTheBslEditor() throws Exception
    {
        // A temporary file gives a module outside the workspace; deleteOnExit removes it when the
        // JVM ends.
        File file = File.createTempFile("External", ".bsl");
        file.deleteOnExit();
        Files.writeString(file.toPath(), "Procedure Run()\nEndProcedure\n");
        LocalFileStorage storage = new LocalFileStorage(file);
        IDebugModelPresentation presentation = DebugUITools.newDebugModelPresentation("com._1c.g5.v8.dt.debug");
        // The input is built from storage, not an IFile, which is the case this test covers.
        IEditorInput input = presentation.getEditorInput(storage);
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        BslXtextEditor editor = assertInstanceOf(BslXtextEditor.class,
            page.openEditor(input, presentation.getEditorId(input, storage)));
        try
        {
            assertEquals("Run", editor.getDocument().readOnly(BslSourceEditorTest::firstMethod).getName());
        }
        finally
        {
            page.closeEditor(editor, false);
        }
    }

    private static Method firstMethod(XtextResource resource)
    {
        // Takes the first Method below the resource root; get(0) throws if the module has none.
        return EcoreUtil2.getAllContentsOfType(resource.getContents().get(0), Method.class).get(0);
    }
}
