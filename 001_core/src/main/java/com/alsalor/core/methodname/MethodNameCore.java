/*
 * String constants that name methods registered through the MethodName annotation, grouped by
 * area; each value equals its field name. MethodNameCont keys its cache by these strings, so
 * changing a value changes the name callers must send. Two annotated methods sharing one constant
 * collide, and only one of them stays registered.
 */
package com.alsalor.core.methodname;

/**
 * Metodos relacionados a la clase MethodNameCont
 */
public class MethodNameCore {

    /**
     * These name MethodNameCont's own listing and invocation entry points, so those entry points
     * can also be called by name.
     */
    public final static String CORE_METHODSNAME_LIST = "CORE_METHODSNAME_LIST";
    public final static String CORE_METHODSNAME_INVOQUE = "CORE_METHODSNAME_INVOQUE";
    public final static String CORE_METHODSNAME_INVOQUETRAN = "CORE_METHODSNAME_INVOQUETRAN";

    /**
     * Borrado logico
     */
    public final static String CORE_DISABLE = "CORE_DISABLE";
    public final static String CORE_ENABLED = "CORE_ENABLED";

    /**
     * Configuracion del servidor
     */
    public final static String CORE_SERVERCONFIG_FILE_READ = "CORE_SERVERCONFIG_FILE_READ";
    public final static String CORE_SERVERCONFIG_FILE_LIST = "CORE_SERVERCONFIG_FILE_LIST";
    public final static String CORE_SERVERCONFIG_SAVE = "CORE_SERVERCONFIG_SAVE";
    public final static String CORE_SERVERCONFIG_CACHECLEAN = "CORE_SERVERCONFIG_CACHECLEAN";

    /**
     * Funciones para trabajar los logs + errores java
     */
    public final static String CORE_ERROR_JAVA_LOG_REM = "CORE_ERROR_JAVA_LOG_REM";
    public final static String CORE_REQUEST_LOG_REM = "CORE_REQUEST_LOG_REM";
    public final static String CORE_ERROR_JAVA_LOG_GENERROR = "CORE_ERROR_JAVA_LOG_GENERROR";

    /**
     * Funciones para trabajar las tasks
     */
    public final static String CORE_TASK_ADD = "CORE_TASK_ADD";
    public final static String CORE_TASK_UPD = "CORE_TASK_UPD";
    public final static String CORE_TASK_REM = "CORE_TASK_REM";

}
