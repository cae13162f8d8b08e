// Stand-in for the Evtor event bus, which no registry reached here serves: one bus whose named
// emitters hand each emitted value to the observers of that name.
package com.yhy.evtor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class Evtor {
    private static final Evtor EVTOR = new Evtor();

    private final Map<String, List<Consumer<Object>>> observers = new HashMap<>();

    public static Evtor evtor() {
        return EVTOR;
    }

    public void observe(String name, Consumer<Object> observer) {
        observers.computeIfAbsent(name, key -> new ArrayList<>()).add(observer);
    }

    public Emitter subscribe(String name) {
        return data -> observers.getOrDefault(name, List.of()).forEach(o -> o.accept(data));
    }

    public interface Emitter {
        void emit(Object data);
    }
}
