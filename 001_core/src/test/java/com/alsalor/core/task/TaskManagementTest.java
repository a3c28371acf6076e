/*
 * Runs real shell commands through TaskManagement.run and checks their exit status, plus the text
 * they wrote to temporary files, since the test does not get the process output. The tests cover
 * property keys replaced inside parameters, keys and values taken literally, long output, non-zero
 * exit codes, and added environment variables. They need sh, printf and false on the PATH.
 */
package com.alsalor.core.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class TaskManagementTest {

    /**
     * Builds a Task from a command, its parameters in order and an environment map.
     */
    private static Task task(String command, Map<String, String> env, String... params) {
        Task t = new Task();
        t.setCommand(command);
        t.setParameters(Arrays.asList(params));
        t.setEnvironment(env);
        return t;
    }

    /** La salida del proceso va a la consola del servidor: se lee del archivo al que la escribe el comando. */
    private static String output(File f) throws Exception {
        try {
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).trim();
        } finally {
            f.delete();
        }
    }

    @Test
    public void echoWithReplacedParameter() throws Exception {
        File out = File.createTempFile("task", ".txt");
        Map<String, String> props = Collections.singletonMap("%NOMBRE%", "mundo");
        // The key %NOMBRE% is replaced inside the parameter text, so echo receives hola mundo.txt.
        Process p = TaskManagement.run(task("sh", new HashMap<>(), "-c", "echo hola %NOMBRE%.txt > " + out), props);
        // exitValue is read at once, so run must return only after the process has ended.
        assertEquals(0, p.exitValue());
        assertEquals("hola mundo.txt", output(out));
    }

    @Test
    public void propertyKeyAndValueTakenLiterally() throws Exception {
        File out = File.createTempFile("task", ".txt");
        // The key holds ${ } and the value holds a backslash and $1, which would be special in a
        // regex replacement; the output shows both are used as plain text.
        Map<String, String> props = Collections.singletonMap("${DIR}", "c:\\tmp$1");
        // Single quotes stop the shell from expanding ${DIR}, so only the property replacement can
        // change it.
        TaskManagement.run(task("sh", new HashMap<>(), "-c", "printf %s '${DIR}' > " + out), props);
        assertEquals("c:\\tmp$1", output(out));
    }

    @Test(timeout = 20000)
    public void longOutputDoesNotBlock() throws Exception {
        // printf writes 100000 characters, the number 0 padded with zeros. The 20 second timeout
        // fails the test if the process stalls on its output.
        assertEquals(0, TaskManagement.run(task("sh", new HashMap<>(), "-c", "printf '%0100000d' 0")).exitValue());
    }

    @Test
    public void failingCommandReportsItsStatus() throws Exception {
        assertNotEquals(0, TaskManagement.run(task("false", new HashMap<>())).exitValue());
    }

    @Test
    public void environmentAddedWithoutReplacingExisting() throws Exception {
        Map<String, String> env = new HashMap<>();
        env.put("TASK_TEST_VAR", "valor");
        // PATH is set in the task environment, yet the expected output keeps the test JVM's PATH,
        // so existing variables are not overwritten.
        env.put("PATH", "/no/existe");
        File out = File.createTempFile("task", ".txt");
        TaskManagement.run(task("sh", env, "-c", "echo $TASK_TEST_VAR $PATH > " + out));
        assertEquals("valor " + System.getenv("PATH"), output(out));
    }
}
