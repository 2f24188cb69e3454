/*
 * Shows the value of a debug element picked in the Variables or Expressions view, or handed over
 * through inputRequested, by letting a delegate from the registry build the content inside this
 * view. Every input goes through setInput, which unwraps the value and stack frame, replaces the
 * model proxy and calls refreshViewer to swap in the delegate's viewer. Double-clicking drills
 * into a nested element and records a TreeNavigationLocation in navigationHistory, which the back
 * and forward actions walk via currentLocation. Model deltas, debug content-change events and
 * becoming visible schedule delayed UI jobs that refresh or rebuild the content, and target
 * termination clears it. With link-with-source checked, selections are revealed in the source view
 * by a path built from the history plus the delegate's selection.
 */
package com._1c.g5.v8.dt.internal.debug.ui.values;

import com._1c.g5.v8.dt.common.ui.controls.search.InMemorySearchHistory;
import com._1c.g5.v8.dt.common.ui.controls.search.SearchBox;
import com._1c.g5.v8.dt.debug.core.model.IBslStackFrame;
import com._1c.g5.v8.dt.debug.core.model.IBslVariable;
import com._1c.g5.v8.dt.debug.core.model.IRuntimeDebugClientTarget;
import com._1c.g5.v8.dt.debug.core.model.values.IBslValue;
import com._1c.g5.v8.dt.debug.ui.values.IValuesViewDelegate;
import com._1c.g5.v8.dt.internal.debug.ui.DebugUiPlugin;
import com._1c.g5.v8.dt.internal.debug.ui.IBslDebugUiConstants;
import com._1c.g5.v8.dt.internal.debug.ui.variables.OriginalAwareIndexedVariablePartition;
import com.google.common.collect.Lists;
import com.google.inject.Inject;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.core.model.IWatchExpression;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.debug.internal.ui.DelegatingModelPresentation;
import org.eclipse.debug.internal.ui.viewers.model.ViewerAdapterService;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelChangedListener;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelDelta;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelProxy;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelProxyFactory;
import org.eclipse.debug.internal.ui.views.DebugModelPresentationContext;
import org.eclipse.debug.internal.ui.views.variables.IndexedVariablePartition;
import org.eclipse.debug.ui.AbstractDebugView;
import org.eclipse.debug.ui.IDebugModelPresentation;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

/**
 * View of values bound to the currently selected variable.
 */
public class ValuesView
    extends AbstractDebugView
    implements ISelectionListener, IValueInputListener, IModelChangedListener, IDebugEventSetListener
{

    /**
     * Delay in milliseconds for the refresh and input jobs; each notification cancels the pending
     * run and schedules it again, so notifications arriving less than 100 ms apart end in a single
     * run.
     */
    private static final long REFRESH_DELAY = 100;

    private static final String HELP_CONTEXT_ID = "com._1c.g5.v8.dt.debug.ui.values_view_context"; //$NON-NLS-1$

    @Inject
    private ValueInputListenerManager valueInputListenerManager;

    @Inject
    private ValueViewDelegateRegistry delegateRegistry;

    /**
     * Ordered drill-down history; positions are found with indexOf(currentLocation), and entries
     * dropped by storeNavigationLocation or dispose are disposed.
     */
    private List<TreeNavigationLocation> navigationHistory = new ArrayList<>();

    /**
     * Null after clearNavigationHistory; indexOf(null) is then -1, which disables back and makes
     * getFullSelectionPath return an empty list.
     */
    private TreeNavigationLocation currentLocation;

    /**
     * Delegate whose viewer is in parent; set by refreshViewer and cleared when setInput receives
     * null.
     */
    private IValuesViewDelegate delegate;

    /**
     * Proxy for the value currently shown; this view is its model-changed listener once its
     * installation job has run.
     */
    private IModelProxy modelProxy;

    /**
     * Part that supplied the current input; used for menu and tooltip titles and cast to
     * AbstractDebugView in showInSourceView.
     */
    private IWorkbenchPart sourcePart;

    /**
     * Last element taken from the source, compared by identity to skip repeated selections and to
     * match debug event sources.
     */
    private Object sourceSelectedObject;

    /**
     * Pending lazy expand request in the source view; cleaned up before a newer one replaces it.
     */
    private ViewerLazyExpandRequest request;

    /**
     * Composite hosting the delegate's controls, not the parent passed to createPartControl; every
     * child is disposed on each input change.
     */
    private Composite parent;

    private Text path;

    private SearchBox searchBox;

    private ValuesBackAction back;

    private ValuesForwardAction forward;

    private LinkWithSourceAction linkWithSource;

    private ShowInSourceAction showInSource;

    /**
     * The two jobs are created once and reused, so cancel followed by schedule folds repeated
     * requests into one run.
     */
    private RefreshValuesDelegateJob refreshJob = new RefreshValuesDelegateJob();

    private UpdateValuesInputJob updateInputJob = new UpdateValuesInputJob();

    @Override
    public void createPartControl(Composite parent)
    {
        // Actions and toolbar are made first so linkWithSource, back and forward exist before the
        // selection listeners registered below can fire.
        registerPartListener();
        createActions();
        initializeToolBar();

        Composite composite = new Composite(parent, SWT.NONE);
        // Two columns: the read-only path text and the search box share the first row, and the
        // delegate composite spans both columns below them.
        GridLayoutFactory.fillDefaults().spacing(0, 5).numColumns(2).applyTo(composite);
        GridDataFactory.fillDefaults().applyTo(composite);

        this.path = new Text(composite, SWT.READ_ONLY | SWT.BORDER);
        GridDataFactory.swtDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(this.path);

        SearchBox search = new SearchBox(composite);
        // Filters only when a delegate exists; otherwise the text stays in the box and
        // refreshViewer or the refresh job applies it later.
        search.setSearchListener((text, monitor) -> {
            if (this.delegate != null)
            {
                this.delegate.filter(text);
            }
        });
        search.setHistory(new InMemorySearchHistory());
        this.searchBox = search;
        GridDataFactory.swtDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(search);
        search.setMessage(Messages.SearchBoxPlaceholder);

        Composite delegateComposite = new Composite(composite, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(delegateComposite);
        GridDataFactory.fillDefaults().grab(true, true).span(2, 1).applyTo(delegateComposite);
        this.parent = delegateComposite;

        // Only selections from the Variables and Expressions views reach selectionChanged.
        ISelectionService selectionService = getSite().getWorkbenchWindow().getSelectionService();
        selectionService.addSelectionListener(IDebugUIConstants.ID_VARIABLE_VIEW, this);
        selectionService.addSelectionListener(IDebugUIConstants.ID_EXPRESSION_VIEW, this);

        // Registers for explicit input requests delivered to inputRequested.
        this.valueInputListenerManager.addValuesInputListeners(this);

        // Debug events drive content rebuilds and clearing on target termination; removed again in
        // dispose.
        DebugPlugin.getDefault().addDebugEventListener(this);

        String helpId = getHelpContextId();
        if (helpId != null)
        {
            PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, helpId);
        }
    }

    @Override
    protected Viewer createViewer(Composite parent)
    {
        // no viewer in view. viewer should be created by delegate
        // @see #setInput(Object)
        return null;
    }

    /**
     * Creates actions.
     * 
     */
    @SuppressWarnings("serial")
    @Override
    protected void createActions()
    {
        // Drill-down: the last element of the delegate's selection path becomes the new input, and
        // the path is stored in the history only when setInput returns true, that is when a
        // delegate matched. A value without a delegate leaves view and history unchanged.
        setAction(DOUBLE_CLICK_ACTION, new Action()
        {

            @Override
            public void run()
            {
                List<Object> delegatePath = delegate.getSelectionPath();
                if (delegatePath != null)
                {
                    boolean updated = setInput(delegatePath.get(delegatePath.size() - 1));
                    if (updated)
                    {
                        storeNavigationLocation(new TreeNavigationLocation(delegatePath));
                        if (linkWithSource.isChecked())
                        {
                            // Reveals the whole path from the history start to the newly stored
                            // location in the source view.
                            showInSourceView(getFullSelectionPath());
                        }
                    }
                }
            }
        });
    }

    @Override
    protected String getHelpContextId()
    {
        return HELP_CONTEXT_ID;
    }

    /**
     * Fill context menu.
     * 
     * @param menu the menu manager, cannot be <code>null</code>
     */
    @Override
    protected void fillContextMenu(IMenuManager menu)
    {
        // A new action is built each time the menu is filled; its label uses sourcePart's title,
        // so sourcePart must already have been set by selectionChanged or inputRequested.
        this.showInSource = new ShowInSourceAction();
        this.showInSource.setActionDefinitionId(IWorkbenchCommandConstants.NAVIGATE_SHOW_IN);
        this.showInSource.setText(MessageFormat.format(Messages.ValuesView_Show_in__0, this.sourcePart.getTitle()));
        menu.add(this.showInSource);
    }

    /**
     * Configures toolbar.
     *
     * @param toolbarManager the toolbar manager, cannot be <code>null</code>
     */
    @Override
    protected void configureToolBar(IToolBarManager toolbarManager)
    {
        // Reached through initializeToolBar in createPartControl; back and forward compute their
        // enabled state while they are built, against the still-empty history.
        this.back = new ValuesBackAction();
        this.back.setActionDefinitionId(IWorkbenchCommandConstants.NAVIGATE_BACK);
        toolbarManager.add(this.back);
        this.forward = new ValuesForwardAction();
        this.forward.setActionDefinitionId(IWorkbenchCommandConstants.NAVIGATE_FORWARD);
        toolbarManager.add(this.forward);

        toolbarManager.add(new Separator());

        this.linkWithSource = new LinkWithSourceAction();
        this.linkWithSource.setActionDefinitionId(IWorkbenchCommandConstants.NAVIGATE_TOGGLE_LINK_WITH_EDITOR);
        toolbarManager.add(this.linkWithSource);
    }

    @Override
    public void dispose()
    {
        // Undoes each registration made in createPartControl, then disposes the history locations
        // and the live model proxy before the superclass disposes the view.
        ISelectionService selectionService = getSite().getWorkbenchWindow().getSelectionService();
        selectionService.removeSelectionListener(IDebugUIConstants.ID_VARIABLE_VIEW, this);
        selectionService.removeSelectionListener(IDebugUIConstants.ID_EXPRESSION_VIEW, this);

        this.valueInputListenerManager.removeValuesInputListeners(this);

        DebugPlugin.getDefault().removeDebugEventListener(this);

        for (TreeNavigationLocation location : this.navigationHistory)
        {
            location.dispose();
        }
        this.navigationHistory.clear();

        if (this.modelProxy != null && !this.modelProxy.isDisposed())
        {
            this.modelProxy.removeModelChangedListener(this);
            this.modelProxy.dispose();
        }

        super.dispose();
    }

    @Override
    public void selectionChanged(IWorkbenchPart part, ISelection selection)
    {
        // With linking off, selections in the source views are ignored and the view keeps its
        // current input.
        if (this.linkWithSource.isChecked())
        {
            if (selection instanceof StructuredSelection)
            {
                Object element = ((StructuredSelection)selection).getFirstElement();
                // Only elements of the debug model with this identifier are shown; the same
                // identifier selects the model presentation.
                if (element instanceof IDebugElement
                    && "com._1c.g5.v8.dt.debug".equals(((IDebugElement)element).getModelIdentifier())) //$NON-NLS-1$
                {
                    // Identity check: reselecting the same element keeps the current drill-down
                    // and history instead of resetting them.
                    if (element != this.sourceSelectedObject)
                    {
                        this.sourcePart = part;
                        this.sourceSelectedObject = element;
                        this.linkWithSource
                            .setToolTipText(MessageFormat.format(Messages.ValuesView_Link_with__0, part.getTitle()));
                        // A new source element restarts navigation with a one-element history
                        // holding just that element.
                        setInput(element);
                        clearNavigationHistory();
                        storeNavigationLocation(new TreeNavigationLocation(Lists.newArrayList(element)));
                    }
                    return;
                }
            }
            // Any other selection, including an empty one or one from another debug model, clears
            // the view and forgets the source object.
            setInput(null);
            this.sourceSelectedObject = null;
        }
    }

    @Override
    public void inputRequested(IWorkbenchPart source, Object input)
    {
        // Works like selectionChanged but regardless of the link state, and a foreign or repeated
        // input is ignored instead of clearing the view.
        if (input instanceof IDebugElement
            && "com._1c.g5.v8.dt.debug".equals(((IDebugElement)input).getModelIdentifier()) //$NON-NLS-1$
            && input != this.sourceSelectedObject)
        {
            this.sourcePart = source;
            this.sourceSelectedObject = input;
            this.linkWithSource
                .setToolTipText(MessageFormat.format(Messages.ValuesView_Link_with__0, source.getTitle()));
            setInput(input);
            clearNavigationHistory();
            storeNavigationLocation(new TreeNavigationLocation(Lists.newArrayList(input)));
        }
    }

    @Override
    public void modelChanged(IModelDelta delta, IModelProxy proxy)
    {
        // A model delta only refreshes the existing delegate; the input and history stay as they
        // are.
        this.refreshJob.cancel();
        this.refreshJob.schedule(REFRESH_DELAY);
    }

    @Override
    public void handleDebugEvents(DebugEvent[] events)
    {
        for (DebugEvent event : events)
        {
            // A content change on the shown object, or on the original behind a partition,
            // rebuilds the whole input through updateInputJob, not just a refresh.
            if (isSelectedObjectEvent(event.getSource()) && event.getKind() == DebugEvent.CHANGE
                && event.getDetail() == DebugEvent.CONTENT)
            {
                this.updateInputJob.cancel();
                this.updateInputJob.schedule(REFRESH_DELAY);
            }
            // Termination of any runtime debug client target clears the view; the work is posted
            // to the display thread because setInput touches widgets, and the disposal checks
            // cover a view closed before the runnable runs.
            if (event.getKind() == DebugEvent.TERMINATE
                && event.getSource() instanceof IRuntimeDebugClientTarget)
            {
                Display display = getSite().getShell().getDisplay();
                display.asyncExec(() -> {
                    if (!display.isDisposed() && !this.parent.isDisposed())
                    {
                        setInput(null);
                    }
                });
            }
        }
    }

    @Override
    protected void becomesVisible()
    {
        // Both jobs skip work while the view is hidden, so a refresh is scheduled when it becomes
        // visible again.
        this.refreshJob.cancel();
        this.refreshJob.schedule(REFRESH_DELAY);
    }

    /**
     * Returns true only when a delegate matched and built content; null input clears the children
     * and returns false.
     */
    protected boolean setInput(Object input)
    {
        if (input == null)
        {
            for (Control control : this.parent.getChildren())
            {
                control.dispose();
                this.delegate = null;
                this.path.setText(""); //$NON-NLS-1$
            }
            return false;
        }
        try
        {
            // Order matters: the value is unwrapped, its stack frame found and the proxy replaced
            // before refreshViewer builds the content. A DebugException is rethrown unchecked, so
            // it reaches whoever called setInput.
            IValue value = extractValue(input);
            IBslStackFrame stackFrame = extractStackFrame(input, value);
            installModelProxy(value);
            return refreshViewer(value, stackFrame);
        }
        catch (DebugException e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * For an OriginalAwareIndexedVariablePartition the stack frame comes from its original object
     * instead of the unwrapped value; anything that is not an IBslValue has no stack frame and
     * yields null.
     */
    protected IBslStackFrame extractStackFrame(Object input, IValue value)
    {
        Object target = value;
        if (input instanceof OriginalAwareIndexedVariablePartition)
        {
            target = ((OriginalAwareIndexedVariablePartition)input).getOriginal();
        }
        if (target instanceof IBslValue)
        {
            return ((IBslValue)target).getStackFrame();
        }
        return null;
    }

    /**
     * BSL variables and watch expressions are unwrapped through getValue, IBslValue is tested
     * before the generic IValue, and a partition recurses on its value; any other element gives
     * null, which refreshViewer answers with false.
     */
    protected IValue extractValue(Object element) throws DebugException
    {
        if (element instanceof IBslVariable)
        {
            return ((IBslVariable)element).getValue();
        }
        if (element instanceof IWatchExpression)
        {
            return ((IWatchExpression)element).getValue();
        }
        if (element instanceof IBslValue)
        {
            return (IBslValue)element;
        }
        if (element instanceof IndexedVariablePartition)
        {
            return extractValue(((IndexedVariablePartition)element).getValue());
        }
        if (element instanceof IValue)
        {
            return (IValue)element;
        }
        return null;
    }

    /**
     * Without a value or a matching delegate nothing changes and false is returned. Otherwise the
     * old controls are disposed, the delegate builds a viewer in parent, the view's listeners are
     * hooked to it, and the input and path text are set.
     */
    protected boolean refreshViewer(IValue value, IBslStackFrame stackFrame)
    {
        if (value != null)
        {
            IValuesViewDelegate delegate = this.delegateRegistry.findMatching(value);
            if (delegate != null)
            {
                for (Control control : this.parent.getChildren())
                {
                    control.dispose();
                }

                Viewer viewer = delegate.createContent(this.parent, this, value);

                // Makes the delegate's viewer the view's viewer, so AbstractDebugView features
                // such as the context menu and key handling act on it.
                setViewer(viewer);
                this.delegate = delegate;

                if (viewer != null)
                {
                    createContextMenu(viewer.getControl());

                    // Key presses are forwarded to AbstractDebugView's key handling.
                    viewer.getControl().addKeyListener(KeyListener.keyPressedAdapter(this::handleKeyPressed));

                    // This view is the double-click listener, which runs DOUBLE_CLICK_ACTION and
                    // drills into the clicked element.
                    if (viewer instanceof StructuredViewer)
                    {
                        ((StructuredViewer)viewer).addDoubleClickListener(this);
                    }

                    viewer.addSelectionChangedListener(new ISelectionChangedListener()
                    {

                        @SuppressWarnings("hiding")
                        @Override
                        public void selectionChanged(SelectionChangedEvent event)
                        {
                            // Uses the local delegate this viewer was built with, not the field,
                            // and skips empty selections so clearing a selection does not move the
                            // source view.
                            if (ValuesView.this.linkWithSource.isChecked() && !event.getSelection().isEmpty())
                            {
                                List<Object> delegatePath = delegate.getSelectionPath();
                                if (delegatePath != null)
                                {
                                    // The source-view path is the concatenation of the history
                                    // paths up to the current one followed by the delegate's
                                    // current selection. For history [[v], [v, a]] at [v, a]
                                    // and delegate path [b], the path revealed is [v, v, a, b].
                                    List<Object> path = getFullSelectionPath();
                                    path.addAll(path.size(), delegatePath);
                                    showInSourceView(path);
                                }
                            }
                        }
                    });
                }

                // The search text is applied before setInput so the first content shown is already
                // filtered.
                if (!this.searchBox.getText().isEmpty())
                {
                    delegate.filter(this.searchBox.getText());
                }
                delegate.setInput(value, stackFrame);
                this.path.setText(getText(value));
                this.parent.layout(true);

                return true;
            }
        }
        return false;
    }

    protected void storeNavigationLocation(TreeNavigationLocation location)
    {
        if (this.currentLocation != null)
        {
            // Disposes and drops every location after the current one before appending, so a new
            // navigation from a back-stepped position discards the forward branch. With history
            // [A, B, C] and current B, storing D leaves [A, B, D].
            List<TreeNavigationLocation> forwardLocations = this.navigationHistory
                .subList(this.navigationHistory.indexOf(this.currentLocation) + 1, this.navigationHistory.size());
            forwardLocations.forEach(TreeNavigationLocation::dispose);
            forwardLocations.clear();
        }
        // The new location is appended at the end and becomes current.
        this.navigationHistory.add(this.navigationHistory.size(), location);
        this.currentLocation = location;
        // Back and forward enablement depends on the current index, which has just changed.
        this.back.update();
        this.forward.update();
    }

    /**
     * Only the last element of the location's path becomes the input; the history, currentLocation
     * and sourceSelectedObject are left as they are.
     */
    protected void restoreNavigationLocation(TreeNavigationLocation location)
    {
        setInput(location.getPath().get(location.getPath().size() - 1));
    }

    protected void clearNavigationHistory()
    {
        // Entries are dropped here without being disposed; both callers follow with
        // storeNavigationLocation, which refreshes the toolbar state.
        this.currentLocation = null;
        this.navigationHistory.clear();
    }

    /**
     * Concatenates the paths of the history entries in order, up to and including the current
     * location. A new list is returned on each call, so callers may append to it.
     */
    protected List<Object> getFullSelectionPath()
    {
        List<Object> result = new ArrayList<>();
        // If currentLocation is null, indexOf gives -1, so subList(0, 0) is empty and the result
        // is an empty list.
        for (TreeNavigationLocation location : this.navigationHistory.subList(0,
            this.navigationHistory.indexOf(this.currentLocation) + 1))
        {
            result.addAll(location.getPath());
        }
        return result;
    }

    /**
     * Expands and reveals the given element path in the source view.
     *
     * @param path the path of elements to reveal
     */
    private void showInSourceView(List<Object> path)
    {
        // sourcePart must be an AbstractDebugView whose viewer is a TreeViewer, otherwise these
        // casts fail.
        AbstractDebugView sourceView = (AbstractDebugView)this.sourcePart;
        TreeViewer treeViewer = (TreeViewer)sourceView.getViewer();
        // Only one expand request is kept; the earlier one is cleaned up so two expansions do not
        // run against the same tree at once.
        if (this.request != null)
        {
            this.request.cleanup();
        }
        this.request = new ViewerLazyExpandRequest(treeViewer, path);
        this.request.schedule();
    }

    private IDebugModelPresentation getModelPresentation()
    {
        // Looks up the presentation registered for this debug model identifier inside the
        // workbench's delegating model presentation.
        return ((DelegatingModelPresentation)DebugUIPlugin.getModelPresentation())
            .getPresentation("com._1c.g5.v8.dt.debug"); //$NON-NLS-1$
    }

    private void installModelProxy(Object input)
    {
        // The previous proxy is detached and disposed before a new one is installed, so change
        // events from a stale value stop scheduling refreshes, also when its installation job
        // has not run yet.
        if (this.modelProxy != null && !this.modelProxy.isDisposed())
        {
            this.modelProxy.removeModelChangedListener(this);
            this.modelProxy.dispose();
        }

        // The context names the values view and this part, and carries the model presentation for
        // the proxy.
        DebugModelPresentationContext presentationContext = new DebugModelPresentationContext(
            IBslDebugUiConstants.ID_VALUES_VIEW, this, getModelPresentation());

        IModelProxy proxy = null;
        // No factory or no proxy leaves modelProxy null, so model deltas for this value never
        // schedule a refresh.
        IModelProxyFactory modelProxyFactory = ViewerAdapterService.getModelProxyFactory(input);
        if (modelProxyFactory != null)
        {
            proxy = modelProxyFactory.createModelProxy(input, presentationContext);
        }
        if (proxy != null)
        {
            ValueModelProxy finalProxy = (ValueModelProxy)proxy;
            // Installation runs as a background system job in the order init, add listener,
            // initialize, so the listener is attached before initialize runs.
            Job job = new Job("Model Proxy installed notification job") //$NON-NLS-1$
            {

                @Override
                protected IStatus run(IProgressMonitor monitor)
                {
                    // A proxy replaced before this job ran stays disposed and is not installed.
                    if (finalProxy.isDisposed())
                    {
                        return Status.OK_STATUS;
                    }
                    finalProxy.init(presentationContext);
                    finalProxy.addModelChangedListener(ValuesView.this);
                    finalProxy.initialize();
                    return Status.OK_STATUS;
                }
            };
            job.setSystem(true);
            job.schedule();
        }
        // Assigned at once, before the job runs, so a following installModelProxy can dispose this
        // proxy and the job then sees it as disposed.
        this.modelProxy = proxy;
    }

    /**
     * BSL values show their path and other values show their value string; a failure is logged and
     * gives an empty path text.
     */
    private String getText(IValue value)
    {
        if (value instanceof IBslValue)
        {
            return ((IBslValue)value).getPath().toString();
        }
        try
        {
            return value.getValueString();
        }
        catch (DebugException e)
        {
            DebugUiPlugin.log(e.getStatus());
            return ""; //$NON-NLS-1$
        }
    }

    /**
     * True on an identity match with the source object. For a partition, the original is
     * unwrapped, twice if it is a BslIndexedValuePartition, and the event source matches when it
     * is that original or a variable whose value is that original.
     */
    private boolean isSelectedObjectEvent(Object object)
    {
        if (object == this.sourceSelectedObject)
        {
            return true;
        }
        if (this.sourceSelectedObject instanceof OriginalAwareIndexedVariablePartition)
        {
            Object original = ((OriginalAwareIndexedVariablePartition)this.sourceSelectedObject).getOriginal();
            if (original instanceof BslIndexedValuePartition)
            {
                original = ((BslIndexedValuePartition)original).getOriginal();
            }
            try
            {
                if (object == original
                    || object instanceof IVariable && ((IVariable)object).getValue() == original)
                {
                    return true;
                }
                return false;
            }
            catch (DebugException e)
            {
                // A failing getValue is logged and counts as no match.
                DebugUiPlugin.log(e.getStatus());
                return false;
            }
        }
        return false;
    }

    /**
     * Reveals the history path followed by the delegate's current selection path; with no delegate
     * or no selection path it does nothing.
     */
    private class ShowInSourceAction
        extends Action
    {

        @Override
        public void run()
        {
            List<Object> path = getFullSelectionPath();
            if (ValuesView.this.delegate != null)
            {
                List<Object> delegatePath = ValuesView.this.delegate.getSelectionPath();
                if (delegatePath != null)
                {
                    path.addAll(path.size(), delegatePath);
                    showInSourceView(path);
                }
            }
        }
    }

    private class LinkWithSourceAction
        extends Action
    {

        public LinkWithSourceAction()
        {
            // A check box that starts checked, so source selections drive the view from the start.
            super(null, IAction.AS_CHECK_BOX);
            setImageDescriptor(DebugUiPlugin.getImageDescriptor(DebugUiPlugin.IMG_LINK_WITH_SOURCE));
            setChecked(true);
        }

        @Override
        public void run()
        {
            // Turning the link on reveals the current selection at once; turning it off does
            // nothing.
            if (ValuesView.this.delegate != null && isChecked())
            {
                List<Object> path = getFullSelectionPath();
                List<Object> delegatePath = ValuesView.this.delegate.getSelectionPath();
                if (delegatePath != null)
                {
                    path.addAll(path.size(), delegatePath);
                    showInSourceView(path);
                }
            }
        }
    }

    /**
     * Steps one entry back in the history and shows that location's last element, without changing
     * the history. With [A, B, C] at C, run moves to B; back stays enabled (index 1) and forward
     * becomes enabled.
     */
    private class ValuesBackAction
        extends Action
    {

        public ValuesBackAction()
        {
            setText(Messages.ValuesView_Back);
            ISharedImages images = PlatformUI.getWorkbench().getSharedImages();
            setImageDescriptor(images.getImageDescriptor(ISharedImages.IMG_TOOL_BACK));
            setDisabledImageDescriptor(images.getImageDescriptor(ISharedImages.IMG_TOOL_BACK_DISABLED));
            update();
        }

        @Override
        public void run()
        {
            // Relies on update having disabled the action at index 0, where index - 1 would be out
            // of range.
            ValuesView.this.currentLocation = ValuesView.this.navigationHistory
                .get(ValuesView.this.navigationHistory.indexOf(ValuesView.this.currentLocation) - 1);
            restoreNavigationLocation(ValuesView.this.currentLocation);
            update();
            ValuesView.this.forward.update();
        }

        private void update()
        {
            // Enabled only when the history is non-empty and the current index is above 0.
            setEnabled(!ValuesView.this.navigationHistory.isEmpty()
                && ValuesView.this.navigationHistory.indexOf(ValuesView.this.currentLocation) > 0);
        }
    }

    /**
     * Mirror of the back action: moves one entry forward and shows that location's last element.
     */
    private class ValuesForwardAction
        extends Action
    {

        public ValuesForwardAction()
        {
            setText(Messages.ValuesView_Forward);
            ISharedImages images = PlatformUI.getWorkbench().getSharedImages();
            setImageDescriptor(images.getImageDescriptor(ISharedImages.IMG_TOOL_FORWARD));
            setDisabledImageDescriptor(images.getImageDescriptor(ISharedImages.IMG_TOOL_FORWARD_DISABLED));
            update();
        }

        @Override
        public void run()
        {
            ValuesView.this.currentLocation = ValuesView.this.navigationHistory
                .get(ValuesView.this.navigationHistory.indexOf(ValuesView.this.currentLocation) + 1);
            restoreNavigationLocation(ValuesView.this.currentLocation);
            ValuesView.this.back.update();
            update();
        }

        private void update()
        {
            // Enabled only when the current location has an entry after it; at index size - 1 it
            // is disabled.
            setEnabled(!ValuesView.this.navigationHistory.isEmpty()
                && ValuesView.this.navigationHistory.indexOf(ValuesView.this.currentLocation) < ValuesView.this.navigationHistory.size() - 1);
        }
    }

    /**
     * Refreshes the delegate on the UI thread without rebuilding it; skipped when the view is
     * disposed or hidden or has no delegate.
     */
    private class RefreshValuesDelegateJob
        extends UIJob
    {

        private RefreshValuesDelegateJob()
        {
            super("Refresh Value Delegate");
            setUser(false);
            setSystem(true);
        }

        @Override
        public IStatus runInUIThread(IProgressMonitor monitor)
        {
            if (!ValuesView.this.parent.isDisposed() && ValuesView.this.delegate != null
                && ValuesView.this.isVisible())
            {
                ValuesView.this.delegate.refresh();
                // The search text is applied again after the refresh, so the refreshed content
                // stays filtered.
                if (!ValuesView.this.searchBox.getText().isEmpty())
                {
                    ValuesView.this.delegate.filter(ValuesView.this.searchBox.getText());
                }
            }
            return Status.OK_STATUS;
        }
    }

    /**
     * Rebuilds the content from sourceSelectedObject through setInput, which replaces the proxy
     * and delegate but keeps the history; skipped on the same conditions as the refresh job.
     */
    private class UpdateValuesInputJob
        extends UIJob
    {

        private UpdateValuesInputJob()
        {
            super("Update Values Input");
            setUser(false);
            setSystem(true);
        }

        @Override
        public IStatus runInUIThread(IProgressMonitor monitor)
        {
            if (!ValuesView.this.parent.isDisposed() && ValuesView.this.delegate != null
                && ValuesView.this.isVisible())
            {
                setInput(ValuesView.this.sourceSelectedObject);
            }
            return Status.OK_STATUS;
        }
    }
}
