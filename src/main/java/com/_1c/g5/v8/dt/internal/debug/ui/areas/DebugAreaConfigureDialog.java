/*
 * Lets the user edit a list of debug areas, mark at most one of them as active, and write the
 * edited list back through an IDebugTargetsConfigure. The left pane lists the areas with
 * checkboxes. The right pane shows the target types, users and data separators of the one selected
 * area. Those right-hand controls are shared by all areas, so when the selection moves or OK is
 * pressed, the controls are first copied into the area shown so far and only then is the next area
 * loaded. Initial data is loaded after the widgets exist, and the add and delete area actions are
 * bound to commands only while this dialog's shell is active.
 */
package com._1c.g5.v8.dt.internal.debug.ui.areas;

import com._1c.g5.v8.dt.core.platform.IV8Project;
import com._1c.g5.v8.dt.debug.core.model.IDebugTargetsConfigure;
import com._1c.g5.v8.dt.debug.model.area.AreaFactory;
import com._1c.g5.v8.dt.debug.model.area.DebugAreaInfo;
import com._1c.g5.v8.dt.debug.model.area.DebugAreaUserInfo;
import com._1c.g5.v8.dt.debug.model.base.data.DebugTargetType;
import com._1c.g5.v8.dt.debug.model.base.data.DebugTargetTypeUtil;
import com._1c.g5.v8.dt.internal.debug.ui.DebugUiPlugin;
import com._1c.g5.v8.dt.mcore.Value;
import com._1c.g5.v8.dt.md.ui.controls.value.ValueCellEditor;
import com._1c.g5.v8.dt.md.ui.controls.value.ValueColumnLabelProvider;
import com._1c.g5.v8.dt.md.ui.controls.value.ValueRecord;
import com._1c.g5.v8.dt.metadata.mdclass.CommonAttribute;
import com._1c.g5.v8.dt.ui.V8UiSharedImages;
import com.google.common.base.Function;
import com.google.common.base.Strings;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.commands.ActionHandler;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.ActiveShellExpression;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.SelectionProviderAction;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.handlers.IHandlerActivation;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.xtext.resource.IResourceServiceProvider;

/**
 * Диалог настройки областей отладки
 */
public class DebugAreaConfigureDialog extends TrayDialog
{
    /**
     * Passed to the value column's label provider so it can present data separator values.
     */
    private IResourceServiceProvider provider;
    private IWorkbench workbench;
    /**
     * Supplies the initial area list and the active area name in initialize, and receives the
     * edited list in okPressed.
     */
    private IDebugTargetsConfigure areaConfigure;
    /**
     * Wrapped one-to-one into data separator rows in initialize.
     */
    private List<CommonAttribute> attributes;
    
    /**
     * Left-hand list. Its input is the list returned by areaConfigure, which add and delete change
     * in place and okPressed sends back. At most one row is kept checked, and that row is the
     * active area.
     */
    private CheckboxTableViewer debugAreasViewer;

    /**
     * Rows are the target types the project supports; the checked rows are the selected area's
     * target types.
     */
    private CheckboxTableViewer debugTargetTypesViewer;
    /**
     * Its input is replaced with the selected area's user list each time an area is loaded, and
     * only checked users are kept when the controls are saved back.
     */
    private CheckboxTableViewer usersViewer;
    private CheckboxTableViewer dataSeparatorsViewer;

    /**
     * These check buttons mirror the selected area's use-mask flags for target types, users and
     * data separators.
     */
    private Button debugTargetsUse;
    private Button usersUse;
    private Button dataSeparatorsUse;

    /**
     * Area whose settings the right pane currently shows. It receives the controls' state before
     * another area is loaded, and is null while nothing is selected.
     */
    private DebugAreaInfo selected;
    /**
     * Checked area, or null. It is set in initialize and by the check listener, and cleared when
     * that area is unchecked or deleted.
     */
    private DebugAreaInfo result;

    /**
     * Add and delete area actions, filled while the areas list is built and read later by
     * activateContexts.
     */
    private List<IAction> globalActions;

    /**
     * Decides which target types are offered, and is handed to the value cell editors.
     */
    private IV8Project v8Project;

    /**
     * Конструктор
     * 
     * @param parentShell shell, from which dialog opens
     * @param workbench workbench
     * @param areaConfigure configuration proxy
     * @param attributes common attributes
     * @param provider serialization resource provider
     * @param v8Project current project
     */
    public DebugAreaConfigureDialog(Shell parentShell, IWorkbench workbench, IDebugTargetsConfigure areaConfigure, List<CommonAttribute> attributes, IResourceServiceProvider provider,
        IV8Project v8Project)
    {
        super(parentShell);
        this.areaConfigure = areaConfigure;
        this.attributes = attributes;
        this.workbench = workbench;
        this.provider = provider;
        this.v8Project = v8Project;

        // Adds the standard dialog trim and makes the dialog resizable.
        setShellStyle(getShellStyle() | SWT.DIALOG_TRIM | SWT.RESIZE);
    }

    /**
     * Возврат области отладки, активированной для данного пользователя. Если пользователь ни одну из областей не активировал, возвращется null
     * @return активированная область отладки или null
     */
    public DebugAreaInfo getResult()
    {
        // Holds the area checked when the dialog closed. Nothing resets it on cancel, so it
        // reflects the last check state whichever button closed the dialog.
        return result;
    }
    
    /**
     * Builds both panes and then fills them from areaConfigure under a progress dialog. Widgets
     * must come first, because initialize writes into every viewer and reads globalActions.
     */
    @Override
    protected Control createDialogArea(Composite parent)
    {
        SashForm composite = new SashForm(parent, SWT.NONE);
        GridLayoutFactory.swtDefaults().equalWidth(true).applyTo(composite);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);

        Composite left = new Composite(composite, SWT.NONE);
        GridLayoutFactory.swtDefaults().numColumns(2).applyTo(left);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(left);

        Composite right = new Composite(composite, SWT.NONE);
        GridLayoutFactory.swtDefaults().numColumns(2).applyTo(right);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(right);

        // The left pane gets one third of the width and the right pane two thirds.
        composite.setWeights(new int[] { 1, 2 });

        // Must run before initialize, since it creates the areas viewer and globalActions; the
        // three right-hand sections stack in the order they are called.
        createDebugAreasViewer(left);
        createDebugTargetsViewer(right);
        createUsersViewer(right);
        createDataSeparatorsViewer(right);

        // The worker runs off the UI thread, so it only posts initialize to the display with
        // asyncExec and returns. The widget work happens on the UI thread, and monitor.done is
        // reached without waiting for it.
        IRunnableWithProgress runnable = new IRunnableWithProgress()
        {
            @Override 
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
            {
                monitor.beginTask(Messages.DebugAreaConfigureDialog_Performing_request, IProgressMonitor.UNKNOWN);
                getShell().getDisplay().asyncExec(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            // A DebugException while reading the areas is only logged, and the
                            // dialog still opens.
                            initialize();
                        }
                        catch (DebugException e)
                        {
                            DebugUiPlugin.log(e);
                        }
                    }
                });
                monitor.done();
            }
        };
        try
        {
            ProgressMonitorDialog progress = new ProgressMonitorDialog(getShell());
            // Forked and cancelable; an error or interruption is logged and the dialog area is
            // returned anyway.
            progress.run(true, true, runnable);
        }
        catch (InvocationTargetException | InterruptedException e)
        {
            DebugUiPlugin.log(e);
        }
        return composite;
    }

    @Override 
    protected void configureShell(Shell shell)
    {
        super.configureShell(shell);
        shell.setText(Messages.DebugAreaConfigureDialog_Title);
    }

    /**
     * Fixed initial size of 600 by 600 pixels.
     */
    @Override 
    protected Point getInitialSize() 
    {
        return new Point(600, 600);
    }

    /**
     * The selected area's controls are saved into it first, because edits are otherwise copied
     * only on a selection change and the last ones would be lost. The whole list then goes to
     * areaConfigure, with added, renamed and removed areas included. If that fails, the error is
     * logged and the dialog still closes as OK.
     */
    @Override
    protected void okPressed()
    {
        IStructuredSelection selection = (IStructuredSelection)debugAreasViewer.getSelection();
        if (!selection.isEmpty()) 
        {
            fillDebugAreaFromContent((DebugAreaInfo)selection.getFirstElement());
        }
        
        @SuppressWarnings("unchecked")
        List<DebugAreaInfo> debugAreasInput = (List<DebugAreaInfo>)debugAreasViewer.getInput();
        try
        {
            areaConfigure.setDebugAreas(debugAreasInput);
        }
        catch (DebugException e)
        {
            DebugUiPlugin.log(e);
        }
        
        super.okPressed();
    }

    /**
     * Stores the dialog's bounds in the plugin's shared dialog settings so they carry over between
     * openings.
     */
    @Override
    protected IDialogSettings getDialogBoundsSettings()
    {
        return DebugUiPlugin.getDefault().getDialogSettings();    
    }
    
    /**
     * Первоначальное наполнение диалога. 
     * 
     * @throws DebugException
     */
    protected void initialize() throws DebugException
    {
        // The returned list becomes the viewer input itself, so the add and delete actions edit it
        // directly and okPressed hands that same list back.
        List<DebugAreaInfo> areasInput = areaConfigure.getDebugAreas();
        debugAreasViewer.setInput(areasInput);

        // Only supported types get rows. An area's types without a row cannot be checked, because
        // setCheckedElements ignores them and getCheckedElements does not return them, so they
        // drop out when the controls are saved back into that area.
        List<DebugTargetType> typesInput = Lists.newArrayList(DebugTargetType.VALUES)
            .stream()
            .filter((type) -> DebugTargetTypeUtil.isDebugTargetTypeSupported(type, v8Project))
            .collect(Collectors.toList());
        debugTargetTypesViewer.setInput(typesInput);
        
        // Placeholder until an area is selected, when fillContentFromDebugArea replaces it with
        // that area's users.
        usersViewer.setInput(Collections.emptyList());

        // One row per common attribute, in list order.
        List<CommonAttributeParameter> attributesInput = Lists.newArrayList();
        for (CommonAttribute attribute : attributes)
        {
            attributesInput.add(new CommonAttributeParameter(attribute));
        }
        dataSeparatorsViewer.setInput(attributesInput);
        
        boolean enabled = false;
        
        // The area whose name equals the configured active name is checked, selected and taken as
        // result. Selecting it fires the selection listener, which loads its settings into the
        // right pane. If several areas share that name, the last one ends up as result and as the
        // only checked row.
        for (DebugAreaInfo debugArea : areasInput)
        {
            if (debugArea.getName().equals(areaConfigure.getDebugAreaName()))
            {
                debugAreasViewer.setCheckedElements(new Object[] { debugArea });
                debugAreasViewer.setSelection(new StructuredSelection(debugArea), true);
                
                result = debugArea;
                enabled = true;
            }
        }

        // The right pane is editable only if an active area was found.
        setEnabled(enabled);
        
        // Runs last, once globalActions exists and the shell is up.
        activateContexts(getShell());
    }

    /**
     * Активация контекстов
     * 
     * @param shell
     */
    protected void activateContexts(Shell shell)
    {
        // Filled after the dispose listener is registered. The listener reads this list only at
        // dispose time, so it still deactivates every handler added below.
        final List<IHandlerActivation> handlerActivations = Lists.newArrayListWithExpectedSize(2);

        // Every activation is tied to this dialog's shell being active, so the bound commands
        // reach these actions only while the dialog has focus.
        final ActiveShellExpression expression = new ActiveShellExpression(shell);
        final IContextService contextService = workbench.getAdapter(IContextService.class);
        final IHandlerService handlerService = workbench.getAdapter(IHandlerService.class);

        final IContextActivation v8context = contextService.activateContext("com._1c.g5.v8.dt.ui.context", expression);
        final IContextActivation dialogContext = contextService.activateContext(IContextService.CONTEXT_ID_DIALOG_AND_WINDOW, expression);

        shell.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent event)
            {
                handlerService.deactivateHandlers(handlerActivations);
                contextService.deactivateContext(v8context);
                contextService.deactivateContext(dialogContext);
            }
        });
        // Each action is bound to its command id through an ActionHandler. The create command
        // reaches the add-area action, and the workbench delete command reaches the delete-area
        // action.
        for (IAction action : globalActions)
        {
            handlerActivations.add(
            handlerService.activateHandler(
                action.getActionDefinitionId(), 
                new ActionHandler(action), 
                expression, 
                false));
        }
    }

    /**
     * Создание списка областей отладки
     * 
     * @param parent
     */
    protected void createDebugAreasViewer(Composite parent)
    {
        // The parent grid has two columns: the title and the toolbar share the first row, and the
        // table composite spans both columns of the next row.
        Label title = new Label(parent, SWT.NONE);
        title.setText(Messages.DebugAreaConfigureDialog_Debug_areas);

        ToolBar toolBar = new ToolBar(parent, SWT.FLAT);
        GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.TOP).applyTo(toolBar);
        ToolBarManager manager = new ToolBarManager(toolBar);

        TableColumnLayout columnLayout = new TableColumnLayout();
        Composite viewerComposite = createViewerComposite(parent, columnLayout, 2);
        debugAreasViewer = CheckboxTableViewer.newCheckList(viewerComposite, SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FLAT);
        final Table table = debugAreasViewer.getTable();
        GridDataFactory.fillDefaults().grab(true, true).applyTo(debugAreasViewer.getControl());

        table.setLinesVisible(true);
        table.setHeaderVisible(true);
        
        debugAreasViewer.setContentProvider(ArrayContentProvider.getInstance());
        // Single name column with weight 1 and a 20 pixel minimum, so the column layout gives it
        // the full table width.
        TableViewerColumn nameColumn = createColumn(debugAreasViewer, Messages.DebugAreaConfigureDialog_Debug_area_name, SWT.LEFT);
        columnLayout.setColumnData(nameColumn.getColumn(), new ColumnWeightData(1, 20, true));
        nameColumn.setLabelProvider(new ColumnLabelProvider() {
            public String getText(Object element)
            {
                if (element instanceof DebugAreaInfo)
                {
                    DebugAreaInfo debugAreaInfo = (DebugAreaInfo)element;
                    return debugAreaInfo.getName();
                }
                return super.getText(element);
            }

            public Image getImage(Object element)
            {
                return DebugUiPlugin.getImage(DebugUiPlugin.DEBUG_AREA);
            }
        });
        // Names are edited in place with a text editor. getValue shows a null name as an empty
        // string, and setValue refreshes the viewer so the label updates. Uniqueness is not
        // checked here.
        nameColumn.setEditingSupport(new EditingSupport(debugAreasViewer)
        {
            protected void setValue(Object element, Object value)
            {
                if (element instanceof DebugAreaInfo)
                {
                    ((DebugAreaInfo)element).setName((String)value);
                    debugAreasViewer.refresh(true);
                }
            }

            protected Object getValue(Object element)
            {
                if (element instanceof DebugAreaInfo)
                {
                    return Strings.nullToEmpty(((DebugAreaInfo)element).getName());
                }
                return null;
            }

            protected CellEditor getCellEditor(Object element)
            {
                return new TextCellEditor(table);
            }

            protected boolean canEdit(Object element)
            {
                return element instanceof DebugAreaInfo;
            }
        });
        
        // Order matters: the area shown so far is saved from the controls before the new one is
        // loaded into them, otherwise its edits would be overwritten by the new area's settings.
        // With several rows selected, only the first one is shown.
        debugAreasViewer.addSelectionChangedListener(new ISelectionChangedListener()
        {
            public void selectionChanged(SelectionChangedEvent event)
            {
                final IStructuredSelection selection = (IStructuredSelection)event.getSelection();
                setEnabled(!selection.isEmpty());
                
                if (!selection.isEmpty())
                {
                    if (selected != null)
                    {
                        fillDebugAreaFromContent(selected);
                    }
                    
                    DebugAreaInfo debugArea = (DebugAreaInfo) selection.getFirstElement();
                    fillContentFromDebugArea(debugArea);
                    selected = debugArea;
                }
                else 
                {
                    // The area shown so far keeps its edits and is no longer written to: the next
                    // selection must not save the cleared controls into it.
                    if (selected != null)
                    {
                        fillDebugAreaFromContent(selected);
                        selected = null;
                    }
                    clearContent();
                }
            }
        });
        // Keeps at most one row checked: checking an area unchecks every other one and makes it
        // the result, and unchecking it leaves no result.
        debugAreasViewer.addCheckStateListener(new ICheckStateListener()
        {
            public void checkStateChanged(CheckStateChangedEvent event)
            {
                DebugAreaInfo debugArea = (DebugAreaInfo)event.getElement();
                
                if (event.getChecked())
                {
                    result = debugArea;
                    debugAreasViewer.setCheckedElements(new Object[] { debugArea });
                }
                else
                {
                    result = null;
                }
            }
        });
        
        // Appends a new area with a generated unique name to the input and selects it. The
        // selection listener then saves the previous area and loads the new area's empty settings.
        Action add = new SelectionProviderAction(debugAreasViewer, Messages.DebugAreaConfigureDialog_Add)
        {
            public void run()
            {
                @SuppressWarnings("unchecked")
                List<DebugAreaInfo> input = (List<DebugAreaInfo>)debugAreasViewer.getInput();
                DebugAreaInfo newDebugArea = AreaFactory.eINSTANCE.createDebugAreaInfo();
                newDebugArea.setName(generateDebugAreaName());
                input.add(newDebugArea);
                debugAreasViewer.refresh(true);
                debugAreasViewer.setSelection(new StructuredSelection(newDebugArea), true);
            }
        };
        add.setImageDescriptor(DebugUiPlugin.getImageDescriptor(DebugUiPlugin.DEBUG_AREA));
        add.setActionDefinitionId("com._1c.g5.v8.dt.ui.commands.create");
        
        // Removes every selected area from the input list.
        Action delete = new SelectionProviderAction(debugAreasViewer, Messages.DebugAreaConfigureDialog_Delete)
        {
            public void run()
            {
                final IStructuredSelection selection = getStructuredSelection();
                if (!selection.isEmpty())
                {
                    @SuppressWarnings("unchecked")
                    List<DebugAreaInfo> input = (List<DebugAreaInfo>)debugAreasViewer.getInput();
                    for (Iterator<?> iterator = selection.iterator(); iterator.hasNext(); )
                    {
                        input.remove(iterator.next());
                    }
                    // A deleted checked area is no longer the result.
                    if (!input.contains(result))
                    {
                        result = null;
                    }
                    debugAreasViewer.refresh(true);
                }
            }

            // Enabled only while at least one area is selected.
            public void selectionChanged(IStructuredSelection selection)
            {
                setEnabled(!selection.isEmpty());
            }
        };
        delete.setEnabled(false);
        delete.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(
            ISharedImages.IMG_ETOOL_DELETE));
        // The workbench delete id and command id let the Delete key reach this action through the
        // handler activated in activateContexts.
        delete.setId(ActionFactory.DELETE.getId());
        delete.setActionDefinitionId(ActionFactory.DELETE.getCommandId());
        
        // Only these two area actions are bound to commands; the user actions below are not added
        // here.
        globalActions = Lists.newArrayList(add, delete);
        
        manager.add(add);
        manager.add(delete);

        manager.update(true);
    }

    /**
     * Создание списка отлаживаемых слеутов
     * 
     * @param parent
     */
    protected void createDebugTargetsViewer(Composite parent)
    {
        // Turns the target type filter on or off for the selected area; only the fill and clear
        // methods read or write it.
        debugTargetsUse = new Button(parent, SWT.CHECK);
        debugTargetsUse.setText(Messages.DebugAreaConfigureDialog_Debug_targets);

        // Пустая панель занимает вторую ячейку строки
        new ToolBar(parent, SWT.FLAT);
        
        TableColumnLayout columnLayout = new TableColumnLayout();
        Composite viewerComposite = createViewerComposite(parent, columnLayout, 2);
        // There is no check listener: the checked types are read from the viewer when the controls
        // are saved into an area.
        debugTargetTypesViewer = CheckboxTableViewer.newCheckList(viewerComposite, SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FLAT);
        final Table table = debugTargetTypesViewer.getTable();
        GridDataFactory.fillDefaults().grab(true, true).applyTo(debugTargetTypesViewer.getControl());

        table.setLinesVisible(true);
        table.setHeaderVisible(true);
        
        debugTargetTypesViewer.setContentProvider(ArrayContentProvider.getInstance());
        TableViewerColumn nameColumn = createColumn(debugTargetTypesViewer, Messages.DebugAreaConfigureDialog_Debug_target_type, SWT.LEFT);
        columnLayout.setColumnData(nameColumn.getColumn(), new ColumnWeightData(7, 20, true));
        nameColumn.setLabelProvider(new ColumnLabelProvider() {
            public String getText(Object element)
            {
                if (element instanceof DebugTargetType)
                {
                    final DebugTargetType type = (DebugTargetType)element;
                    // Row text comes from DebugTargetTypeUtil's presentation of the type.
                    return DebugTargetTypeUtil.getPresentation(type);
                }
                return super.getText(element);
            }

            public Image getImage(Object element)
            {
                return DebugUiPlugin.getImage(DebugUiPlugin.RUNTIME_DEBUG_TARGET);
            }
        });
    }

    /**
     * Создание списка пользователей
     * 
     * @param parent
     */
    protected void createUsersViewer(Composite parent)
    {
        // Turns the user filter on or off for the selected area, and is also switched on when a
        // user is added.
        usersUse = new Button(parent, SWT.CHECK);
        usersUse.setText(Messages.DebugAreaConfigureDialog_Users);

        ToolBar toolBar = new ToolBar(parent, SWT.FLAT);
        GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.TOP).applyTo(toolBar);
        ToolBarManager manager = new ToolBarManager(toolBar);

        TableColumnLayout columnLayout = new TableColumnLayout();
        Composite viewerComposite = createViewerComposite(parent, columnLayout, 2);
        usersViewer = CheckboxTableViewer.newCheckList(viewerComposite, SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FLAT);
        final Table table = usersViewer.getTable();
        GridDataFactory.fillDefaults().grab(true, true).applyTo(usersViewer.getControl());

        table.setLinesVisible(true);
        table.setHeaderVisible(true);
        
        usersViewer.setContentProvider(ArrayContentProvider.getInstance());
        TableViewerColumn nameColumn = createColumn(usersViewer, Messages.DebugAreaConfigureDialog_User_name, SWT.LEFT);
        columnLayout.setColumnData(nameColumn.getColumn(), new ColumnWeightData(1, 20, true));
        nameColumn.setLabelProvider(new ColumnLabelProvider() {
            public String getText(Object element)
            {
                if (element instanceof DebugAreaUserInfo)
                {
                    DebugAreaUserInfo userInfo = (DebugAreaUserInfo)element;
                    return userInfo.getName();
                }
                return super.getText(element);
            }
        });
        // User names are edited in place, as area names are; a null name is shown as an empty
        // string.
        nameColumn.setEditingSupport(new EditingSupport(usersViewer)
        {
            protected void setValue(Object element, Object value)
            {
                if (element instanceof DebugAreaUserInfo)
                {
                    ((DebugAreaUserInfo)element).setName((String)value);
                    usersViewer.refresh(true);
                }
            }

            protected Object getValue(Object element)
            {
                if (element instanceof DebugAreaUserInfo)
                {
                    return Strings.nullToEmpty(((DebugAreaUserInfo)element).getName());
                }
                return null;
            }

            protected CellEditor getCellEditor(Object element)
            {
                return new TextCellEditor(table);
            }

            protected boolean canEdit(Object element)
            {
                return element instanceof DebugAreaUserInfo;
            }
        });
        
        // Enablement follows the areas list's selection rather than this list's, so a user can be
        // added only while an area is selected. The new user is appended to the current input,
        // which fillContentFromDebugArea set to the selected area's user list. It is checked and
        // the users filter is switched on, because unchecked users are dropped when the controls
        // are saved.
        Action add = new SelectionProviderAction(debugAreasViewer, Messages.DebugAreaConfigureDialog_Add_user)
        {
            public void run()
            {
                @SuppressWarnings("unchecked")
                List<DebugAreaUserInfo> input = (List<DebugAreaUserInfo>)usersViewer.getInput();
                DebugAreaUserInfo newUser = AreaFactory.eINSTANCE.createDebugAreaUserInfo();
                // Every new user gets the same default name, so duplicate names stay until they
                // are renamed.
                newUser.setName(generateUserName());
                input.add(newUser);
                usersViewer.refresh(true);
                usersViewer.setSelection(new StructuredSelection(newUser), true);
                
                usersViewer.setChecked(newUser, true);
                usersUse.setSelection(true);
            }
            
            public void selectionChanged(IStructuredSelection selection)
            {
                setEnabled(!selection.isEmpty());
            }
        };
        add.setImageDescriptor(V8UiSharedImages.getImageDescriptor("/icons/obj16/add_element.png"));
        add.setActionDefinitionId("com._1c.g5.v8.dt.ui.commands.create");
        add.setEnabled(false);
        
        // Removes the selected users from the input. The area's own list is rewritten only at the
        // next save, on a selection change or OK.
        Action delete = new SelectionProviderAction(usersViewer, Messages.DebugAreaConfigureDialog_Delete_user)
        {
            public void run()
            {
                final IStructuredSelection selection = getStructuredSelection();
                if (!selection.isEmpty())
                {
                    @SuppressWarnings("unchecked")
                    List<DebugAreaUserInfo> input = (List<DebugAreaUserInfo>)usersViewer.getInput();
                    for (Iterator<?> iterator = selection.iterator(); iterator.hasNext(); )
                    {
                        input.remove(iterator.next());
                    }
                    usersViewer.refresh(true);
                }
            }

            public void selectionChanged(IStructuredSelection selection)
            {
                setEnabled(!selection.isEmpty());
            }
        };
        // Disabled until a user is selected.
        delete.setEnabled(false);
        delete.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(
            ISharedImages.IMG_ETOOL_DELETE));
        delete.setActionDefinitionId(ActionFactory.DELETE.getCommandId());
        
        manager.add(add);
        manager.add(delete);

        manager.update(true);
    }

    /**
     * Создание списка параметров разделителей
     * 
     * @param parent
     */
    protected void createDataSeparatorsViewer(Composite parent)
    {
        // Its settings are shown but never saved: fillContentFromDebugArea sets only this check
        // button, and fillDebugAreaFromContent writes nothing from this section.
        dataSeparatorsUse = new Button(parent, SWT.CHECK);
        dataSeparatorsUse.setText(Messages.DebugAreaConfigureDialog_Data_separators);

        TableColumnLayout columnLayout = new TableColumnLayout();
        Composite viewerComposite = createViewerComposite(parent, columnLayout, 2);
        dataSeparatorsViewer = CheckboxTableViewer.newCheckList(viewerComposite, SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FLAT);
        final Table table = dataSeparatorsViewer.getTable();
        // Gives the data separator table a minimum height of 300 pixels.
        GridDataFactory.fillDefaults().grab(true, true).minSize(SWT.DEFAULT, 300).applyTo(dataSeparatorsViewer.getControl());

        table.setLinesVisible(true);
        table.setHeaderVisible(true);
        
        dataSeparatorsViewer.setContentProvider(ArrayContentProvider.getInstance());
        TableViewerColumn nameColumn = createColumn(dataSeparatorsViewer, Messages.DebugAreaConfigureDialog_Common_attribute, SWT.LEFT);
        columnLayout.setColumnData(nameColumn.getColumn(), new ColumnWeightData(4, 20, true));
        nameColumn.setLabelProvider(new ColumnLabelProvider() {
            public String getText(Object element)
            {
                if (element instanceof CommonAttributeParameter)
                {
                    CommonAttributeParameter attributeParameter = (CommonAttributeParameter)element;
                    return attributeParameter.getAttribute().getName();
                }
                return super.getText(element);
            }
        });
        TableViewerColumn valueColumn = createColumn(dataSeparatorsViewer, Messages.DebugAreaConfigureDialog_Value, SWT.LEFT);
        columnLayout.setColumnData(valueColumn.getColumn(), new ColumnWeightData(4, 20, true));
        // Presents the parameter's value through the shared value label provider, not the
        // parameter object itself.
        valueColumn.setLabelProvider(new ValueColumnLabelProvider(provider)
        {
            public String getText(Object element)
            {
                if (element instanceof CommonAttributeParameter)
                {
                    return super.getText(((CommonAttributeParameter)element).getValue());
                }
                return super.getText(element);
            }
        });
        // Edits the value of a data separator row; setValue stores it on the parameter and
        // refreshes the row text.
        valueColumn.setEditingSupport(new EditingSupport(dataSeparatorsViewer)
        {
            protected void setValue(Object element, Object value)
            {
                if (element instanceof CommonAttributeParameter)
                {
                    ((CommonAttributeParameter)element).setValue((Value)value);
                    dataSeparatorsViewer.refresh(true);
                }
            }

            protected Object getValue(Object element)
            {
                if (element instanceof CommonAttributeParameter)
                {
                    return ((CommonAttributeParameter)element).getValue();
                }
                return null;
            }

            protected CellEditor getCellEditor(Object element)
            {
                if (element instanceof CommonAttributeParameter)
                {
                    CommonAttribute attribute = ((CommonAttributeParameter)element).getAttribute();
                    FormToolkit toolkit = new FormToolkit(getShell().getDisplay());
                    
                    // Built from the attribute's type and the first of its listed types, with no
                    // value record owner. A new editor and a new form toolkit are made for each
                    // cell edit.
                    CellEditor editor = new ValueCellEditor(new ValueRecord(attribute.getType(), attribute.getType().getTypes().get(0), null), table, toolkit, v8Project, true);
                    editor.create(table);
                    return editor;
                }
                return null;
            }

            protected boolean canEdit(Object element)
            {
                return element instanceof CommonAttributeParameter;
            }
        });
        // Checking a row marks the parameter as used; unchecking it also clears its value.
        dataSeparatorsViewer.addCheckStateListener(new ICheckStateListener()
        {
            public void checkStateChanged(CheckStateChangedEvent event)
            {
                CommonAttributeParameter dataSeparator = (CommonAttributeParameter)event.getElement();
                dataSeparator.setUse(event.getChecked());
                if (!event.getChecked())
                {
                    dataSeparator.setValue(null);
                }
            }
        });
        
        // Список разделителей заблокирован
        dataSeparatorsUse.setEnabled(false);
        // Also blocks the table itself, so its rows cannot be checked or edited.
        dataSeparatorsViewer.getTable().setEnabled(false);
    }

    /**
     * Внутренняя вспомоготальная функция создания контейнера для общей таблиц
     * 
     * @param parent родительский компонент
     * @param columnLayout менеджер компановки
     * @param span ширина композита в ячейках сетки
     * @return композит для таблицы
     */
    protected Composite createViewerComposite(Composite parent, TableColumnLayout columnLayout, int span)
    {
        // Holds one table with its TableColumnLayout, which expects the table to be alone in its
        // composite. The height hint of 200 sets the preferred height, and span lets it cover both
        // columns of the parent grid.
        Composite treeComposite = new Composite(parent, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, true).hint(SWT.DEFAULT, 200).span(span, 1).applyTo(treeComposite);
        treeComposite.setLayout(columnLayout);
        return treeComposite;
    }

    /**
     * Внутренняя вспомоготальная функция создания колонки
     * 
     * @param viewer владелец
     * @param headerName заголовок колонки
     * @param style стиль (SWT.LEFT, SWT.RIGHT или SWT.CENTER)
     * @return созданная колонка
     */
    protected TableViewerColumn createColumn(TableViewer viewer, String headerName, int style)
    {
        // Columns can be resized but not reordered. The plain label provider is only a default
        // that callers replace.
        final TableViewerColumn column = new TableViewerColumn(viewer, style);
        column.getColumn().setText(headerName);
        column.getColumn().setResizable(true);
        column.getColumn().setMoveable(false);
        column.setLabelProvider(new ColumnLabelProvider());
        return column;
    }

    /**
     * Заполнение правой части диалога (элементы управления) по области отладки
     * 
     * @param debugArea
     */
    protected void fillContentFromDebugArea(DebugAreaInfo debugArea)
    {
        // A missing flag counts as off.
        debugTargetsUse.setSelection(debugArea.getUseMaskOfTargetTypes() == null ? false : debugArea.getUseMaskOfTargetTypes().booleanValue());
        usersUse.setSelection(debugArea.getUseMaskOfUsers() == null ? false : debugArea.getUseMaskOfUsers().booleanValue());
        dataSeparatorsUse.setSelection(debugArea.getUseMaskOfDSArea() == null ? false : debugArea.getUseMaskOfDSArea().booleanValue());
        
        // Checked types are restored from the area; types without a row are ignored.
        debugTargetTypesViewer.setCheckedElements(debugArea.getTargetType().toArray(new DebugTargetType[debugArea.getTargetType().size()]));
        
        // The area's user list becomes the input and every user in it is checked, since an area
        // keeps only users that were checked when it was saved.
        List<DebugAreaUserInfo> usersInput = debugArea.getUserInfo();
        usersViewer.setInput(debugArea.getUserInfo());
        usersViewer.setCheckedElements(usersInput.toArray(new DebugAreaUserInfo[usersInput.size()]));
        usersViewer.refresh(true);
    }
    
    /**
     * Перенос информации из правой части диалога (элементы управления) в текущую область отладки
     * 
     * @param debugArea
     */
    protected void fillDebugAreaFromContent(DebugAreaInfo debugArea)
    {
        // Target types are rebuilt from the checked rows: if two types are checked, the area ends
        // with exactly those two in table order, whatever it held before. Data separator settings
        // are not written.
        debugArea.setUseMaskOfTargetTypes(debugTargetsUse.getSelection());
        debugArea.getTargetType().clear();
        for (Object item : debugTargetTypesViewer.getCheckedElements())
        {
            DebugTargetType type = (DebugTargetType)item;
            debugArea.getTargetType().add(type);
        }
        
        debugArea.setUseMaskOfUsers(usersUse.getSelection());
        // Clearing the list and then re-adding the checked users drops the unchecked ones.
        // getCheckedElements reads the table rows, not the area's list.
        debugArea.getUserInfo().clear();
        for (Object item : usersViewer.getCheckedElements())
        {
            DebugAreaUserInfo user = (DebugAreaUserInfo)item;
            debugArea.getUserInfo().add(user);
        }
    }
 
    /**
     * Очистка правой части диалога (элементов управления)
     */
    protected void clearContent()
    {
        // Unchecks every control, but leaves the users list's input and the area objects
        // unchanged.
        debugTargetsUse.setSelection(false);
        debugTargetTypesViewer.setCheckedElements(new Object[0]);
        usersUse.setSelection(false);
        usersViewer.setCheckedElements(new Object[0]);
        dataSeparatorsUse.setSelection(false);
        dataSeparatorsViewer.setCheckedElements(new Object[0]);
    }

    /**
     * Установка активности всех элементов управлений
     * 
     * @param enabled
     */
    protected void setEnabled(boolean enabled)
    {
        // Covers target types and users only; the data separator section keeps the disabled state
        // it was given at creation.
        debugTargetsUse.setEnabled(enabled);
        debugTargetTypesViewer.getTable().setEnabled(enabled);
        usersUse.setEnabled(enabled);
        usersViewer.getTable().setEnabled(enabled);
    }
    
    /**
     * Генерация уникального имени области отладки
     * 
     * @return уникальное имя области отладки
     */
    protected String generateDebugAreaName()
    {
        // A view over the current input, built afresh on each call, so it sees added, renamed and
        // deleted areas.
        @SuppressWarnings("unchecked")
        Collection<String> existedNames = Collections2.transform((List<DebugAreaInfo>)debugAreasViewer.getInput(), new Function<DebugAreaInfo, String>() {
            @Override public String apply(DebugAreaInfo input)
            {
                return input.getName();
            }
        });
        
        // Tries index 1, then 2, 3 and so on. If the names formatted for 1 and 2 already exist,
        // the loop stops at 3 and returns that name. Comparison is exact string equality, so
        // renaming an area frees its number.
        int index = 0;
        String uniqueName;
        do
        {
            index++;
            uniqueName = MessageFormat.format(Messages.DebugAreaConfigureDialog_Area__0, index);
        }
        while (existedNames.contains(uniqueName));
        
        return uniqueName;
    }

    /**
     * Генерация имени пользователя области отладки по умолчанию
     * 
     * @return имя пользователя по умолчанию
     */
    protected String generateUserName()
    {
        // Returns the same message text on every call.
        return Messages.DebugAreaConfigureDialog_Default_user_name;
    }

}
