package com.alsalor.core.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class TaskManagementTest {

    private static Task task(String command, Map<String, String> env, String... params) {
        Task t = new Task();
        t.setCommand(command);
        t.setParameters(Arrays.asList(params));
        t.setEnvironment(env);
        return t;
    }

    private static String output(Process p) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        try (InputStream in = p.getInputStream()) {
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8).trim();
    }

    @Test
    public void echoWithReplacedParameter() throws Exception {
        Map<String, String> props = Collections.singletonMap("%NOMBRE%", "mundo");
        Process p = TaskManagement.run(task("echo", new HashMap<>(), "hola", "%NOMBRE%.txt"), props);
        assertEquals(0, p.exitValue());
        assertEquals("hola mundo.txt", output(p));
    }

    @Test
    public void failingCommandReportsItsStatus() throws Exception {
        assertNotEquals(0, TaskManagement.run(task("false", new HashMap<>())).exitValue());
    }

    @Test
    public void environmentAddedWithoutReplacingExisting() throws Exception {
        Map<String, String> env = new HashMap<>();
        env.put("TASK_TEST_VAR", "valor");
        env.put("PATH", "/no/existe");
        Process p = TaskManagement.run(task("sh", env, "-c", "echo $TASK_TEST_VAR $PATH"));
        assertEquals("valor " + System.getenv("PATH"), output(p));
    }
}
