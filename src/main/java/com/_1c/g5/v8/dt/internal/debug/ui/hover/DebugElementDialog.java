/*
 * Shows a debug variable or watch expression in a hover popup built on DebugPopup, as a one-row
 * tree above a detail pane. createDialogArea builds a vertical sash holding a TreeModelViewer and
 * a DetailPaneProxy, copying presentation properties and filters from the Expressions or Variables
 * view it chooses to emulate. setInput then hands the viewer a DebugElementHoverRoot whose single
 * child is the element, and tree selection, model deltas and the first children update all feed
 * the detail pane. Most public accessors call checkContent, so createDialogArea must run first,
 * and dispose and isDisposed both depend on sashForm becoming null or disposed. Reflection into
 * private superclass members enables the persist actions, reads focus state and drops the anchor
 * when the location is persisted. While the tree has focus, a command context and a handler for
 * the copy action are active; they are released on focus loss or disposal.
 */
package com._1c.g5.v8.dt.internal.debug.ui.hover;

import com._1c.g5.v8.dt.debug.core.model.values.IBslValue;
import com._1c.g5.v8.dt.internal.debug.ui.DebugUiPlugin;
import com._1c.g5.v8.dt.internal.debug.ui.ViewerUpdateAdapter;
import com._1c.g5.v8.dt.internal.debug.ui.actions.ChangeVariableValueAction;
import com._1c.g5.v8.dt.internal.debug.ui.actions.VirtualCopyPathToClipboardAction;
import com._1c.g5.v8.dt.internal.debug.ui.actions.VirtualCopyToClipboardAction;
import com._1c.g5.v8.dt.internal.debug.ui.actions.WatchAction;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.expressions.Expression;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.core.model.IWatchExpression;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IChildrenUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IViewerUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.PresentationContext;
import org.eclipse.debug.internal.ui.viewers.model.provisional.TreeModelViewer;
import org.eclipse.debug.internal.ui.views.variables.details.DefaultDetailPane;
import org.eclipse.debug.internal.ui.views.variables.details.DetailPaneProxy;
import org.eclipse.debug.internal.ui.views.variables.details.IDetailPaneContainer;
import org.eclipse.debug.ui.AbstractDebugView;
import org.eclipse.debug.ui.DebugPopup;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.commands.ActionHandler;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tracker;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.ActiveShellExpression;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.handlers.IHandlerActivation;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * This class create custom popup dialog for debug elements on instance
 * {@link DebugPopup}.
 */
@SuppressWarnings("restriction")
public class DebugElementDialog
    extends DebugPopup
{

    /**
     * The id of the context menu used on the popup dialog.
     */
    public static final String POPUP_DEBUG_MENU_ID = "com._1c.g5.v8.dt.debug.ui.menu.hoverPopup"; //$NON-NLS-1$

    /**
     * Preference key for the sash weights
     */
    protected static final String PREF_INSPECT_POPUP_SASH_WEIGHTS = "com._1c.g5.v8.dt.debug.ui.inspectPopupSashWeights"; //$NON-NLS-1$

    /**
     * Min dialog width.
     */
    private static final int MIN_WIDTH = 100;

    /**
     * Min dialog height.
     */
    private static final int MIN_HEIGHT = 150;

    /**
     * Composite for detail pane control.
     */
    private Composite detailPaneComposite;

    /**
     * Detail pane.
     */
    private DetailPaneProxy detailPane;

    /**
     * Variable value viewer.
     */
    private TreeModelViewer viewer;

    /**
     * Sash form for variable viewer and detail pane.
     */
    private SashForm sashForm;

    /**
     * Viewer tree.
     */
    private Tree tree;

    /**
     * Emulate viewer context.
     */
    private IPresentationContext context;

    /**
     * Debug element of the dialog.
     */
    private IDebugElement element;
    
    /**
     * Popup menu actions
     */
	private List<IAction> globalActions = new ArrayList<>();
	
    /**
     * Id of current active context
     */
	private IContextActivation activeContext;
	
    /**
     * List of handler activations
     */
	private List<IHandlerActivation> handlerActivations = Lists.newArrayListWithExpectedSize(2);

	/**
	 * Listener for move the dialog.
	 */
	private final MouseAdapter dialogMoveListener = new MouseAdapter()
	{

		@Override
		public void mouseDown(MouseEvent e)
		{
			// Before the shell is created or after it is closed there is nothing to move, so the
			// press is ignored.
			Shell shell = getShell();
			if (shell == null || shell.isDisposed())
				return;
			// The tracker starts as a stippled outline at the shell's current bounds, so the user
			// drags an outline rather than the live window.
			Tracker tracker = new Tracker(shell.getDisplay(), SWT.NONE);
			tracker.setStippled(true);
			Rectangle bounds = shell.getBounds();
			Rectangle[] r = new Rectangle[] { bounds };
			tracker.setRectangles(r);

			// open() blocks until the mouse is released or the drag is cancelled, and returns
			// false on cancel, which leaves the shell where it was.
			boolean moved = tracker.open();
			// The shell can be disposed while the tracker's loop runs, so disposal is checked
			// again before the new rectangle is applied.
			if (moved && !shell.isDisposed())
			{
				shell.setBounds(tracker.getRectangles()[0]);
			}

			// A new Tracker is created on each press, so it is disposed here to release its native
			// resources.
			tracker.dispose();
		}
	};

    /**
     * Constructor
     * 
     * @param parent parent shell control
     * @param anchor location to anchor the popup dialog
     */
    public DebugElementDialog(Shell parent, Point anchor, String commandId)
    {
        super(parent, anchor, commandId);
        // Runs after super so that the superclass fields set by reflection already exist, and
        // before createContents so the persist actions are in place when the widgets are built.
        showPersistActions();
    }

    /*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.debug.ui.DebugPopup#createContents(org.eclipse.swt.
	 * widgets.Composite)
	 */
    @Override
    public Control createContents(Composite parent)
    {
        // Only delegates; the superclass calls createDialogArea and createTitleControl from here,
        // and no content-dependent accessor works until this has run.
        return super.createContents(parent);
    }

    /**
     * Setting input to the viewer
     * 
     * @param content debug element
     */
    public void setInput(IDebugElement content)
    {
        // Throws IllegalArgumentException if the dialog area is not built yet. Content that is
        // neither an IVariable nor an IWatchExpression leaves both the element and the viewer
        // input unchanged.
        checkContent();
        if (content instanceof IVariable)
        {
            this.element = content;
            // The anonymous subclass supplies the value for the root. A DebugException is logged
            // and null is returned instead of propagating.
            this.viewer.setInput(new DebugElementHoverRoot<IVariable>((IVariable)content)
                        {
                            @Override
                            protected IBslValue getValue(IVariable rootElement)
                            {
                                try
                                {
                                    return (IBslValue) rootElement.getValue();
                                }
                                catch (DebugException e)
                                {
                                    DebugUiPlugin.log(e);
                                    return null;
                                }
                            }
                        });
        }
        if (content instanceof IWatchExpression)
        {
            this.element = content;
            // Unlike the variable branch, a watch expression's getValue declares no
            // DebugException, so its result is cast and returned directly.
            this.viewer.setInput(new DebugElementHoverRoot<IWatchExpression>((IWatchExpression)content)
                        {
                            @Override
                            protected IBslValue getValue(IWatchExpression rootElement)
                            {
                                return (IBslValue) rootElement.getValue();
                            }
                        });
        }
    }

    /**
     * Getter for current debug element
     * 
     * @return debug element or null
     */
    public IDebugElement getElement()
    {
        // Returns null until setInput has received a supported element.
        checkContent();
        return this.element;
    }

    /**
     * Setting specific foreground to viewers that can be changed during the lifetime
     * of the dialog
     * 
     * @param c foreground color
     */
    public void setForeground(Color c)
    {
        checkContent();
        // The color is applied to the detail pane's current control, its composite and the tree,
        // so the whole popup shares one foreground.
        this.detailPane.getCurrentControl().setForeground(c);
        this.detailPaneComposite.setForeground(c);
        this.viewer.getTree().setForeground(c);
    }

    /**
     * Setting specific background to viewers that can be changed during the
     * lifetime of the dialog
     * 
     * @param c background color
     */
    public void setBackground(Color c)
    {
        checkContent();
        this.detailPane.getCurrentControl().setBackground(c);
        this.detailPaneComposite.setBackground(c);
        this.viewer.getTree().setBackground(c);
    }

    /**
     * Setting focus for dialog inner tree control
     */
    public void setFocus()
    {
        checkContent();
        this.viewer.getTree().setFocus();
    }

    /**
     * The sash weights can be changed during runtime of the dialog. Update
     * current values of the sash weights.
     */
    public void initSashWeights(int firstPartWeight, int secondPartWeight)
    {
        // Both weights must be positive: (0, 5) throws IllegalArgumentException, and this check
        // runs before the content check.
        Preconditions.checkArgument((firstPartWeight > 0) && (secondPartWeight > 0),
                                    "Sash weights must be greater than zero: %s, %s", firstPartWeight, //$NON-NLS-1$
                                    secondPartWeight);
        checkContent();
        // Exactly two weights are passed, one for each child of the sash: the viewer tree first,
        // then the detail pane composite.
        this.sashForm.setWeights(new int[] { firstPartWeight, secondPartWeight });
    }

    /**
     * Returns this dialog's background control.
     * 
     * @return background control
     */
    public Control getBackgroundControl()
    {
        checkContent();
        return this.sashForm;
    }

    /**
     * Returns this dialogs sash weights
     */
    public int[] getSashWeights()
    {
        checkContent();
        // Returns one weight per sash child; saveDialogBounds relies on there being exactly two.
        return this.sashForm.getWeights();
    }

    /**
     * Disposes the detail pane and the presentation context.
     */
    public void dispose()
    {
        // Guarded, so a second call, or a call after the sash widget was disposed, does nothing.
        // Setting sashForm to null afterward makes isDisposed return true and makes later
        // checkContent calls throw.
        if (!isDisposed())
        {
            checkContent();
            this.detailPane.dispose();
            this.context.dispose();
            this.sashForm = null;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.debug.ui.DebugPopup#saveDialogBounds(org.eclipse.swt.widgets.Shell)
     */
    @Override
    public void saveDialogBounds(Shell shell)
    {
        // The superclass persists the bounds first; the sash weights are then stored as
        // "first:second", so weights {300, 700} become "300:700" under
        // PREF_INSPECT_POPUP_SASH_WEIGHTS.
        super.saveDialogBounds(shell);
        if (!isDisposed())
        {
            int[] sashWeights = getSashWeights();
            // Nothing is stored unless there are exactly two weights, so the saved string always
            // has a single colon.
            if (sashWeights.length == 2)
            {
                StringBuilder sb = new StringBuilder();
                sb.append(sashWeights[0]).append(':').append(sashWeights[1]);
                DebugUiPlugin.getDefault().getPreferenceStore().setValue(PREF_INSPECT_POPUP_SASH_WEIGHTS, sb.toString());
            }
        }
    }

    /**
     * @return true is dialog was disposed, false otherwise
     */
    public boolean isDisposed()
    {
        // True both before createDialogArea has run and after dispose or widget disposal.
        if ((this.sashForm == null) || this.sashForm.isDisposed())
        {
            return true;
        }
        return false;
    }

    /**
     * @return should location be persist
     */
    public boolean getPersistLocation()
    {
        // Delegates to the superclass; getInitialLocation reads it to decide whether to clear the
        // anchor.
        return super.getPersistLocation();
    }

    /**
     * @return should size be persist
     */
    public boolean getPersistSize()
    {
        return super.getPersistSize();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.debug.ui.DebugPopup#getInitialSize()
     */
    @Override
    public Point getInitialSize()
    {
        // Clamps each dimension independently: a superclass size of 80x200 becomes 100x200. The
        // point returned by super is modified in place.
        Point initialSize = super.getInitialSize();
        initialSize.x = Math.max(initialSize.x, MIN_WIDTH);
        initialSize.y = Math.max(initialSize.y, MIN_HEIGHT);
        return initialSize;
    }

    /**
     * @return true if dialog is focused, false otherwise
     */
    public boolean isDialogFocused()
    {
        Class<?> popupDialogClass;
        // Get private value
        try
        {
            // The superclass of DebugPopup (PopupDialog) owns the private listenToDeactivate flag,
            // which is read by name.
            popupDialogClass = DebugElementDialog.class.getSuperclass().getSuperclass();
            Field declaredField = popupDialogClass.getDeclaredField("listenToDeactivate"); //$NON-NLS-1$
            declaredField.setAccessible(true);
            boolean listenToDeactivate = declaredField.getBoolean(this);
            // Returns true only when that flag is set and the focus control does not currently
            // hold focus; any reflection failure is logged and gives false.
            if (listenToDeactivate && !getFocusControl().isFocusControl())
                return true;
            return false;
        }
        catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e)
        {
            DebugUiPlugin.log(e);
            return false;
        }
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.debug.ui.DebugPopup#createDialogArea(org.eclipse.swt.
     * widgets.Composite)
     */
    @Override
    protected Control createDialogArea(Composite parent)
    {
        // The sash takes the parent's style bits; vertical orientation stacks the first child, the
        // tree, above the detail pane.
        this.sashForm = new SashForm(parent, parent.getStyle());
        this.sashForm.setOrientation(SWT.VERTICAL);

        // May be null when neither the Expressions view nor the Variables view is open, in which
        // case no properties, filters or emulated viewer are copied.
        AbstractDebugView viewToEmulate = getViewToEmulate();

        // The context always uses the Variables view id, whichever view is emulated; copying that
        // view's properties makes labels and columns match it.
        this.context = new PresentationContext(IDebugUIConstants.ID_VARIABLE_VIEW);
        if (viewToEmulate != null)
        {
            // Assumes the emulated view's viewer is a TreeModelViewer.
            IPresentationContext viewViewerContext = ((TreeModelViewer)viewToEmulate.getViewer()).getPresentationContext();
            for (String property : viewViewerContext.getProperties())
            {
                this.context.setProperty(property, viewViewerContext.getProperty(property));
            }
        }

        this.viewer =
            new TreeModelViewer(this.sashForm, SWT.NO_TRIM | SWT.MULTI | SWT.VIRTUAL, this.context);
        // Expanding one level makes the root's single child, the element itself, show as soon as
        // the input is set.
        this.viewer.setAutoExpandLevel(1);

        if (viewToEmulate != null)
        {
            StructuredViewer structureViewer = (StructuredViewer)viewToEmulate.getViewer();
            if (structureViewer != null)
            {
                // The emulated view's filter instances are added as they are, so the popup hides
                // the same entries as that view.
                for (ViewerFilter filter : structureViewer.getFilters())
                {
                    this.viewer.addFilter(filter);
                }
            }
        }

        this.detailPaneComposite = new Composite(this.sashForm, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(this.detailPaneComposite);
        GridDataFactory.fillDefaults().applyTo(this.detailPaneComposite);
        // The container defined below gives the proxy this composite as parent and this viewer's
        // selection; display(null) shows the pane empty until the first children update selects
        // the element.
        this.detailPane = new DetailPaneProxy(new DetailPaneContainer());
        this.detailPane.display(null);

        this.tree = this.viewer.getTree();
        // A user selection in the tree and any model delta both redisplay the detail pane from the
        // viewer's current selection.
        this.tree.addSelectionListener(new SelectionAdapter()
                    {
                        @Override
                        public void widgetSelected(SelectionEvent e)
                        {
                            updateDetailPane();
                        }
                    });
        this.viewer.addModelChangedListener((delta, proxy) ->
                {
                    updateDetailPane();
                });

        this.viewer.addViewerUpdateListener(new ViewerUpdateAdapter()
                {
                    @Override
                    public void updateComplete(IViewerUpdate update)
                    {
                        // Acts on the first completed children update only: it selects the
                        // element's path, shows it in the detail pane, then removes itself so
                        // later updates do not override the user's selection.
                        if (update instanceof IChildrenUpdate)
                        {
                            TreeSelection selection =
                                new TreeSelection(new TreePath(new Object[] { DebugElementDialog.this.element }));
                            DebugElementDialog.this.viewer.setSelection(selection);
                            DebugElementDialog.this.detailPane.display(selection);
                            DebugElementDialog.this.viewer.removeViewerUpdateListener(this);
                        }
                    }
                });

        // The menu carries POPUP_DEBUG_MENU_ID; populateMenu must run after the viewer exists
        // because every action is built on it.
        MenuManager manager = new MenuManager(null, POPUP_DEBUG_MENU_ID);
        Menu menu = manager.createContextMenu(this.tree);
        populateMenu(manager, viewToEmulate);
        this.viewer.getControl().setMenu(menu);
        // Reskins the new widget subtree so the current theme styling reaches it.
        this.sashForm.reskin(SWT.ALL);

        // Must follow the assignment of tree, because initialize registers its listeners on it and
        // builds its expression from the current shell.
        initialize();

        // The tree, not the sash, is returned as the dialog area control.
        return this.tree;
    }
    
    /*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.ui.DebugPopup#createTitleControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createTitleControl(Composite parent)
	{
		Control titleControl = super.createTitleControl(parent);

        // Both the title control and its parent get the move listener, so a press anywhere on the
        // title row starts a drag.
        titleControl.addMouseListener(this.dialogMoveListener);
        parent.addMouseListener(this.dialogMoveListener);
        return titleControl;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.ui.DebugPopup#getInitialLocation(org.
	 * eclipse.swt.graphics.Point)
	 */
	@Override
	protected Point getInitialLocation(Point initialSize)
	{
		// With a persisted location, the private fAnchor in DebugPopup is cleared so the hover
		// anchor stops driving placement and the saved position can apply; if reflection fails,
		// the error is logged and the anchor stays.
		if (getPersistLocation())
		{
			Class<?> debugPopupClass = null;
			// Get private value
			try
			{
				debugPopupClass = DebugElementDialog.class.getSuperclass();
				Field declaredField = debugPopupClass.getDeclaredField("fAnchor"); //$NON-NLS-1$
				declaredField.setAccessible(true);
				declaredField.set(this, null);
			}
			catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e)
			{
				DebugUiPlugin.log(e);
			}

		}
		return super.getInitialLocation(initialSize);
	}

    /**
     * Check that the content has been created
     */
    protected void checkContent()
    {
        // Reports the missing content as an IllegalArgumentException carrying this message.
        Preconditions.checkArgument(this.sashForm != null, "Content must be crated first, invoke createContent(Shell, Composite)"); //$NON-NLS-1$
    }

    /**
     * Populating popup context menu
     * 
     * @param manager action manager
     * @param emulateView AbstractDebugView
     */
    protected void populateMenu(MenuManager manager, AbstractDebugView emulateView)
    {
        // The change-value action uses the tree's shell as the parent for its own UI. Items are
        // added in order: change value, watch, copy, copy path.
        IAction valueAction = new ChangeVariableValueAction(this.viewer, this.viewer.getTree()
                    .getShell());
        IAction watchAction = new WatchAction(this.viewer);
        manager.add(valueAction);
        manager.add(watchAction);
        VirtualCopyToClipboardAction copyToClipboardAction = new VirtualCopyToClipboardAction(this.viewer);
        if (emulateView != null)
            copyToClipboardAction.setEmulateModelViewer((TreeModelViewer)emulateView.getViewer());
        manager.add(copyToClipboardAction);
        manager.add(new VirtualCopyPathToClipboardAction(this.viewer));
        // Only the copy action becomes a global action with a key binding. The immutable List.of
        // replaces the initial ArrayList, and activateContexts iterates it.
        this.globalActions = List.of(copyToClipboardAction);
    }

    /**
     * Get current view site
     * 
     * @return AbstractDebugView view site
     */
    protected AbstractDebugView getViewToEmulate()
    {
        // Preference order: visible Expressions view, then visible Variables view, then an open
        // but hidden Expressions view, then the Variables view or null. With both open and only
        // the Variables view visible, the Variables view is chosen.
        IWorkbenchPage workPage = DebugUiPlugin.getActivePage();

        AbstractDebugView expressionView =
            (AbstractDebugView)workPage.findView(IDebugUIConstants.ID_EXPRESSION_VIEW);
        if (expressionView != null && expressionView.isVisible())
            return expressionView;

        AbstractDebugView variableView =
            (AbstractDebugView)workPage.findView(IDebugUIConstants.ID_VARIABLE_VIEW);
        if (variableView != null && variableView.isVisible())
            return variableView;

        if (expressionView != null)
            return expressionView;

        return variableView;
    }

    /**
     * The detail pane must be update with new selection.
     */
    protected void updateDetailPane()
    {
        // Assumes the viewer's selection is structured; the same cast is used in the container.
        this.detailPane.display((IStructuredSelection)this.viewer.getSelection());
    }

    /**
     * Hack dialog settings for show persist actions.
     */
    private void showPersistActions()
    {
        Class<?> popupDialogClass = null;
        // Get private value
        try
        {
            // Sets the private showPersistActions flag on PopupDialog, then calls its
            // initializeWidgetState so the flag is taken into account. Any reflection failure is
            // only logged, and the superclass defaults remain.
            popupDialogClass = DebugElementDialog.class.getSuperclass().getSuperclass();
            Field declaredField = popupDialogClass.getDeclaredField("showPersistActions"); //$NON-NLS-1$
            declaredField.setAccessible(true);
            declaredField.setBoolean(this, true);

            Method declaredMethod = popupDialogClass.getDeclaredMethod("initializeWidgetState"); //$NON-NLS-1$
            declaredMethod.setAccessible(true);
            declaredMethod.invoke(this);
        }
        catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException
                | NoSuchMethodException | InvocationTargetException e)
        {
            DebugUiPlugin.log(e);
        }
    }

    /**
     * Make active popup shortcuts.
     */
    private void initialize()
    {
    	// The expression limits both the handler activations and the context activation to the
    	// time this popup's shell is active.
    	ActiveShellExpression expression = new ActiveShellExpression(getShell());
        IContextService contextService = PlatformUI.getWorkbench().getService(IContextService.class);
        IHandlerService handlerService = PlatformUI.getWorkbench().getAdapter(IHandlerService.class);
        // Gaining focus activates the context and handlers and losing it releases them, so the
        // shortcuts work only while the tree is focused.
        this.tree.addFocusListener(new FocusListener()
        {
			
			@Override
			public void focusLost(FocusEvent e)
			{
				deactivateContexts(handlerService, contextService);
			}
			
			@Override
			public void focusGained(FocusEvent e)
			{
				activateContexts(handlerService, contextService, expression);
			}
		});
        // Disposal also releases the activations, so nothing stays active after the tree goes away
        // without a focus-lost event.
        this.tree.addDisposeListener(e -> deactivateContexts(handlerService, contextService));
    }

    private void activateContexts(IHandlerService handlerService, IContextService contextService, Expression expression)
    {
        // activeContext doubles as a guard: repeated focus-gained events without a focus loss in
        // between do not register the handlers twice.
        if (this.activeContext != null) return;
        // Each global action's handler is bound to the action's definition id, which links the key
        // binding to that action.
        for (IAction action : this.globalActions)
            this.handlerActivations.add(handlerService.activateHandler(action.getActionDefinitionId(), 
                new ActionHandler(action), expression, false));
    	this.activeContext = contextService.activateContext("com._1c.g5.v8.dt.ui.context", expression); //$NON-NLS-1$
    }

    private void deactivateContexts(IHandlerService handlerService, IContextService contextService) 
    {
        // Does nothing when nothing is active, so a focus loss followed by disposal does not
        // release anything twice.
        if (this.activeContext == null) return;
        // Handlers are released and the list is cleared before the context is released, so the
        // next activation starts with an empty list; clearing activeContext re-arms the guard.
        handlerService.deactivateHandlers(this.handlerActivations);
        this.handlerActivations.clear();
        contextService.deactivateContext(this.activeContext);
        this.activeContext = null;
    }

    /**
     * Detail pane container
     */
    private class DetailPaneContainer
        implements IDetailPaneContainer
    {

        /*
         * (non-Javadoc)
         * 
         * @see
         * org.eclipse.debug.internal.ui.views.variables.details.IDetailPaneContainer#
         * getCurrentPaneID()
         */
        @Override
        public String getCurrentPaneID()
        {
            // The proxy asks the container for the current pane id, and the container answers from
            // the proxy itself.
            return DebugElementDialog.this.detailPane.getCurrentPaneID();
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * org.eclipse.debug.internal.ui.views.variables.details.IDetailPaneContainer#
         * getCurrentSelection()
         */
        @Override
        public IStructuredSelection getCurrentSelection()
        {
            // The detail pane always follows this popup's viewer, never the emulated view's
            // selection.
            return (IStructuredSelection)DebugElementDialog.this.viewer.getSelection();
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * org.eclipse.debug.internal.ui.views.variables.details.IDetailPaneContainer#
         * refreshDetailPaneContents()
         */
        @Override
        public void refreshDetailPaneContents()
        {
            // Redisplays the viewer's current selection, the same path updateDetailPane takes.
            DebugElementDialog.this.detailPane.display(getCurrentSelection());
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * org.eclipse.debug.internal.ui.views.variables.details.IDetailPaneContainer#
         * getParentComposite()
         */
        @Override
        public Composite getParentComposite()
        {
            // Each detail pane control is created inside this composite, the second child of the
            // sash.
            return DebugElementDialog.this.detailPaneComposite;
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * org.eclipse.debug.internal.ui.views.variables.details.IDetailPaneContainer#
         * getWorkbenchPartSite()
         */
        @Override
        public IWorkbenchPartSite getWorkbenchPartSite()
        {
            // The popup is not a workbench part, so there is no site to supply.
            return null;
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * org.eclipse.debug.internal.ui.views.variables.details.IDetailPaneContainer#
         * paneChanged(java.lang.String)
         */
        @Override
        public void paneChanged(String id)
        {
            // if non-SWT pane is selected
            if (id.equals(DefaultDetailPane.ID))
            {
                // Only the default detail pane gets the system info colors, matching a tooltip;
                // controls of other panes keep the colors they were created with.
                Display display = DebugElementDialog.this.getParentShell().getDisplay();
                Control currentControl = DebugElementDialog.this.detailPane.getCurrentControl();
                currentControl.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
                currentControl.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
            }
        }
    }
}
