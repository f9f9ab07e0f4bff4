/*
 * Wraps the adapter for a declared type. read always goes straight to that adapter. write first
 * widens the type to the value's runtime class, then asks the Gson provider for an adapter of that
 * class. A reflective adapter for the runtime class is then dropped in favour of a declared
 * adapter that is not reflective. The lookup happens on every write, so each value is handled by
 * its own class.
 */
package com.google.gson.internal.bind;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/**
 * Reads with the declared-type adapter but, on write, may switch to an adapter for the value's
 * runtime class.
 */
final class TypeAdapterRuntimeTypeWrapper extends TypeAdapter {
    private final Type declaredType;
    private final TypeAdapter adapter;
    private final Gson provider;

    /**
     * adapter serves the declared type. provider is used only in write, to look up adapters for
     * runtime classes.
     */
    TypeAdapterRuntimeTypeWrapper(Gson provider, TypeAdapter adapter, Type declaredType) {
        this.provider = provider;
        this.adapter = adapter;
        this.declaredType = declaredType;
    }

    /**
     * Only a plain Class or a TypeVariable is widened to the value's class. A parameterized or
     * array type, or a null value, keeps the declared type so that generic arguments are not
     * dropped.
     */
    private static Type resolveRuntimeType(Type type, Object value) {
        // For example, a declared Object holding Integer 5 resolves to Integer.class. A declared
        // List<String> is a ParameterizedType, so it comes back as the same instance.
        return value != null && (type instanceof Class || type instanceof TypeVariable)
                ? value.getClass() : type;
    }

    // Unwraps delegating adapters and checks whether the innermost one is reflective.
    private static boolean isReflective(TypeAdapter adapter) {
        // Follows serialization delegates down to a non-delegating adapter. A delegate that
        // returns itself ends the loop so it cannot spin forever.
        while (adapter instanceof SerializationDelegatingTypeAdapter) {
            TypeAdapter next = ((SerializationDelegatingTypeAdapter) adapter).getSerializationDelegate();
            if (next == adapter) {
                break;
            }
            adapter = next;
        }

        // The result is true only when the innermost adapter reached is the reflective one.
        return adapter instanceof ReflectiveTypeAdapterFactory.Adapter;
    }

    @Override @SuppressWarnings("unchecked")
    public Object read(JsonReader reader) throws IOException {
        // Reading has no value to inspect, so it always uses the declared adapter.
        return adapter.read(reader);
    }

    @Override @SuppressWarnings("unchecked")
    public void write(JsonWriter writer, Object value) throws IOException {
        // If both adapters are reflective, the runtime one is used. If the runtime adapter is not
        // reflective, it is always used.
        TypeAdapter chosen = adapter;
        Type runtimeType = resolveRuntimeType(declaredType, value);
        // Reference comparison works because resolveRuntimeType returns the same instance when no
        // widening applies.
        if (runtimeType != declaredType) {
            // The runtime type of the object being written differs from the
            // type used in the declaration. Use an adapter based on the
            // more concrete type so that its value will not be lost.
            chosen = provider.getAdapter(TypeToken.get(runtimeType));
            // Prefer a non-reflective adapter of the declared type over a reflective one of the runtime type.
            if (chosen instanceof ReflectiveTypeAdapterFactory.Adapter && !isReflective(adapter)) {
                chosen = adapter;
            }
        }
        // A null value always reaches the declared adapter, because resolveRuntimeType leaves the
        // type unchanged for null.
        chosen.write(writer, value);
    }
}
