package lambdas;

import kotlin.coroutines.Continuation;

/**
 * Kotlin's SuspendLambda under another name.
 */
public abstract class SuspendLambda extends kotlin.coroutines.jvm.internal.SuspendLambda {
    public SuspendLambda(int arity, Continuation<Object> completion) {
        super(arity, completion);
    }
}
