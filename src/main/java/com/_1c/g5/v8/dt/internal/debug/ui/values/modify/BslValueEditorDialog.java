/*
 * Lets the user replace a debugged variable's value in one of two ways: by choosing a primitive
 * type and entering a typed value, or by writing an expression in an embedded Xtext editor. The
 * constructor builds four type delegates. createDialogArea builds both panes behind two radio
 * buttons; these toggle which pane is shown and set resultType. initializeBounds wires the type
 * combo so that each choice rebuilds the value group with that delegate's controls, then
 * preselects the delegate matching the variable's current primitive value. The expression pane
 * sets the user's text between a prefix and a suffix, taken either from the frame's module source
 * or from a synthetic procedure, and copies the editable part into resultExpression on every
 * change. On OK the selected delegate's result is stored; callers check getResultType, then read
 * getTypedValue or getExpression.
 */
package com._1c.g5.v8.dt.internal.debug.ui.values.modify;

import com._1c.g5.ides.ui.texteditor.xtext.embedded.CustomEmbeddedEditor;
import com._1c.g5.v8.dt.bsl.model.Module;
import com._1c.g5.v8.dt.core.filesystem.IQualifiedNameFilePathConverter;
import com._1c.g5.v8.dt.core.platform.IResourceLookup;
import com._1c.g5.v8.dt.debug.core.model.IBslVariable;
import com._1c.g5.v8.dt.debug.core.model.values.BslValueType;
import com._1c.g5.v8.dt.debug.core.model.values.IBslPrimitiveValue;
import com._1c.g5.v8.dt.debug.core.model.values.IBslValue;
import com._1c.g5.v8.dt.debug.util.DebugNodeModelUtils;
import com._1c.g5.v8.dt.internal.debug.ui.DebugUiPlugin;
import com._1c.g5.v8.dt.lcore.ui.editor.embedded.CustomEmbeddedEditorResourceProvider;
import com.google.common.collect.Lists;

import java.text.SimpleDateFormat;
import java.util.Collection;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugException;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.xtext.resource.IResourceServiceProvider;
import org.eclipse.xtext.ui.editor.embedded.EmbeddedEditorFactory;
import org.eclipse.xtext.ui.editor.embedded.EmbeddedEditorModelAccess;
import org.eclipse.xtext.ui.editor.embedded.IEditedResourceProvider;
import org.eclipse.xtext.validation.IResourceValidator;

/**
 * Value editor dialog. Delegates {@link IBslValueTypeEditor} to edit value in respective data type editor.
 * 
 *
 */
@SuppressWarnings("restriction")
public class BslValueEditorDialog
    extends TrayDialog
{

    /**
     * Appended to the text before the stopping point to form the prefix of the partial editor, so
     * the user's expression follows it directly; the leading and trailing spaces keep it apart
     * from neighbouring text.
     */
    private static final String EXPRESSION_DEFINITION_PREFIX = " execute "; //$NON-NLS-1$

    /**
     * Compared with the converter's path when the frame has no module; every path starting with
     * this prefix is replaced by one fixed common-module path.
     */
    private static final String COMMON_MODULES_PATH = "src/CommonModules/"; //$NON-NLS-1$

    /**
     * Key of the settings section that stores this dialog's bounds; the canonical class name keeps
     * it distinct from other dialogs' sections.
     */
    private static final String DIALOG_SETTINGS = BslValueEditorDialog.class.getCanonicalName();

    /**
     * Module expression modification result
     */
    enum ResultType
    {
        /**
         * Expression modification result
         */
        EXPRESSION,

        /**
         * Typed value modification result
         */
        TYPED_MODIFICATION
    }

    /**
     * Supplies the path converter in the constructor and, when the expression pane is built, the
     * embedded editor factory, edited resource provider, resource lookup and validator.
     */
    private IResourceServiceProvider resourceServiceProvider;
    /**
     * Shown in the combo in this order; findByType returns the first delegate whose modification
     * type matches.
     */
    private Collection<? extends IBslValueTypeEditor<?>> delegates;
    /**
     * Besides the value, gives the stack frame, debug target and module that the expression
     * context is built from.
     */
    private IBslVariable variable;
    /**
     * Created in createTypedModificationContent, so initializeBounds and getSelectedDelegate rely
     * on the dialog area having been built first.
     */
    private ComboViewer typeViewer;
    /**
     * Holds only the currently selected delegate's controls; they are disposed and recreated on
     * each type change.
     */
    private Group valueGroup;
    /**
     * Set only in okPressed; null when no type is selected.
     */
    private Object resultTypedValue;
    /**
     * Refreshed on every document change; stays null if the user never edits the expression.
     */
    private String resultExpression;
    /**
     * Initialised to TYPED_MODIFICATION while the dialog area is built, even when the expression
     * editor fails, so it is not null after the dialog opens.
     */
    private ResultType resultType;
    private IQualifiedNameFilePathConverter qualifiedNameFilePathConverter;

    /**
     * Creates the new instance of dialog.
     * @param parent
     *            dialog parent
     * @param variable
     *            variable, which initial value should be edited
     * @param resourceServiceProvider
     *            Xtext resource service provider for the embedded expression editor
     */
    public BslValueEditorDialog(Shell parent, IBslVariable variable, IResourceServiceProvider resourceServiceProvider)
    {
        super(parent);
        this.resourceServiceProvider = resourceServiceProvider;
        this.variable = variable;
        this.qualifiedNameFilePathConverter = resourceServiceProvider.get(IQualifiedNameFilePathConverter.class);

        // A watch expression without '.' marks a top-level variable rather than a member; a null
        // expression counts as not top-level. For example "Total" gives true and "Doc.Comment"
        // gives false; the flag changes how the string editor formats multi-line text.
        String watchExpression = variable.toWatchExpression();
        boolean isTopVariable = watchExpression != null ? watchExpression.indexOf('.') == -1 : false;
        delegates = Lists.newArrayList(new BslValueDecimalEditor(), new BslValueStringEditor(isTopVariable),
            new BslValueBooleanEditor(), new BslValueDateEditor());
    }

    /**
     * @return Result value
     */
    public Object getTypedValue()
    {
        return resultTypedValue;
    }

    /**
     * @return Result expression
     */
    public String getExpression()
    {
        return resultExpression;
    }

    /**
     * @return the result type
     */
    public ResultType getResultType()
    {
        return resultType;
    }

    @Override
    protected IDialogSettings getDialogBoundsSettings()
    {
        // Reuses the stored section, or creates it on first open, so the size and position chosen
        // by the user carry over to the next opening.
        IDialogSettings settings = DebugUiPlugin.getDefault().getDialogSettings().getSection(DIALOG_SETTINGS);
        if (settings == null)
        {
            settings = DebugUiPlugin.getDefault().getDialogSettings().addNewSection(DIALOG_SETTINGS);
        }
        return settings;
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        Composite container = new Composite(parent, SWT.NONE);
        GridLayoutFactory.swtDefaults().applyTo(container);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(container);

        Label label = new Label(container, SWT.WRAP);
        label.setText(Messages.BslValueEditorDialog_Dialog_description);
        // Width hint 300 gives the wrapping label a preferred width so the long description wraps
        // instead of widening the dialog; -1 leaves the height computed.
        GridDataFactory.fillDefaults().grab(true, false).hint(300, -1).applyTo(label);

        // The two radio buttons share a parent, so SWT keeps exactly one of them selected once a
        // selection is made.
        Button typedModificationButton = new Button(container, SWT.RADIO);
        typedModificationButton.setText(Messages.BslValueEditorDialog_Typed_modification);
        Button expressionModificationButton = new Button(container, SWT.RADIO);
        expressionModificationButton.setText(Messages.BslValueEditorDialog_Expression_based_modification);

        Group innerContent = new Group(container, SWT.NONE);
        innerContent.setText(Messages.BslValueEditorDialog_Modification_properties);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(innerContent);
        GridLayoutFactory.swtDefaults().applyTo(innerContent);

        // If the expression editor cannot be built, the error is logged and the radio buttons get
        // no listeners, so the dialog still opens, with both composites visible, and gives the
        // typed value.
        try
        {
            Composite typedModificationComposite = createTypedModificationContent(innerContent);
            Composite expressionModificationComposite = createExpressionModificationContent(innerContent);

            typedModificationButton.addSelectionListener(new SelectionAdapter()
            {

                @Override
                public void widgetSelected(SelectionEvent e)
                {
                    // A radio change also sends an event to the button being deselected; this
                    // check lets only the newly selected button act.
                    if (((Button)e.getSource()).getSelection())
                    {
                        setCompositeVisible(typedModificationComposite, true);
                        setCompositeVisible(expressionModificationComposite, false);
                        // Relayout is needed after changing exclusion, otherwise the hidden pane
                        // keeps its space.
                        innerContent.layout(true);
                        resultType = ResultType.TYPED_MODIFICATION;
                    }
                }
            });

            expressionModificationButton.addSelectionListener(new SelectionAdapter()
            {

                @Override
                public void widgetSelected(SelectionEvent e)
                {
                    if (((Button)e.getSource()).getSelection())
                    {
                        setCompositeVisible(typedModificationComposite, false);
                        setCompositeVisible(expressionModificationComposite, true);
                        innerContent.layout(true);
                        resultType = ResultType.EXPRESSION;
                    }
                }

            });
            // A programmatic setSelection sends no selection event, so the initial visibility and
            // result type are applied directly below.
            typedModificationButton.setSelection(true);

            setCompositeVisible(typedModificationComposite, true);
            setCompositeVisible(expressionModificationComposite, false);
            innerContent.layout(true);
            resultType = ResultType.TYPED_MODIFICATION;
        }
        catch (CoreException ex)
        {
            DebugUiPlugin.log(ex.getStatus());
            resultType = ResultType.TYPED_MODIFICATION;
        }

        return container;
    }

    @Override
    protected void okPressed()
    {
        // Only the typed value is captured here, since the expression is already tracked by the
        // document listener; it is taken whichever radio is chosen, and resultType tells the
        // caller which one counts.
        IBslValueTypeEditor<?> selectedDelegate = getSelectedDelegate();
        resultTypedValue = selectedDelegate == null ? null : selectedDelegate.getResult();
        super.okPressed();
    }

    @Override
    protected void configureShell(Shell newShell)
    {
        super.configureShell(newShell);
        newShell.setText(Messages.BslValueEditorDialog_Change_value_type_dialog);
    }

    @Override
    protected void initializeBounds()
    {
        super.initializeBounds();

        // Registered after super.initializeBounds, so the first size is computed before any
        // delegate content exists.
        typeViewer.addSelectionChangedListener(e -> {
            // Disposes the previous delegate's widgets so only the newly chosen editor appears.
            for (Control control : valueGroup.getChildren())
            {
                control.dispose();
            }
            IBslValueTypeEditor<?> delegate = getSelectedDelegate();
            delegate.createContent(valueGroup);
            valueGroup.layout(true);
            // The dialog was sized before this content existed, so it grows to show it.
            Point size = getShell().getSize();
            Point preferred = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);
            getShell().setSize(Math.max(size.x, preferred.x), Math.max(size.y, preferred.y));
        });

        // Must come after the listener is added: setValue selects the matching delegate, the
        // listener creates that delegate's widgets, and only then can setValue write the current
        // value into them.
        setValue(valueGroup, variable);
    }

    /**
     * Helper method to create typed modification content composite
     * @param innerContent parent content
     * @return created control
     */
    protected Composite createTypedModificationContent(Composite innerContent)
    {
        Composite container = new Composite(innerContent, SWT.NONE);
        // Two columns hold the label and the combo on one row, with the value group below spanning
        // both.
        GridLayoutFactory.swtDefaults().numColumns(2).applyTo(container);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(container);

        Label selectionLabel = new Label(container, SWT.NONE);
        selectionLabel.setText(Messages.BslValueEditorDialog_Select_type);

        typeViewer = new ComboViewer(container, SWT.READ_ONLY);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(typeViewer.getControl());

        // The delegate collection is the combo input, and each entry is shown by its getLabel
        // text.
        typeViewer.setContentProvider(ArrayContentProvider.getInstance());
        typeViewer.setLabelProvider(new LabelProvider()
        {
            @Override
            public String getText(Object element)
            {
                return ((IBslValueTypeEditor<?>)element).getLabel();
            }
        });
        typeViewer.setInput(delegates);

        // Empty until a type is selected; the listener from initializeBounds fills it.
        valueGroup = new Group(container, SWT.NONE);
        valueGroup.setText(Messages.BslValueEditorDialog_Enter_new_type);
        GridDataFactory.fillDefaults().grab(true, true).span(2, 1).applyTo(valueGroup);
        GridLayoutFactory.swtDefaults().applyTo(valueGroup);
        return container;
    }

    /**
     * Helper method to create expression modification content composite
     * @param innerContent parent content
     * @return created control
     * @throws CoreException if error occurred
     */
    protected Composite createExpressionModificationContent(Composite innerContent)
        throws CoreException
    {
        Composite container = new Composite(innerContent, SWT.BORDER);
        GridLayoutFactory.fillDefaults().applyTo(container);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(container);

        EmbeddedEditorFactory factory = resourceServiceProvider.get(EmbeddedEditorFactory.class);

        // The cast requires the bound provider to be a CustomEmbeddedEditorResourceProvider, whose
        // setters below choose the resource the editor works on; any other binding throws
        // ClassCastException.
        CustomEmbeddedEditorResourceProvider editedResourceProvider =
            (CustomEmbeddedEditorResourceProvider)resourceServiceProvider.get(IEditedResourceProvider.class);

        String prefix;
        String suffix;
        String textBefore;
        String textAfter;

        // When a module is found, the expression is edited inside that module's real source; when
        // none is found, the else branch builds a synthetic context.
        Module module = variable.getDebugTarget().getModuleLocator().getModule(variable.getStackFrame().getReference(),
            true);

        // Module can be null; then a synthetic module is used
        if (module != null)
        {
            IResourceLookup resourceLookup = resourceServiceProvider.get(IResourceLookup.class);

            URI uri = EcoreUtil.getURI(module);
            // A platform URI is passed on without its fragment; other URIs are resolved to a
            // project plus a URI segment.
            if (uri.isPlatform())
            {
                editedResourceProvider.setPlatformUri(uri.trimFragment());
            }
            else
            {
                editedResourceProvider.setProject(resourceLookup.getProject(uri));
                editedResourceProvider.setUriSegment(uri);
            }

            String content = DebugNodeModelUtils.getModuleResourceContent(module);
            int mostAccurateOffset = DebugNodeModelUtils.getValidModuleResourceOffset(module,
                variable.getStackFrame().getLineNumber());
            // Splits the module source at an offset derived from the frame's line. With content
            // "A=1;\nB=2;" and an offset of 5, textBefore is "A=1;\n", textAfter is "B=2;", the
            // prefix becomes "A=1;\n execute " and the suffix ";B=2;".
            textBefore = content.substring(0, mostAccurateOffset);
            textAfter = content.substring(mostAccurateOffset);
            prefix = new StringBuilder(textBefore).append(EXPRESSION_DEFINITION_PREFIX).toString();
            suffix = new StringBuilder(";").append(textAfter).toString(); //$NON-NLS-1$
        }
        else
        {
            // Used as the project name when the frame's reference has no project.
            String projectName = "synthetic"; // $NON-NLS-1$
            IProject project = variable.getStackFrame().getReference().getProject();
            if (project != null)
            {
                projectName = project.getName();
            }

            // Keeps the first space-separated word of the frame name and, if it contains '(',
            // drops everything from its last '.'. For example "A.B.Proc()" becomes "A.B".
            String stackName = variable.getStackFrame().getName().split(" ")[0]; //$NON-NLS-1$
            if (stackName.contains("(")) //$NON-NLS-1$
            {
                stackName = stackName.substring(0, stackName.lastIndexOf('.'));
            }

            String filePath = qualifiedNameFilePathConverter.getFilePath(stackName);

            // Every common module path is replaced by one fixed path.
            if (filePath.startsWith(COMMON_MODULES_PATH))
            {
                filePath = "src/CommonModules/0$FakeModule/Module.bsl"; //$NON-NLS-1$
            }

            // Synthetic resource URI: the project name and the file path under
            // platform:/resource/, with a fixed fragment appended.
            URI syntheticModuleUri =
                URI.createURI(new StringBuilder("platform:/resource/")
                    .append(projectName)
                    .append('/')
                    .append(filePath)
                    .append("#/0")
                    .toString()); //$NON-NLS-1$
            editedResourceProvider.setPlatformUri(syntheticModuleUri);

            // Declares each of the frame's variables whose value type is not UNDEDINED, one per
            // line, ahead of the expression.
            textBefore = getModuleVariablesText(variable.getStackFrame().getVariables());

            // The declarations and the expression are wrapped in a procedure that the suffix
            // closes; unlike the module branch, this suffix adds no ';'.
            prefix = new StringBuilder("Procedure FakeDebugProcedure()")
                .append(System.lineSeparator())
                .append(textBefore)
                .append(EXPRESSION_DEFINITION_PREFIX)
                .toString(); // procedure
                             // start
            suffix = "EndProcedure";
        }

        IResourceValidator resourceValidator = resourceServiceProvider.get(IResourceValidator.class);

        // The embedded editor shows error and warning annotations computed by the resource
        // validator.
        CustomEmbeddedEditor embeddedEditor =
            (CustomEmbeddedEditor)factory.newEditor(editedResourceProvider).showErrorAndWarningAnnotations()
                .withResourceValidator(resourceValidator).withParent(container);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(embeddedEditor.getViewer().getControl());

        // Only the middle part, which starts empty, is editable; the prefix and suffix stay as
        // fixed context around it.
        EmbeddedEditorModelAccess modelAccess = embeddedEditor.createPartialEditor(prefix, "", suffix, true); //$NON-NLS-1$

        IDocument document = embeddedEditor.getDocument();
        document.addDocumentListener(new IDocumentListener()
        {
            @Override
            public void documentChanged(DocumentEvent event)
            {
                // Copying on every change keeps the expression available after the dialog closes
                // and its widgets are disposed.
                resultExpression = modelAccess.getEditablePart();
            }

            @Override
            public void documentAboutToBeChanged(DocumentEvent event)
            {
                // doNothing
            }
        });

        return container;
    }

    /**
     * Produces one indented line per variable, "    Name=constructor;" when a constructor can be
     * formatted and "    Name;" otherwise. For example, a number variable Count with value 5 gives
     * "    Count=" + type name + "(5);".
     */
    private String getModuleVariablesText(IBslVariable[] variables)
    {
        StringBuilder result = new StringBuilder();
        StringBuilder constructor;
        for (IBslVariable moduleVariable : variables)
        {
            // Variables whose value type is UNDEDINED are left out entirely.
            if (moduleVariable.getValue().getType() != BslValueType.UNDEDINED)
            {
                result.append("    ");
                result.append(moduleVariable.getName());
                // A fresh builder per variable ensures that partial text from a failed format is
                // discarded, because it is appended only when formatting returns true.
                constructor = new StringBuilder();
                if (formatVariableConstructor(moduleVariable, constructor))
                {
                    result.append('=');
                    result.append(constructor.toString());
                }

                result.append(';');
                result.append(System.lineSeparator());
            }
        }

        return result.toString();
    }

    /**
     * Appends a constructor for the value and returns true; it returns false for UNDEDINED and for
     * any type without a case, and it logs and returns false on DebugException.
     */
    private boolean formatVariableConstructor(IBslVariable moduleVariable, StringBuilder constructor)
    {
        IBslValue value = moduleVariable.getValue();
        try
        {
            switch (value.getType())
            {
                case DATE:
                    // The cast requires DATE values to implement IBslPrimitiveValue.
                    IBslPrimitiveValue primitiveValue = (IBslPrimitiveValue)value;
                    constructor.append(value.getReferenceTypeName());
                    // Parentheses and commas are literal in this pattern and the fields are
                    // unpadded, so a time of 14:07:09 prints as ...,14,7,9) after the year, month
                    // and day.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("(y,M,d,H,m,s)"); //$NON-NLS-1$
                    constructor.append(dateFormat.format(primitiveValue.getPrimitiveValue()));
                    break;
                case BOOLEAN:
                case NUMBER:
                case STRING:
                    // Boolean, number and string values become the type name followed by their
                    // displayed value in parentheses.
                    constructor.append(value.getReferenceTypeName());
                    constructor.append('(');
                    constructor.append(value.getValueString());
                    constructor.append(')');
                    break;
                case REFERENCE:
                    // References become "new TypeName()", an empty object of the same type; none
                    // of the referenced value's contents are carried over.
                    constructor.append("new "); //$NON-NLS-1$
                    constructor.append(value.getReferenceTypeName());
                    constructor.append("()"); //$NON-NLS-1$
                    break;
                case UNDEDINED:
                default:
                    return false;
            }

            return true;
        }
        catch (DebugException ex)
        {
            DebugUiPlugin.log(ex);
            return false;
        }
    }

    /**
     * Returns currently selected delegate in combo box
     * @return delegate or null
     */
    protected IBslValueTypeEditor<?> getSelectedDelegate()
    {
        // The combo is single-selection, so the first element is the chosen delegate; null means
        // no type is selected, which okPressed handles.
        IStructuredSelection selection = (IStructuredSelection)typeViewer.getSelection();
        if (!selection.isEmpty())
        {
            return (IBslValueTypeEditor<?>)selection.getFirstElement();
        }
        else
            return null;
    }

    /*
     * Delegates set value to corresponding editors
     */
    @SuppressWarnings("unchecked")
    protected void setValue(Composite container, IBslVariable variable)
    {
        // Only primitive values preselect a type; any other value leaves the combo unselected and
        // the value group empty.
        IBslValue value = variable.getValue();
        if (value instanceof IBslPrimitiveValue)
        {
            IBslPrimitiveValue primitiveValue = (IBslPrimitiveValue)value;
            // The match uses the identical Class object, so the primitive type must be exactly the
            // class a delegate reports.
            IBslValueTypeEditor<Object> typeDelegate = (IBslValueTypeEditor<Object>)findByType(primitiveValue.getPrimitiveType());

            // A primitive that no delegate handles (Undefined, Null, Type) leaves the type unselected.
            if (typeDelegate == null)
            {
                return;
            }
            // Setting the selection fires the listener from initializeBounds, which builds this
            // delegate's widgets before any value is written.
            typeViewer.setSelection(new StructuredSelection(typeDelegate));
            Object primitive = primitiveValue.getPrimitiveValue();

            // Strings are filled from the detail string with its first and last characters
            // removed, so a detail of length 5 gives its middle three characters; a null detail
            // leaves the field empty.
            if (primitive instanceof String)
            {
                try
                {
                    String details = primitiveValue.getDetailString();
                    if (details != null)
                    {
                        typeDelegate.setValue(details.substring(1, details.length() - 1));
                    }
                }
                catch (DebugException ex)
                {
                    DebugUiPlugin.log(ex);
                    // fall back to the primitive value
                    typeDelegate.setValue(primitive);
                }
            }
            else
            {
                typeDelegate.setValue(primitive);
            }
        }
    }

    /**
     * Returns delegate for specified value type
     * @param type type to process
     * @return delegate
     */
    @SuppressWarnings("unchecked")
    protected <T> IBslValueTypeEditor<T> findByType(Class<T> type)
    {
        // Returns the first delegate whose modification type is the identical Class, or null when
        // none matches.
        for (IBslValueTypeEditor<?> delegate : delegates)
        {
            if (delegate.getModificationType() == type)
            {
                return (IBslValueTypeEditor<T>)delegate;
            }
        }
        return null;
    }

    /**
     * Helper method to hide/show composite
     * @param composite composite to change visibility
     * @param enabled new visibility status
     */
    protected void setCompositeVisible(Composite composite, boolean enabled)
    {
        // Hiding alone would keep the composite's space; exclude also removes it from the
        // GridLayout, and the caller must relayout afterwards.
        composite.setVisible(enabled);
        // The cast relies on the GridData that GridDataFactory assigned when both panes were
        // created.
        GridData gridData = (GridData)composite.getLayoutData();
        gridData.exclude = !enabled;
    }

    @Override
    protected boolean isResizable()
    {
        // Resizable, so the size the user sets is saved in the bounds section and can give room to
        // the embedded editor.
        return true;
    }

}
