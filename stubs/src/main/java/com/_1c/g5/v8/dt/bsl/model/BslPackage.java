/* Stand-in (stubs/): the BSL language's model: its EMF package, declared from the debug UI plug-in's calls. */
package com._1c.g5.v8.dt.bsl.model;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;

/**
 * The BSL model's classes, built at run time (a dynamic package; the stand-in's objects extend
 * DynamicEObjectImpl). Besides the plug-in's types it has the kinds the stand-in parser makes:
 * declarations, block and keyword statements, literals, operations and New.
 */
public interface BslPackage
    extends EPackage
{
    String eNS_URI = "http://bsl/stand-in"; //$NON-NLS-1$

    /** The model's classes and features. */
    interface Literals
    {
        EClass VARIABLE = Model.eClass("Variable", true); //$NON-NLS-1$
        EClass FORMAL_PARAM = Model.eClass("FormalParam", false, VARIABLE); //$NON-NLS-1$
        EClass DECLARED_VARIABLE = Model.eClass("DeclaredVariable", false, VARIABLE); //$NON-NLS-1$
        EClass IMPLICIT_VARIABLE = Model.eClass("ImplicitVariable", false, VARIABLE); //$NON-NLS-1$
        EClass STATEMENT = Model.eClass("Statement", true); //$NON-NLS-1$
        EClass EXPRESSION = Model.eClass("Expression", true); //$NON-NLS-1$
        EClass MODULE = Model.eClass("Module", false); //$NON-NLS-1$
        EClass METHOD = Model.eClass("Method", false); //$NON-NLS-1$
        EClass SIMPLE_STATEMENT = Model.eClass("SimpleStatement", false, STATEMENT); //$NON-NLS-1$
        EClass DECLARE_STATEMENT = Model.eClass("DeclareStatement", false, STATEMENT); //$NON-NLS-1$
        /** If, ElsIf, Else, While, For, Try, Except, Return, Raise, Execute, Break, Continue, Goto. */
        EClass KEYWORD_STATEMENT = Model.eClass("KeywordStatement", false, STATEMENT); //$NON-NLS-1$
        EClass FEATURE_ACCESS = Model.eClass("FeatureAccess", true, EXPRESSION); //$NON-NLS-1$
        EClass STATIC_FEATURE_ACCESS = Model.eClass("StaticFeatureAccess", false, FEATURE_ACCESS); //$NON-NLS-1$
        EClass DYNAMIC_FEATURE_ACCESS = Model.eClass("DynamicFeatureAccess", false, FEATURE_ACCESS); //$NON-NLS-1$
        EClass INDEX_ACCESS = Model.eClass("IndexAccess", false, EXPRESSION); //$NON-NLS-1$
        EClass INVOCATION = Model.eClass("Invocation", false, EXPRESSION); //$NON-NLS-1$
        EClass LITERAL = Model.eClass("Literal", false, EXPRESSION); //$NON-NLS-1$
        /** Unary and binary operators and ?(condition, then, else). */
        EClass OPERATION = Model.eClass("Operation", false, EXPRESSION); //$NON-NLS-1$
        EClass NEW_EXPRESSION = Model.eClass("NewExpression", false, EXPRESSION); //$NON-NLS-1$
        EClass FEATURE_ENTRY = Model.eClass("FeatureEntry", false); //$NON-NLS-1$

        EAttribute VARIABLE__NAME = Model.attribute(VARIABLE, "name", EcorePackage.Literals.ESTRING); //$NON-NLS-1$
        EAttribute FORMAL_PARAM__BY_VALUE = Model.attribute(FORMAL_PARAM, "byValue", EcorePackage.Literals.EBOOLEAN); //$NON-NLS-1$
        EReference FORMAL_PARAM__DEFAULT_VALUE = Model.containment(FORMAL_PARAM, "defaultValue", EXPRESSION, false); //$NON-NLS-1$
        EAttribute DECLARED_VARIABLE__EXPORT = Model.attribute(DECLARED_VARIABLE, "export", EcorePackage.Literals.EBOOLEAN); //$NON-NLS-1$

        /** The module's kind, the file's base name: Module, ObjectModule, ManagerModule... */
        EAttribute MODULE__NAME = Model.attribute(MODULE, "name", EcorePackage.Literals.ESTRING); //$NON-NLS-1$
        EReference MODULE__OWNER = Model.reference(MODULE, "owner", EcorePackage.Literals.EOBJECT); //$NON-NLS-1$
        EReference MODULE__METHODS = Model.containment(MODULE, "methods", METHOD, true); //$NON-NLS-1$
        /** Var declarations and the statements of the module body. */
        EReference MODULE__STATEMENTS = Model.containment(MODULE, "statements", STATEMENT, true); //$NON-NLS-1$
        EReference MODULE__IMPLICIT_VARIABLES = Model.containment(MODULE, "implicitVariables", IMPLICIT_VARIABLE, true); //$NON-NLS-1$

        EAttribute METHOD__NAME = Model.attribute(METHOD, "name", EcorePackage.Literals.ESTRING); //$NON-NLS-1$
        EAttribute METHOD__FUNCTION = Model.attribute(METHOD, "function", EcorePackage.Literals.EBOOLEAN); //$NON-NLS-1$
        EAttribute METHOD__EXPORT = Model.attribute(METHOD, "export", EcorePackage.Literals.EBOOLEAN); //$NON-NLS-1$
        EReference METHOD__FORMAL_PARAMS = Model.containment(METHOD, "formalParams", FORMAL_PARAM, true); //$NON-NLS-1$
        EReference METHOD__STATEMENTS = Model.containment(METHOD, "statements", STATEMENT, true); //$NON-NLS-1$
        /** Locals that are not declared with Var: made by their first assignment or For. */
        EReference METHOD__IMPLICIT_VARIABLES = Model.containment(METHOD, "implicitVariables", IMPLICIT_VARIABLE, true); //$NON-NLS-1$

        EReference SIMPLE_STATEMENT__LEFT = Model.containment(SIMPLE_STATEMENT, "left", EXPRESSION, false); //$NON-NLS-1$
        EReference SIMPLE_STATEMENT__RIGHT = Model.containment(SIMPLE_STATEMENT, "right", EXPRESSION, false); //$NON-NLS-1$
        EReference DECLARE_STATEMENT__VARIABLES = Model.containment(DECLARE_STATEMENT, "variables", DECLARED_VARIABLE, true); //$NON-NLS-1$
        EAttribute KEYWORD_STATEMENT__KEYWORD = Model.attribute(KEYWORD_STATEMENT, "keyword", EcorePackage.Literals.ESTRING); //$NON-NLS-1$
        EReference KEYWORD_STATEMENT__EXPRESSIONS = Model.containment(KEYWORD_STATEMENT, "expressions", EXPRESSION, true); //$NON-NLS-1$
        /** The nested statements in source order, the ElsIf, Else and Except parts among them. */
        EReference KEYWORD_STATEMENT__STATEMENTS = Model.containment(KEYWORD_STATEMENT, "statements", STATEMENT, true); //$NON-NLS-1$

        EAttribute FEATURE_ACCESS__NAME = Model.attribute(FEATURE_ACCESS, "name", EcorePackage.Literals.ESTRING); //$NON-NLS-1$
        EReference STATIC_FEATURE_ACCESS__FEATURE_ENTRIES = Model.containment(STATIC_FEATURE_ACCESS, "featureEntries", FEATURE_ENTRY, true); //$NON-NLS-1$
        EReference DYNAMIC_FEATURE_ACCESS__SOURCE = Model.containment(DYNAMIC_FEATURE_ACCESS, "source", EXPRESSION, false); //$NON-NLS-1$
        EReference INDEX_ACCESS__SOURCE = Model.containment(INDEX_ACCESS, "source", EXPRESSION, false); //$NON-NLS-1$
        EReference INDEX_ACCESS__INDEX = Model.containment(INDEX_ACCESS, "index", EXPRESSION, false); //$NON-NLS-1$
        EReference INVOCATION__METHOD_ACCESS = Model.containment(INVOCATION, "methodAccess", FEATURE_ACCESS, false); //$NON-NLS-1$
        EReference INVOCATION__PARAMS = Model.containment(INVOCATION, "params", EXPRESSION, true); //$NON-NLS-1$
        EAttribute LITERAL__VALUE = Model.attribute(LITERAL, "value", EcorePackage.Literals.ESTRING); //$NON-NLS-1$
        EAttribute OPERATION__OPERATOR = Model.attribute(OPERATION, "operator", EcorePackage.Literals.ESTRING); //$NON-NLS-1$
        EReference OPERATION__OPERANDS = Model.containment(OPERATION, "operands", EXPRESSION, true); //$NON-NLS-1$
        EAttribute NEW_EXPRESSION__TYPE_NAME = Model.attribute(NEW_EXPRESSION, "typeName", EcorePackage.Literals.ESTRING); //$NON-NLS-1$
        EReference NEW_EXPRESSION__PARAMS = Model.containment(NEW_EXPRESSION, "params", EXPRESSION, true); //$NON-NLS-1$
        EReference FEATURE_ENTRY__FEATURE = Model.reference(FEATURE_ENTRY, "feature", EcorePackage.Literals.EOBJECT); //$NON-NLS-1$
    }

    /** Builds the package at run time. */
    final class Model
    {
        public static final EPackage PACKAGE = create();

        private static EPackage create()
        {
            EPackage ePackage = EcoreFactory.eINSTANCE.createEPackage();
            ePackage.setName("bsl"); //$NON-NLS-1$
            ePackage.setNsPrefix("bsl"); //$NON-NLS-1$
            ePackage.setNsURI(eNS_URI);
            return ePackage;
        }

        static EClass eClass(String name, boolean isAbstract, EClass... superTypes)
        {
            EClass eClass = EcoreFactory.eINSTANCE.createEClass();
            eClass.setName(name);
            eClass.setAbstract(isAbstract);
            for (EClass superType : superTypes)
            {
                eClass.getESuperTypes().add(superType);
            }
            PACKAGE.getEClassifiers().add(eClass);
            return eClass;
        }

        static EAttribute attribute(EClass owner, String name, EClassifier type)
        {
            return add(owner, EcoreFactory.eINSTANCE.createEAttribute(), name, type, false);
        }

        static EReference reference(EClass owner, String name, EClass type)
        {
            return add(owner, EcoreFactory.eINSTANCE.createEReference(), name, type, false);
        }

        static EReference containment(EClass owner, String name, EClass type, boolean many)
        {
            EReference reference = add(owner, EcoreFactory.eINSTANCE.createEReference(), name, type, many);
            reference.setContainment(true);
            return reference;
        }

        private static <T extends EStructuralFeature> T add(EClass owner, T feature, String name, EClassifier type,
            boolean many)
        {
            feature.setName(name);
            feature.setEType(type);
            feature.setUpperBound(many ? -1 : 1);
            owner.getEStructuralFeatures().add(feature);
            return feature;
        }

        private Model()
        {
        }
    }
}
