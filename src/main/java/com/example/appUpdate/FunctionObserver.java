package com.example.appUpdate;

import androidx.lifecycle.Observer;

import e7.Function;

import p7.Function1;

import q7.FunctionAdapter;
import q7.Intrinsics;

// Wraps a one-argument function so it can be registered as a LiveData observer.
final class FunctionObserver implements Observer, FunctionAdapter {

    private final Function1 function;

    FunctionObserver(Function1 function) {
        super();
        Intrinsics.e(function, "function");
        this.function = function;
    }

    @Override
    public final Function a() {
        return this.function;
    }

    @Override
    public final void b(Object value) {
        // Forwards the value unchanged to the wrapped function.
        this.function.i(value);
    }

    @Override
    public final boolean equals(Object other) {
        // Two wrappers are equal when both are Observer and FunctionAdapter and they hold equal
        // functions.
        if(other instanceof Observer && (other instanceof FunctionAdapter)) {
            return Intrinsics.a(this.a(), ((FunctionAdapter)other).a());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The hash comes from the wrapped function, to stay consistent with equals.
        return this.a().hashCode();
    }
}
