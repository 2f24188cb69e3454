/*
 * Drives the debug areas dialog without blocking, over a fake IDebugTargetsConfigure named Areas
 * that records the list passed to setDebugAreas in its saved field. Each test first calls open(),
 * which waits until the table has one row per area. The tests then change the table selection
 * through select(), which sends the selection event by hand, or press dialog and toolbar buttons.
 * Finally they check what the dialog wrote back to the areas or reports as its result.
 */
package com._1c.g5.v8.dt.internal.debug.ui.areas;

import static com._1c.g5.v8.dt.debug.ui.tests.BreakpointTests.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com._1c.g5.v8.dt.debug.core.model.IDebugTargetsConfigure;
import com._1c.g5.v8.dt.debug.model.area.AreaFactory;
import com._1c.g5.v8.dt.debug.model.area.DebugAreaInfo;
import com._1c.g5.v8.dt.debug.model.base.data.DebugTargetType;
import com._1c.g5.v8.dt.debug.ui.tests.BreakpointTests;
import com._1c.g5.v8.dt.debug.ui.tests.UiTestUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/** The debug areas dialog keeps each area's settings and its result in step with the list. */
class DebugAreaConfigureDialogTest
{

    @Test
    void areaKeepsItsSettingsWhenTheSelectionBecomesEmptyBeforeTheNext()
    {
        // The first area gets non-default settings: the mask flag, one target type and one user
        // info. Any of them lost while the selection moves shows up in the assertions below.
        DebugAreaInfo first = area("First");
        first.setUseMaskOfTargetTypes(true);
        first.getTargetType().add(DebugTargetType.SERVER);
        first.getUserInfo().add(AreaFactory.eINSTANCE.createDebugAreaUserInfo());
        // A null active name means no area matches, so the dialog starts with nothing checked.
        Areas areas = new Areas(null, first, area("Second"));
        DebugAreaConfigureDialog dialog = open(areas);
        Table table = find(dialog.getShell(), Table.class, t -> true);
        // The sequence is row 0, then no selection, then row 1. The empty step in between is the
        // case under test: leaving it must not drop the first area's settings.
        select(table, 0);
        select(table, -1);
        select(table, 1);
        // OK is found through the button data, where JFace dialogs store each button's id as an
        // Integer.
        BreakpointTests.press(
            find(dialog.getShell(), Button.class, b -> Integer.valueOf(IDialogConstants.OK_ID).equals(b.getData())));
        // assertSame requires the dialog to hand back the very list instance it was given, not a
        // copy.
        assertSame(areas.list, areas.saved);
        assertEquals(List.of(DebugTargetType.SERVER), first.getTargetType());
        assertEquals(1, first.getUserInfo().size());
        assertEquals(true, first.getUseMaskOfTargetTypes());
    }

    @Test
    void deletingTheCheckedAreaResetsTheResult()
    {
        // The active name equals the first area's name, so that area is the initial result, as the
        // next line checks.
        DebugAreaConfigureDialog dialog = open(new Areas("Active", area("Active"), area("Other")));
        assertEquals("Active", dialog.getResult().getName());
        // The deleted area is the checked one, so afterwards no area carries the result and it
        // must become null.
        BreakpointTests.press(find(dialog.getShell(), ToolBar.class, t -> true).getItem(1)); // Delete
        assertNull(dialog.getResult());
        // The dialog was opened without blocking and is not closed by a button here, so it is
        // closed explicitly.
        dialog.close();
    }

    private static DebugAreaConfigureDialog open(Areas areas)
    {
        DebugAreaConfigureDialog dialog = new DebugAreaConfigureDialog(
            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), PlatformUI.getWorkbench(), areas,
            List.of(), null, null);
        // Without this call, open() would run the event loop until the dialog closes, and the test
        // thread could never reach the widgets.
        dialog.setBlockOnOpen(false);
        dialog.open();
        Table table = find(dialog.getShell(), Table.class, t -> true);
        // Rows can be filled after open() returns. Selecting before the count matches could
        // address a row that does not exist yet.
        UiTestUtil.waitUntil(() -> table.getItemCount() == areas.list.size());
        return dialog;
    }

    /** Selects the row, or none for -1, as a click does. */
    private static void select(Table table, int index)
    {
        if (index < 0)
        {
            table.deselectAll();
        }
        else
        {
            table.setSelection(index);
        }
        // SWT's deselectAll and setSelection send no Selection event. Notifying listeners by hand
        // makes the dialog react as it would to a click.
        table.notifyListeners(SWT.Selection, new Event());
    }

    private static DebugAreaInfo area(String name)
    {
        DebugAreaInfo area = AreaFactory.eINSTANCE.createDebugAreaInfo();
        area.setName(name);
        return area;
    }

    /** A target's debug areas: the list given and the list set on OK. */
    private static final class Areas implements IDebugTargetsConfigure
    {
        /**
         * A mutable ArrayList, so the dialog can add or remove areas in the list it gets from
         * getDebugAreas.
         */
        final List<DebugAreaInfo> list = new ArrayList<>();
        final String active;
        /**
         * Stays null until the dialog calls setDebugAreas, which happens on OK in the first test.
         */
        List<DebugAreaInfo> saved;

        Areas(String active, DebugAreaInfo... areas)
        {
            this.active = active;
            // List.of rejects null elements, so every area passed in must be non-null.
            list.addAll(List.of(areas));
        }

        @Override
        public List<DebugAreaInfo> getDebugAreas()
        {
            return list;
        }

        @Override
        public void setDebugAreas(List<DebugAreaInfo> areas)
        {
            saved = areas;
        }

        @Override
        public String getDebugAreaName()
        {
            return active;
        }
    }
}
