// Stands in for Kotlin's Result.throwOnFailure under its R8 name: rethrows a failed coroutine result.
package com.bumptech.glide;

public final class d_2 {
    public static void T0(Object result) {
        kotlin.ResultKt.throwOnFailure(result);
    }
}
