package com.lorlabex.sdk.Utils;

/**
 * Calls optional modules by name, so the SDK builds without them.
 */
public final class ReflectionUtils {

    /**
     * Calls a public static method; paramTypes null means no parameters. Throws when the class or
     * method is absent, or rethrows what the method throws.
     */
    public static Object invokeStaticMethod(String className, String method, Class<?>[] paramTypes, Object... args) throws Exception {
        Class<?> cls = Class.forName(className);
        return cls.getMethod(method, paramTypes == null ? new Class<?>[0] : paramTypes).invoke(null, args);
    }
}
