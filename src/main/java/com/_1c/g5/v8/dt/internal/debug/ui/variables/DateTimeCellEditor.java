package com._1c.g5.v8.dt.internal.debug.ui.variables;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;

/**
 * Cell editor for date values, with a time widget and a date drop-down side by side.
 */
public class DateTimeCellEditor
    extends CellEditor
{

    /** The calendar widgets. */
    private DateTime calendarTime;
    private DateTime calendarDate;

    /**
     * Constructs a new date time cell editor
     * 
     * @param parent - the parent
     */
    public DateTimeCellEditor(Composite parent)
    {
        super(parent, SWT.NONE);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.CellEditor#createControl(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createControl(Composite parent)
    {
        Composite composite = new Composite(parent, SWT.NONE);
        GridDataFactory.fillDefaults()
            .indent(0, 0)
            .applyTo(composite);
        
        // Zero margins and spacing let both widgets fill the table cell.
        GridLayoutFactory.fillDefaults()
            .numColumns(2)
            .extendedMargins(0, 0, 0, 0)
            .margins(0, 0)
            .spacing(0, 0)
            .applyTo(composite);

        calendarTime = new DateTime(composite, SWT.TIME);
        GridDataFactory.fillDefaults()
            .grab(true, false)
            .indent(0, 0)
            .applyTo(calendarTime);

        calendarDate = new DateTime(composite, SWT.DROP_DOWN);
        GridDataFactory.fillDefaults()
            .grab(true, false)
            .indent(0, 0)
            .applyTo(calendarDate);

        // SWT reports a confirmed date or time (Enter, or a double-click in the drop-down
        // calendar) as default selection.
        SelectionListener confirm = SelectionListener.widgetDefaultSelectedAdapter(e -> applyEditorValueAndDeactivate());
        calendarTime.addSelectionListener(confirm);
        calendarDate.addSelectionListener(confirm);

        return composite;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.CellEditor#doGetValue()
     */
    @Override
    protected Object doGetValue()
    {
        // Calendar.getInstance() uses the default time zone and starts from the current time;
        // set() leaves milliseconds from that time in place, so they are cleared.
        Calendar date = Calendar.getInstance();
        date.set(calendarDate.getYear(), calendarDate.getMonth(), calendarDate.getDay(), calendarTime.getHours(),
            calendarTime.getMinutes(), calendarTime.getSeconds());
        date.set(Calendar.MILLISECOND, 0);

        return date.getTime();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.CellEditor#doSetFocus()
     */
    @Override
    protected void doSetFocus()
    {
        calendarDate.setFocus();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.CellEditor#doSetValue(java.lang.Object)
     */
    @Override
    protected void doSetValue(Object value)
    {
        // A null value shows the current date and time.
        if (value == null)
            value = new Date();
        Date date = (Date)value;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // Calendar months and DateTime months both count from 0, so the month passes through
        // unchanged.
        calendarDate.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH));
        calendarTime.setTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
            calendar.get(Calendar.SECOND));
    }

    /**
     * Unlike the base editor, the value is always marked dirty and applied, even when it has not
     * changed, and validity is recorded before listeners are notified. Runs when the user confirms
     * the date or the time.
     */
    protected void applyEditorValueAndDeactivate()
    {
        Object newValue = doGetValue();
        markDirty();
        boolean isValid = isCorrect(newValue);
        setValueValid(isValid);
        
        fireApplyEditorValue();
        deactivate();
    }

}
