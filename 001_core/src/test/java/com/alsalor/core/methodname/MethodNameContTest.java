/*
 * setUp runs init once, so the registry is filled before any test reads it. In an array, each
 * position gives one argument. A bare object becomes the first argument. A null entry or an empty
 * array leaves a null argument. Failures raise Ex, and the tests match its message by substring.
 */
package com.alsalor.core.methodname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alsalor.core.ex.Ex;
import com.alsalor.core.task.TaskTran;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * init registra los @MethodName del core; getParameters lee los parámetros
 * json con el tipo declarado o el de "@class".
 */
public class MethodNameContTest {

    @BeforeClass
    public static void setUp() throws Exception {
        MethodNameCont.init();
    }

    @Test
    public void init_registersTheCoreNames() {
        assertTrue(MethodNameCont.listMethodsName().contains("CORE_TASK_ADD"));
        assertTrue(MethodNameCont.listMethodsName().contains("CORE_SERVERCONFIG_FILE_LIST"));
    }

    @Test
    public void getParameters_readsDeclaredTypeClassOrNull() throws Exception {
        Object[] declared = MethodNameCont.getParameters("CORE_TASK_ADD", "[{\"name\":\"t\",\"command\":\"echo\"}]");
        // The first array element has no @class, so it is read as the declared parameter type,
        // TaskTran.
        assertEquals("echo", ((TaskTran) declared[0]).getCommand());

        // A bare object, not wrapped in an array, becomes the first argument, typed by its @class.
        Object[] single = MethodNameCont.getParameters("CORE_TASK_ADD", "{\"@class\":\"com.alsalor.core.task.TaskTran\",\"name\":\"u\"}");
        assertEquals("u", ((TaskTran) single[0]).getName());

        assertNull(MethodNameCont.getParameters("CORE_TASK_ADD", "[null]")[0]);
        // An empty array still yields a first slot holding null, so the result is sized by the
        // method's parameters, not by the JSON.
        assertNull(MethodNameCont.getParameters("CORE_TASK_ADD", "[]")[0]);
    }

    @Test
    public void getParameters_refusesUnknownOrIncompatibleClass() {
        assertEx("CORE_TASK_ADD", "{\"@class\":\"com.alsalor.NoExiste\"}", "no se encontró la clase");
        // String exists but cannot be assigned to the declared parameter type, so it is refused.
        assertEx("CORE_TASK_ADD", "{\"@class\":\"java.lang.String\"}", "no es compatible");
        assertEx("NOPE", "[]", "No se encontró el método");
    }

    /**
     * Passes only if getParameters throws Ex with sms in its message; any other exception type
     * escapes and fails the test.
     */
    private static void assertEx(String methodName, String json, String sms) {
        try {
            MethodNameCont.getParameters(methodName, json);
            fail("se esperaba Ex");
        } catch (Ex ex) {
            assertTrue(ex.getMessage(), ex.getMessage().contains(sms));
        }
    }
}
