package app.util;

public final class ReflectiveMethod extends ReflectiveAccessor {

    /**
     * @param className which needs reflective methods
     * @throws NoSuchMethodException when a method lookup fails
     */
    public ReflectiveMethod(Class<?> className) throws NoSuchMethodException {
        super(className);
    }
}
