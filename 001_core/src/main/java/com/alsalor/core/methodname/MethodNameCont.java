/*
 * Maps MethodName annotation names to reflected methods and invokes those methods by name. init
 * scans the com.alsalor packages for annotated methods and fills the static cache and the name
 * set. It must run before any lookup, because cache starts as null and getMethod would throw a
 * NullPointerException. The invoque overloads resolve a name through getMethodEx, get a target (an
 * injected EJB or a new instance), and call the method. Arguments are passed directly or built
 * from JSON by getParameters. The three-argument String overload runs one or many calls and
 * collects per-call errors into a ResponseImportar instead of throwing.
 */
package com.alsalor.core.methodname;

import com.alsalor.core.CoreGlobal;
import com.alsalor.core.GenericTran;
import com.alsalor.core.ex.ErrorImportar;
import com.alsalor.core.ex.Ex;
import com.alsalor.core.extras.RequestContext;
import com.alsalor.core.extras.ResponseImportar;
import com.alsalor.core.session.SessionManager;
import com.alsalor.core.session.SessionUser;
import com.alsalor.methodname.MethodName;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.reflections.Reflections;
import org.reflections.scanners.MethodAnnotationsScanner;
import org.reflections.util.ConfigurationBuilder;

public class MethodNameCont {

    private static Logger logger = Logger.getLogger(MethodNameCont.class.getName());

    /**
     * Public and mutable; each init call replaces the whole map.
     */
    public static Map<String, Method> cache = null;

    private static Set<String> methodsName;

    @MethodName(name = MethodNameCore.CORE_METHODSNAME_LIST)
    public static Set<String> listMethodsName() {
        return methodsName;
    }

    @MethodName(name = MethodNameCore.CORE_METHODSNAME_INVOQUE)
    public static Object invoque(String methodName, Object[] parameters) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, Ex, InstantiationException, Exception {
        Method method = getMethodEx(methodName);
        Object invoke = null;
        Object target;
        // A class that is not an EJB is created with newInstance, which needs an accessible
        // no-argument constructor.
        if (CoreGlobal.isEJB(method.getDeclaringClass())) {
            target = CoreGlobal.injectEJB(method.getDeclaringClass());
        } else {
            target = method.getDeclaringClass().newInstance();
        }
        try {
            invoke = method.invoke(target, parameters);
        } catch (InvocationTargetException e) {
            Throwable t = e.getTargetException();
            if (t != null) {
                if (t instanceof Exception) {
                    throw (Exception) t;
                }
                throw new Exception(t);
            }
        }
        return invoke;
    }

    @MethodName(name = MethodNameCore.CORE_METHODSNAME_INVOQUETRAN)
    public static Object invoque(String methodName, GenericTran tran) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, Ex {
        Method method = getMethodEx(methodName);
        Object ejb = CoreGlobal.injectEJB(method.getDeclaringClass());
        return method.invoke(ejb, tran);
    }

    /**
     * Initializes the request context and builds a session from the given user before invoking, so
     * both are in place during the call.
     */
    public static Object invoque(String methodName, GenericTran tran, SessionUser user) throws Exception {
        Method method = getMethodEx(methodName);
        Object ejb = CoreGlobal.injectEJB(method.getDeclaringClass());
        RequestContext.initialize();
        SessionManager.generateSession(user);
        return method.invoke(ejb, tran);
    }

    public static Method getMethodEx(String methodName) throws Ex {
        Method method = getMethod(methodName);
        if (method == null) {
            throw new Ex("No se encontró el método: " + methodName);
        }
        return method;
    }

    /**
     * Returns null for an unregistered name; getMethodEx throws Ex instead.
     */
    public static Method getMethod(String methodName) {
        return cache.get(methodName);
    }

    public static <T extends GenericTran> T getParameterTran(String methodName, String tran) throws Ex {
        Method method = getMethodEx(methodName);
        // Uses the declared type of the first parameter, so a target method with no parameters
        // throws ArrayIndexOutOfBoundsException here.
        Class<?> type = method.getParameters()[0].getType();
        return (T) CoreGlobal.gson.fromJson(tran, type);
    }

    public static Object[] getParameters(String methodName, String jsonparameter) throws Ex {
        JsonElement parameterElement = CoreGlobal.parser.parse(jsonparameter);
        return getParameters(methodName, parameterElement);
    }

    /**
     * Maps JSON array entries to parameters by position. A non-array element is treated as a
     * one-element array, so a single argument can be sent bare. Missing trailing entries and JSON
     * nulls become null, and extra entries are ignored. Example: for a method taking (A a, B b),
     * the input {"x":1} gives [A parsed from {"x":1}, null].
     */
    public static Object[] getParameters(String methodName, JsonElement parameterElement) throws Ex {
        Method method = getMethodEx(methodName);
        Object[] parameters = new Object[method.getParameters().length];
        JsonParser parser = new JsonParser();
        JsonArray asJsonArray;
        if (parameterElement.isJsonArray()) {
            asJsonArray = parameterElement.getAsJsonArray();
        } else {
            asJsonArray = parser.parse("[]").getAsJsonArray();
            asJsonArray.add(parameterElement);
        }
        for (int i = 0; i < parameters.length; i++) {
            Class<?> type;
            JsonElement jsonParametre = i < asJsonArray.size() ? asJsonArray.get(i) : JsonNull.INSTANCE;
            if (jsonParametre.isJsonNull()) {
                parameters[i] = null;
            } else {
                Parameter parameter = method.getParameters()[i];
                Class<?> declaredType = parameter.getType();
                // An "@class" member selects a concrete subtype. It must load through this class's
                // loader and be assignable to the declared type, or Ex is thrown.
                if (jsonParametre.isJsonObject() && jsonParametre.getAsJsonObject().has("@class")) {
                    String className = jsonParametre.getAsJsonObject().get("@class").getAsString();
                    try {
                        type = Class.forName(className, false, MethodNameCont.class.getClassLoader());
                    } catch (ClassNotFoundException ex) {
                        throw new Ex(String.format("MehodNameCont, no se encontró la clase %s para el parseo a parametro.", className), ex);
                    }
                    if (!declaredType.isAssignableFrom(type)) {
                        throw new Ex(String.format("MehodNameCont, la clase %s no es compatible con el parametro de tipo %s.", className, declaredType.getName()));
                    }
                } else {
                    type = declaredType;
                }
                parameters[i] = CoreGlobal.gson.fromJson(jsonParametre, type);
            }
        }
        return parameters;
    }

    public static Object invoqueJsonTran(String methodName, String tran) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, Ex {
        GenericTran parameter = getParameterTran(methodName, tran);
        return invoque(methodName, parameter);
    }

    /**
     * With multiAction, the input must be a JSON array whose elements are each the arguments for
     * one call. A failing element is recorded with its message, and the loop continues. Example:
     * with three elements where the second throws, the result is 2 imported and 1 error. An outer
     * parse failure is not caught. Without multiAction, the response has the same shape for a
     * single call.
     */
    public static ResponseImportar invoque(String methodName, String jsonparameter, boolean multiAction) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, Ex, InstantiationException, Throwable {
        List<ErrorImportar> errores = new LinkedList<>();
        int registrosImportados = 0;
        if (multiAction) {
            JsonArray parametersList = CoreGlobal.parser.parse(jsonparameter).getAsJsonArray();
            int size = parametersList.size();
            for (int i = 0; i < size; i++) {
                JsonElement obj = parametersList.get(i);
                try {
                    Object[] parameters = getParameters(methodName, obj);
                    invoque(methodName, parameters);
                    registrosImportados++;
                } catch (Exception e) {
                    errores.add(new ErrorImportar(obj, e.getMessage()));
                }
            }
            return new ResponseImportar(registrosImportados, errores);
        } else {
            try {
                Object[] parameters = getParameters(methodName, jsonparameter);
                invoque(methodName, parameters);
                registrosImportados++;
            } catch (Exception e) {
                errores.add(new ErrorImportar(jsonparameter, e.getMessage()));
            }
            return new ResponseImportar(registrosImportados, errores);
        }
    }

    public static Object invoque(String methodName, String jsonparameter) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, Ex, InstantiationException, Exception {
        Object[] parameters = getParameters(methodName, jsonparameter);
        return invoque(methodName, parameters);
    }

    /**
     * Each call starts from new collections. Supertype expansion is off, so the scan covers only
     * the types found under com.alsalor.
     */
    public static void init() throws Ex {
        cache = new HashMap<>();
        methodsName = new HashSet<>();
        MethodAnnotationsScanner methodAnnotationsScanner = new MethodAnnotationsScanner();
        methodAnnotationsScanner.setConfiguration(new ConfigurationBuilder()
                .setExpandSuperTypes(false));
        Reflections reflections = new Reflections("com.alsalor", methodAnnotationsScanner);
        Set<Method> annotated = reflections.getMethodsAnnotatedWith(MethodName.class);
        for (Method m : annotated) {
            // Skips bridge methods, whose modifier bit coincides with volatile, so a generic
            // override is not seen twice.
            if (Modifier.isVolatile(m.getModifiers())) {
                continue;
            }
            MethodName methodName = m.getAnnotation(MethodName.class);
            // A duplicate name from the same class is ignored, so the method seen first stays. A
            // duplicate from another class logs a warning and then overwrites the entry, so the
            // one scanned last wins, and scan order comes from a Set.
            if (cache.containsKey(methodName.name())) {
                if (cache.get(methodName.name()).getDeclaringClass().equals(m.getDeclaringClass())) {
                    continue;
                }
                StringBuilder sms = new StringBuilder("Existe mas de una implementación para el MethodName: ");
                sms.append(methodName.name())
                        .append(" ")
                        .append("Clase: ")
                        .append(cache.get(methodName.name()).getDeclaringClass().getName())
                        .append("->")
                        .append(cache.get(methodName.name()).getName())
                        .append("\n")
                        .append("\ty Clase: ")
                        .append(m.getDeclaringClass())
                        .append("->")
                        .append(m.getName());
                Logger.getLogger(MethodNameCore.class.getName()).log(Level.WARNING, sms.toString());
            }
            methodsName.add(methodName.name());
            cache.put(methodName.name(), m);
        }
    }

}
