/*
 * Runs a stored Task as an operating-system process and blocks until it exits. The id overload
 * loads the task through the injected TaskCont, and the task overload passes no properties; both
 * end in the three-argument method, which builds, starts and awaits the process.
 */
package com.alsalor.core;

import com.alsalor.core.cont.TaskCont;
import com.alsalor.core.entities.Task;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TaskManagement {

    
    public static Process run(final Long id) throws IOException, Exception {
        TaskCont tc = CoreGlobal.injectEJB(TaskCont.class);
        Task task = tc.findEx(id);
        return run(task);

    }

    public static Process run(final Task task) throws IOException, InterruptedException {
      return run(task, null);
      
    }

    public static Process run(final Task task, final Map<String, String> properties) throws IOException, InterruptedException {
        List<String> commands = new LinkedList<>();
        commands.add(task.getCommand());
        commands.addAll(task.getParameters());

        if (properties != null) {
            // Each property key is replaced as plain text in the command and every parameter, e.g.
            // key "${DIR}" with value "/tmp" turns "${DIR}/out" into "/tmp/out".
            for (int i = 0; i < commands.size(); i++) {
                for (Map.Entry<String, String> entry : properties.entrySet()) {
                    commands.set(i,commands.get(i).replace(entry.getKey(), entry.getValue()));
                }
            }
        }
        ProcessBuilder pb = new ProcessBuilder(commands);
        task.getEnvironment().entrySet().stream().forEach(entry -> {
            // Variables already inherited from this JVM's environment win; task values only fill
            // in missing names.
            if (!pb.environment().containsKey(entry.getKey())) {
                pb.environment().put(entry.getKey(), entry.getValue());
            }

        });

        if (task.getWaitTimeBefore() != null && task.getWaitTimeBefore() > 0) {
            Thread.sleep(task.getWaitTimeBefore());
        }
        pb.redirectErrorStream(true);
        // Stderr merges into stdout and goes to this JVM's console, so the returned Process holds
        // no readable output.
        pb.redirectOutput(ProcessBuilder.Redirect.INHERIT);
        System.out.print(pb.toString());
        Process p = pb.start();
        p.waitFor();
        return p;
    }
}
