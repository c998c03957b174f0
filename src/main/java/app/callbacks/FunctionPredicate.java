/*
 * Adapts an ActionHandler into a java.util.function.Predicate by invoking it and unboxing its
 * result, which must be a non-null Boolean.
 */
package app.callbacks;


import java.util.function.Predicate;

public final class FunctionPredicate implements Predicate {

    public final ActionHandler function;

    public FunctionPredicate(ActionHandler actionHandler) {
        this.function = actionHandler;
    }

    @Override
    public final boolean test(Object obj) {
        return ((Boolean) this.function.invoke(obj)).booleanValue();
    }
}
