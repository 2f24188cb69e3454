/* Stand-in (stubs/): the BSL language's model objects (over EMF's dynamic objects of BslPackage). */
package com._1c.g5.v8.dt.stubs.bsl;

import com._1c.g5.v8.dt.bsl.model.BslPackage.Literals;
import com._1c.g5.v8.dt.bsl.model.DynamicFeatureAccess;
import com._1c.g5.v8.dt.bsl.model.Expression;
import com._1c.g5.v8.dt.bsl.model.FeatureAccess;
import com._1c.g5.v8.dt.bsl.model.FeatureEntry;
import com._1c.g5.v8.dt.bsl.model.FormalParam;
import com._1c.g5.v8.dt.bsl.model.IndexAccess;
import com._1c.g5.v8.dt.bsl.model.Invocation;
import com._1c.g5.v8.dt.bsl.model.Method;
import com._1c.g5.v8.dt.bsl.model.Module;
import com._1c.g5.v8.dt.bsl.model.SimpleStatement;
import com._1c.g5.v8.dt.bsl.model.Statement;
import com._1c.g5.v8.dt.bsl.model.StaticFeatureAccess;
import com._1c.g5.v8.dt.bsl.model.Variable;

import java.util.function.Supplier;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.ECollections;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

/**
 * The classes of the BSL model objects; {@link #FACTORY} makes them by EClass (also for EcoreUtil.copy).
 */
public final class BslObjects
{
    /** Base of the model objects: the features are those of the EClass. */
    public abstract static class BslObject
        extends DynamicEObjectImpl
    {
        protected BslObject(EClass eClass)
        {
            eSetClass(eClass);
        }

        public Object get(EStructuralFeature feature)
        {
            return eGet(feature);
        }

        public void set(EStructuralFeature feature, Object value)
        {
            eSet(feature, value);
        }

        @SuppressWarnings("unchecked")
        public <T> EList<T> list(EStructuralFeature feature)
        {
            return (EList<T>)eGet(feature);
        }
    }

    public static class ModuleImpl
        extends BslObject
        implements Module
    {
        public ModuleImpl()
        {
            super(Literals.MODULE);
        }

        @Override
        public EObject getOwner()
        {
            return (EObject)get(Literals.MODULE__OWNER);
        }

        public EList<Method> getMethods()
        {
            return list(Literals.MODULE__METHODS);
        }
    }

    public static class MethodImpl
        extends BslObject
        implements Method
    {
        public MethodImpl()
        {
            super(Literals.METHOD);
        }

        @Override
        public String getName()
        {
            return (String)get(Literals.METHOD__NAME);
        }

        @Override
        public EList<FormalParam> getFormalParams()
        {
            return list(Literals.METHOD__FORMAL_PARAMS);
        }

        @Override
        public EList<Statement> allStatements()
        {
            EList<Statement> result = new BasicEList<>();
            addAll(list(Literals.METHOD__STATEMENTS), result);
            return ECollections.unmodifiableEList(result);
        }

        private static void addAll(EList<Statement> statements, EList<Statement> result)
        {
            for (Statement statement : statements)
            {
                result.add(statement);
                if (statement.eClass() == Literals.KEYWORD_STATEMENT)
                {
                    addAll(((BslObject)statement).list(Literals.KEYWORD_STATEMENT__STATEMENTS), result);
                }
            }
        }
    }

    /** A Var declaration or an implicit local. */
    public static class VariableImpl
        extends BslObject
        implements Variable
    {
        public VariableImpl(EClass eClass)
        {
            super(eClass);
        }

        @Override
        public String getName()
        {
            return (String)get(Literals.VARIABLE__NAME);
        }
    }

    public static class FormalParamImpl
        extends VariableImpl
        implements FormalParam
    {
        public FormalParamImpl()
        {
            super(Literals.FORMAL_PARAM);
        }
    }

    /** A Var declaration, a block (If, While...) or a keyword statement (Return...). */
    public static class StatementImpl
        extends BslObject
        implements Statement
    {
        public StatementImpl(EClass eClass)
        {
            super(eClass);
        }
    }

    public static class SimpleStatementImpl
        extends StatementImpl
        implements SimpleStatement
    {
        public SimpleStatementImpl()
        {
            super(Literals.SIMPLE_STATEMENT);
        }

        @Override
        public Expression getLeft()
        {
            return (Expression)get(Literals.SIMPLE_STATEMENT__LEFT);
        }
    }

    /** A literal, an operation or New. */
    public static class ExpressionImpl
        extends BslObject
        implements Expression
    {
        public ExpressionImpl(EClass eClass)
        {
            super(eClass);
        }
    }

    public static class StaticFeatureAccessImpl
        extends ExpressionImpl
        implements StaticFeatureAccess
    {
        public StaticFeatureAccessImpl()
        {
            super(Literals.STATIC_FEATURE_ACCESS);
        }

        @Override
        public String getName()
        {
            return (String)get(Literals.FEATURE_ACCESS__NAME);
        }

        @Override
        public EList<FeatureEntry> getFeatureEntries()
        {
            return list(Literals.STATIC_FEATURE_ACCESS__FEATURE_ENTRIES);
        }
    }

    public static class DynamicFeatureAccessImpl
        extends ExpressionImpl
        implements DynamicFeatureAccess
    {
        public DynamicFeatureAccessImpl()
        {
            super(Literals.DYNAMIC_FEATURE_ACCESS);
        }

        @Override
        public String getName()
        {
            return (String)get(Literals.FEATURE_ACCESS__NAME);
        }

        @Override
        public Expression getSource()
        {
            return (Expression)get(Literals.DYNAMIC_FEATURE_ACCESS__SOURCE);
        }
    }

    public static class IndexAccessImpl
        extends ExpressionImpl
        implements IndexAccess
    {
        public IndexAccessImpl()
        {
            super(Literals.INDEX_ACCESS);
        }

        @Override
        public Expression getSource()
        {
            return (Expression)get(Literals.INDEX_ACCESS__SOURCE);
        }
    }

    public static class InvocationImpl
        extends ExpressionImpl
        implements Invocation
    {
        public InvocationImpl()
        {
            super(Literals.INVOCATION);
        }

        @Override
        public FeatureAccess getMethodAccess()
        {
            return (FeatureAccess)get(Literals.INVOCATION__METHOD_ACCESS);
        }
    }

    public static class FeatureEntryImpl
        extends BslObject
        implements FeatureEntry
    {
        public FeatureEntryImpl()
        {
            super(Literals.FEATURE_ENTRY);
        }

        @Override
        public EObject getFeature()
        {
            return (EObject)get(Literals.FEATURE_ENTRY__FEATURE);
        }
    }

    /** Makes the model objects by their EClass. */
    public static final EFactoryImpl FACTORY = new EFactoryImpl()
    {
        @Override
        public EObject create(EClass eClass)
        {
            return BslObjects.create(eClass);
        }
    };

    public static EObject create(EClass eClass)
    {
        Supplier<EObject> supplier;
        if (eClass == Literals.MODULE)
        {
            supplier = ModuleImpl::new;
        }
        else if (eClass == Literals.METHOD)
        {
            supplier = MethodImpl::new;
        }
        else if (eClass == Literals.FORMAL_PARAM)
        {
            supplier = FormalParamImpl::new;
        }
        else if (Literals.VARIABLE.isSuperTypeOf(eClass))
        {
            supplier = () -> new VariableImpl(eClass);
        }
        else if (eClass == Literals.SIMPLE_STATEMENT)
        {
            supplier = SimpleStatementImpl::new;
        }
        else if (Literals.STATEMENT.isSuperTypeOf(eClass))
        {
            supplier = () -> new StatementImpl(eClass);
        }
        else if (eClass == Literals.STATIC_FEATURE_ACCESS)
        {
            supplier = StaticFeatureAccessImpl::new;
        }
        else if (eClass == Literals.DYNAMIC_FEATURE_ACCESS)
        {
            supplier = DynamicFeatureAccessImpl::new;
        }
        else if (eClass == Literals.INDEX_ACCESS)
        {
            supplier = IndexAccessImpl::new;
        }
        else if (eClass == Literals.INVOCATION)
        {
            supplier = InvocationImpl::new;
        }
        else if (eClass == Literals.FEATURE_ENTRY)
        {
            supplier = FeatureEntryImpl::new;
        }
        else
        {
            supplier = () -> new ExpressionImpl(eClass);
        }
        return supplier.get();
    }

    private BslObjects()
    {
    }
}
