/*
 * Supplies the cell modifier and the cell editor used when a BSL variable is edited in the view.
 * getCellModifier builds a new BslVariableCellModifier on every call. getCellEditor picks an
 * editor from the primitive type of the variable's value and returns null when no type matches.
 */
package com._1c.g5.v8.dt.internal.debug.ui.variables;

import com._1c.g5.v8.dt.debug.core.model.IBslVariable;
import com._1c.g5.v8.dt.debug.core.model.values.IBslPrimitiveValue;
import com._1c.g5.v8.dt.debug.core.model.values.IBslValue;

import java.math.BigDecimal;
import java.util.Date;

import org.eclipse.debug.internal.ui.model.elements.VariableEditor;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Editor for supported variables
 *
 */
public class BslVariableEditor extends VariableEditor
{	
	@Override
	public ICellModifier getCellModifier(IPresentationContext context, Object element)
	{
		return new BslVariableCellModifier();
	}
	
	@Override
	public CellEditor getCellEditor(IPresentationContext context, String columnId, Object element,
			Composite parent)
	{
		if (element instanceof IBslVariable)
		{
			IBslVariable variable = (IBslVariable)element;
			IBslValue value = variable.getValue();
			if (value instanceof IBslPrimitiveValue)
			{
				IBslPrimitiveValue primitiveValue = (IBslPrimitiveValue)value;
				// Booleans get a read-only combo, so only the texts "true" and "false" can be
				// chosen; the JFace combo works with item indices, 0 for true and 1 for false.
				if (primitiveValue.getPrimitiveType() == Boolean.class)
					return new ComboBoxCellEditor(parent, new String[] { Boolean.toString(true), Boolean.toString(false)}, SWT.READ_ONLY);
				if (primitiveValue.getPrimitiveType() == Date.class)
					return new DateTimeCellEditor(parent);
				if (primitiveValue.getPrimitiveType() == BigDecimal.class)
					return new DecimalCellEditor(parent);
				// Strings use the base text editor. Other primitive types, non-primitive values
				// and non-BSL elements all reach the null return.
				if (primitiveValue.getPrimitiveType() == String.class)
					return super.getCellEditor(context, columnId, element, parent);
			}
		}
		return null;
	}
}
