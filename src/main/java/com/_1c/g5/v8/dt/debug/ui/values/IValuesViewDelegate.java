package com._1c.g5.v8.dt.debug.ui.values;

import com._1c.g5.v8.dt.debug.core.model.IBslStackFrame;

import java.util.List;

import org.eclipse.debug.core.model.IValue;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Интерфейс делегата для выбора и отображения значений на представлении отладки.
 */
public interface IValuesViewDelegate
{

    /**
     * Проверяет, что данный делегат подходит под переданное значение.
     * @param value Значение для которого выбирается делегат.
     * @return true - если делегат подходит под данное значение, иначе false.
     */
    boolean matches(IValue value);

    /**
     * Создает контент для представления отладки.
     * @param parent Родительский элемент.
     * @param part Часть workbench, который содержит данный вид отладки (View или Editor).
     * @param presentation Источник данных.
     * @return Созданный элемент контента.
     */
    Viewer createContent(Composite parent, IWorkbenchPart part, IValue presentation);

    /**
     * Задать новое отображаемое значение.
     * @param value Новое значение.
     * @param frame Ссылка на фрейм.
     */
    void setInput(IValue value, IBslStackFrame frame);

    /**
     * Обновление данных.
     */
    void refresh();

    /**
     * Возвращает список выделенных значений со всего пути значений (не только последних текущих значений).
     * @return Список выделенных значений со всего пути значений или пустой, если в главном отображаемом элементе
     *        (вьювере) нет выделенного значения.
     */
    List<Object> getSelectionPath();

    /**
     * Фильтрует отображаемые значения согласно предоставленной строке фильтрации
     * @param filterString Строка фильтрации
     */
    void filter(String filterString);

}
