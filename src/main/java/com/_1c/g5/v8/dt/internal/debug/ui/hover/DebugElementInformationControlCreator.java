/*
 * Shows debug hovers whose body is a DebugElementDialog placed inside a JFace
 * AbstractInformationControl instead of its own window. The outer control passes colors, focus,
 * input and visibility on to the dialog. When the dialog's persisted size and location are turned
 * on, they replace the hover's own sizing. The weights of the dialog's tree/details sash come from
 * the plugin's dialog settings when content is created, and a resizable hover writes them back
 * when it is hidden or disposed. The dialog must exist before create() runs, because createContent
 * builds into it.
 */
package com._1c.g5.v8.dt.internal.debug.ui.hover;

import com._1c.g5.v8.dt.internal.debug.ui.DebugUiPlugin;

import java.lang.reflect.Field;

import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.text.AbstractInformationControl;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IInformationControlExtension2;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * Creates hover controls for debug elements, and each one is resizable.
 */
public class DebugElementInformationControlCreator implements IInformationControlCreator
{
    private static class ExpressionInformationControl
        extends AbstractInformationControl
        implements IInformationControlExtension2
    {
        /**
         * A color counts as bright when its red, green and blue sum to more than this, about half
         * of 3 * 255 = 765: white gives 765 and is bright, while grey 127,127,127 gives 381 and is
         * not.
         */
        private static final int BRIGHT_THRESHOLD = 382;

        private static final String SASH_WEIGHT_TREE = "SashWeightTree"; //$NON-NLS-1$

        private static final String SASH_WEIGHT_DETAILS = "SashWeightDetails"; //$NON-NLS-1$

        /**
         * The embedded dialog that owns the tree and details widgets; every override below
         * forwards to it.
         */
        private DebugElementDialog debugElementDialog;

        ExpressionInformationControl(Shell parentShell, boolean resize)
        {
            super(parentShell, resize);
            // Assigned before create(), since create() calls createContent, which reads this
            // field. The anchor and command id are null.
            debugElementDialog = new DebugExpressionInformationControl(parentShell, null, null);
            create();
        }

        @Override
        public Point computeSizeHint()
        {
            // When the dialog persists its size, that size replaces the hover's computed hint.
            if (!debugElementDialog.getPersistSize())
            {
                return super.computeSizeHint();
            }

            return debugElementDialog.getInitialSize();
        }

        @Override
        public void dispose()
        {
            // Settings are saved before the dialog is disposed, because the sash weights are read
            // from the dialog's widgets.
            persistSettings(getShell());
            debugElementDialog.dispose();
            super.dispose();
        }

        @Override
        public boolean isFocusControl()
        {
            // The hover counts as focused if either its own shell or the embedded dialog has
            // focus.
            if (!super.isFocusControl() && !debugElementDialog.isDialogFocused())
            {
                return false;
            }

            return true;
        }

        @Override
        public void setVisible(boolean visible)
        {
            if (!visible)
            {
                // A request to hide is dropped while the dialog holds focus, so the hover stays on
                // screen and no settings are saved.
                if (debugElementDialog.isDialogFocused())
                {
                    return;
                }

                persistSettings(getShell());
            }
            super.setVisible(visible);
        }

        @Override
        public void setForegroundColor(Color foreground)
        {
            super.setForegroundColor(foreground);
            debugElementDialog.setForeground(foreground);
        }

        @Override
        public void setBackgroundColor(Color background)
        {
            super.setBackgroundColor(background);
            debugElementDialog.setBackground(background);
        }

        @Override
        public void setFocus()
        {
            super.setFocus();
            debugElementDialog.setFocus();
        }

        @Override
        public boolean hasContents()
        {
            // Reports content only once the dialog holds a non-null element.
            if (debugElementDialog.getElement() != null)
            {
                return true;
            }

            return false;
        }

        @Override
        public void setInput(Object input)
        {
            // Inputs that are not debug elements are ignored, so any earlier input stays shown.
            if (input instanceof IDebugElement)
            {
                debugElementDialog.setInput((IDebugElement)input);
            }
        }

        @Override
        public IInformationControlCreator getInformationPresenterControlCreator()
        {
            // The enriched presenter is also a resizable ExpressionInformationControl on the shell
            // it is given.
            return new DebugElementInformationControlCreator()
            {
                @Override
                public IInformationControl createInformationControl(Shell shell)
                {
                    return new ExpressionInformationControl(shell, true);
                }
            };
        }

        @Override
        public void setSize(int width, int height)
        {
            // Follows the same rule as computeSizeHint: a persisted size overrides the requested
            // width and height.
            if (!debugElementDialog.getPersistSize())
            {
                super.setSize(width, height);
            }
            else
            {
                Point initialSize = debugElementDialog.getInitialSize();
                super.setSize(initialSize.x, initialSize.y);
            }
        }

        @Override
        public void setLocation(Point location)
        {
            if (!debugElementDialog.getPersistLocation())
            {
                super.setLocation(location);
            }
            else
            {
                // The persisted location is worked out from the dialog's initial size.
                super.setLocation(debugElementDialog.getInitialLocation(debugElementDialog.getInitialSize()));
            }
        }

        @Override
        protected void createContent(Composite parent)
        {
            // A grid layout on the parent lets the dialog's background control grab all available
            // space.
            GridLayoutFactory.fillDefaults().applyTo(parent);
            GridDataFactory.fillDefaults().grab(true, true).applyTo(parent);

            debugElementDialog.createContents(parent);

            GridDataFactory.fillDefaults().grab(true, true).applyTo(debugElementDialog.getBackgroundControl());

            // Weights are applied after createContents, once the sash exists.
            initSashWeights();

            // Bright shell backgrounds switch to the system info colors; darker ones keep the
            // current colors.
            if (isBrightColor(getShell().getBackground()))
            {
                setForegroundColor(getShell().getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
                setBackgroundColor(getShell().getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
            }
        }

        protected void initSashWeights()
        {
            IDialogSettings settings = getDialogSettings(false);
            // Weights are applied only when both stored values are positive; a missing or
            // malformed key yields -1. For example, tree 3 with details 0 applies nothing.
            if (settings != null)
            {
                int tree = getIntSetting(settings, SASH_WEIGHT_TREE);
                if (tree > 0)
                {
                    int details = getIntSetting(settings, SASH_WEIGHT_DETAILS);
                    if (details > 0)
                    {
                        debugElementDialog.initSashWeights(tree, details);
                    }
                }
            }
        }

        protected void persistSettings(Shell shell)
        {
            if (shell == null || shell.isDisposed())
            {
                return;
            }

            // Only resizable hovers record sash weights.
            if (!isResizable())
            {
                return;
            }

            IDialogSettings settings = getDialogSettings(true);
            // Index 0 is the tree weight and index 1 the details weight, the same order
            // initSashWeights passes them back in.
            int[] weights = debugElementDialog.getSashWeights();
            settings.put(SASH_WEIGHT_TREE, weights[0]);
            settings.put(SASH_WEIGHT_DETAILS, weights[1]);
        }

        protected IDialogSettings getDialogSettings(boolean create)
        {
            return DebugUiPlugin.getDefault().getDialogSettings();
        }

        protected int getIntSetting(IDialogSettings settings, String key)
        {
            try
            {
                // The settings' getInt parses the stored string, so an absent or non-numeric value
                // ends up in the catch and returns -1.
                return settings.getInt(key);
            }
            catch (NumberFormatException e)
            {
            }
            return -1;
        }

        private boolean isBrightColor(Color color)
        {
            if (color.getRed() + color.getGreen() + color.getBlue() > BRIGHT_THRESHOLD)
            {
                return true;
            }
            else
            {
                return false;
            }
        }

        /**
         * Makes the dialog draw into the hover's shell instead of opening a window of its own.
         */
        class DebugExpressionInformationControl
            extends DebugElementDialog
        {

            public DebugExpressionInformationControl(Shell shell, Point anchor, String commandId)
            {
                super(shell, anchor, commandId);
            }

            @Override
            public Control createContents(Composite parent)
            {
                // Window's shell field is private; point it at the hover's shell via reflection
                try
                {
                    Field shellField = Window.class.getDeclaredField("shell"); //$NON-NLS-1$
                    shellField.setAccessible(true);
                    shellField.set(this, parent.getShell());
                }
                catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e)
                {
                    DebugUiPlugin.log(e);
                }

                Shell shell = getShell();
                // The shell is configured and gets its focus listener before the base class builds
                // the contents.
                configureShell(shell);
                shell.addListener(SWT.FocusOut, new Listener()
                {
                    @Override
                    public void handleEvent(Event event)
                    {
                        // The dialog's bounds are saved each time the hover shell loses focus.
                        saveDialogBounds(shell);
                    }
                });

                if (!getPersistSize())
                {
                    // Without a persisted size, initializeBounds sets the starting bounds.
                    initializeBounds();
                }

                return super.createContents(parent);
            }

            @Override
            protected Point getDefaultSize()
            {
                // Uses the outer hover's own size hint, skipping the computeSizeHint override
                // above, which can defer back to the dialog's initial size.
                return ExpressionInformationControl.super.computeSizeHint();
            }
        }
    }

    @Override
    public IInformationControl createInformationControl(Shell parent)
    {
        // Each call builds a new resizable control for the given parent shell.
        return new ExpressionInformationControl(parent, true);
    }
}
