/* Stand-in (stubs/): Xtext UI's embedded editor (the registry does not serve org.eclipse.xtext.ui), declared from the debug UI plug-in's calls. */
package org.eclipse.xtext.ui.editor.embedded;

import java.util.function.Function;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.xtext.validation.IResourceValidator;

/**
 * Builds embedded editors; the editor class is given by the language's setup.
 */
public class EmbeddedEditorFactory
{
    private final Function<Composite, ? extends EmbeddedEditor> editorCreator;

    public EmbeddedEditorFactory(Function<Composite, ? extends EmbeddedEditor> editorCreator)
    {
        this.editorCreator = editorCreator;
    }

    public Builder newEditor(IEditedResourceProvider resourceProvider)
    {
        // Ignores the provider; Xtext uses it to build the edited resource.
        return new Builder();
    }

    /** Collects the options of one editor. */
    public class Builder
    {
        public Builder showErrorAndWarningAnnotations()
        {
            return this;
        }

        public Builder withResourceValidator(IResourceValidator validator)
        {
            return this;
        }

        public EmbeddedEditor withParent(Composite parent)
        {
            return editorCreator.apply(parent);
        }
    }
}
