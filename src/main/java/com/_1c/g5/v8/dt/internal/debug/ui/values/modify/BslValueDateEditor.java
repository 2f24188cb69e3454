/*
 * Edits a Date with two SWT `DateTime` widgets, one for the time of day and a drop-down for the
 * calendar date. `result` starts as the current moment. Each widget's listener copies only its own
 * fields onto `result` through a `Calendar` in the default time zone, so date and time edits
 * combine. `setValue` needs `createContent` to have run first.
 */
package com._1c.g5.v8.dt.internal.debug.ui.values.modify;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;

/**
 * The Class BslValueDateEditor.
 */
public class BslValueDateEditor
    implements IBslValueTypeEditor<Date>
{

    /** The calendar date. */
    private DateTime calendarDate;

    /** The calendar time. */
    private DateTime calendarTime;

    /** The result. */
    private Date result = new Date();

    @Override
    public void createContent(Composite parent)
    {

        Composite composite = new Composite(parent, SWT.NONE);

        // Two columns place the time widget to the left of the date widget.
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(composite);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);

        calendarTime = new DateTime(composite, SWT.TIME | SWT.BORDER);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(calendarTime);

        calendarDate = new DateTime(composite, SWT.DROP_DOWN | SWT.BORDER);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(calendarDate);

        calendarDate.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // This keeps the old hour, minute, second and milliseconds and replaces year,
                // month and day. `DateTime` and `Calendar` both count months from 0, so the month
                // passes through unchanged.
                Calendar date = Calendar.getInstance();
                date.setTime(result);
                date.set(calendarDate.getYear(), calendarDate.getMonth(), calendarDate.getDay());
                result = date.getTime();
            }
        });

        calendarTime.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // This keeps the old date and milliseconds and replaces only hours, minutes and
                // seconds.
                Calendar date = Calendar.getInstance();
                date.setTime(result);
                date.set(Calendar.HOUR_OF_DAY, calendarTime.getHours());
                date.set(Calendar.MINUTE, calendarTime.getMinutes());
                date.set(Calendar.SECOND, calendarTime.getSeconds());
                result = date.getTime();
            }
        });
    }

    /**
     * Both the widgets and the result take the value.
     */
    @Override
    public void setValue(Date value)
    {
        // `result` holds the given instance itself. The widgets are filled from its default-zone
        // fields, with the month passed zero-based as `setDate` expects.
        result = value;
        Calendar date = Calendar.getInstance();
        date.setTime(value);
        calendarDate.setDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        calendarTime.setTime(date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE), date.get(Calendar.SECOND));
    }

    @Override
    public Date getResult()
    {
        return result;
    }

    @Override
    public Class<Date> getModificationType()
    {
        return Date.class;
    }

    @Override
    public String getLabel()
    {
        return Messages.BslValueDateEditor_Date;
    }

}
