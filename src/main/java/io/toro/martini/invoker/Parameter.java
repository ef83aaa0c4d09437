package io.toro.martini.invoker;

/**
 * Describes one parameter of a service: its index, name and type. A return type is described the
 * same way, with index -1 and an empty name.
 */
public record Parameter(int index, String name, Class<?> type) {

    static Parameter create(int index, String name, Class<?> type) {
        return new Parameter(index, name, type);
    }

    /**
     * Whether a caller may leave this parameter out. Nothing marks a parameter optional, so every
     * parameter is required.
     */
    public boolean optional() {
        return false;
    }
}
