package com._1c.g5.v8.dt.debug.ui.values;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

/**
 * Набор названий стандартных типов в конфигураторе для проверки.
 * 
 */
public interface IDebugValueTypeNames
{
	/** 
	 * Множество строковых представлений прмитивного типа Дата
	 * */
	final static Set<String> TYPE_DATE = Set.of("Date", "Дата"); //$NON-NLS-1$ //$NON-NLS-2$

	/** 
	 * Множество строковых представлений прмитивного типа Число
	 * */
	final static Set<String> TYPE_NUMBER = Set.of("Number", "Число"); //$NON-NLS-1$ //$NON-NLS-2$

	/** 
	 * Множество строковых представлений прмитивного типа Булево
	 * */
	final static Set<String> TYPE_BOOLEAN = Set.of("Boolean", "Булево"); //$NON-NLS-1$ //$NON-NLS-2$

	/** 
	 * Множество строковых представлений прмитивного типа Строка
	 * */
	final static Set<String> TYPE_STRING = Set.of("String", "Строка"); //$NON-NLS-1$ //$NON-NLS-2$

	/** 
	 * Множество строковых представлений прмитивного типа Неопределено
	 * */
	final static Set<String> TYPE_UNDEFINED = Set.of("Undefined", "Неопределено"); //$NON-NLS-1$ //$NON-NLS-2$
	
	/** 
	 * Множество строковых представлений прмитивного типа Null
	 * */
	final static Set<String> TYPE_NULL = Set.of("Null"); //$NON-NLS-1$
	
	/** 
	 * Множество строковых представлений прмитивного типа Тип
	 * */
	final static Set<String> TYPE_TYPE = Set.of("Type", "Тип"); //$NON-NLS-1$ //$NON-NLS-2$
	
	/** 
	 * Множество строковых представлений всех примитивных типов
	 * */
	final static Set<String> TYPES_SIMPLE = ImmutableSet.<String>builder()
			.addAll(TYPE_DATE)
			.addAll(TYPE_NUMBER)
			.addAll(TYPE_BOOLEAN)
			.addAll(TYPE_STRING)
			.addAll(TYPE_UNDEFINED)
			.addAll(TYPE_NULL)
			.addAll(TYPE_TYPE)
			.build();

	/** 
	 * Множество строковых представлений типа Произвольный
	 * */
	final static Set<String> TYPE_ARBITRARY = Set.of("Arbitrary", "Произвольный"); //$NON-NLS-1$ //$NON-NLS-2$
	
	/** 
	 * Множество строковых представлений типа КлючИЗначение
	 * */
	final static Set<String> TYPE_KEY_AND_VALUE = Set.of("KeyAndValue", "КлючИЗначение"); //$NON-NLS-1$ //$NON-NLS-2$

	/** 
	 * Множество строковых представлений типа ЭлементСпискаЗначений
	 * */
	final static Set<String> TYPE_VALUE_LIST_ITEM = Set.of("ValueListItem", "ЭлементСпискаЗначений"); //$NON-NLS-1$ //$NON-NLS-2$
}
