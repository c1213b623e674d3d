package b.b.a;

/**
 * Null and initialization checks: each throws, naming the parameter or property.
 */
public class a_2 {
    public static void a(String name) {
        throw new NullPointerException("Parameter specified as non-null is null: " + name);
    }

    public static void b(String name) {
        throw new IllegalStateException("Property " + name + " has not been initialized");
    }
}
