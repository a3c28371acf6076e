package com.alsalor.core.task;

import com.alsalor.core.CoreGlobal;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Clase para utilizar las tareas creadas para ejecutar comandos del sistema.
 */
public class TaskManagement {

    /**
     * Ejecuta la tarea de sistema del id definido.
     *
     * @param id Id de la tarea a ejecutar.
     * @return Proceso creado para la ejecución de la tarea.
     * @throws IOException
     */
    public static Process run(Long id) throws IOException, Exception {
        // obtiene la tarea del sistema
        TaskCont tc = CoreGlobal.injectEJB(TaskCont.class);
        Task task = tc.findEx(id);

        return run(task);
    }

    /**
     * Ejecuta la tarea recibida.
     *
     * @param task Tarea a ejecutar.
     * @return Proceso creado para la ejecución de la tarea.
     * @throws IOException
     * @throws java.lang.InterruptedException
     */
    public static Process run(Task task) throws IOException, InterruptedException {
        return run(task, null);
    }

    /**
     * Ejecuta la tarea recibida.
     *
     * @param task Tarea a ejecutar.
     * @param properties Propiedades adicionales para sustituir en las ruta la
     * clave por el valor.
     * @return Proceso creado para la ejecución de la tarea.
     * @throws IOException
     * @throws java.lang.InterruptedException
     */
    public static Process run(Task task, Map<String, String> properties) throws IOException, InterruptedException {
        // inicializa la lista de comandos
        List<String> commands = new LinkedList<>();
        commands.add(task.getCommand());
        commands.addAll(task.getParameters());

        if (properties != null) {
            for (int i = 0; i < commands.size(); i++) {
                for (Map.Entry<String, String> entry : properties.entrySet()) {
                    commands.set(i, commands.get(i).replace(entry.getKey(), entry.getValue()));
                }
            }
        }

        // creo el procesador
        ProcessBuilder pb = new ProcessBuilder(commands);

        // agraga cada una de las variables de entorno sin reemplazar las ya
        // existentes en el procesador
        task.getEnvironment().entrySet().stream().forEach((entry) -> {
            if (!pb.environment().containsKey(entry.getKey())) {
                pb.environment().put(entry.getKey(), entry.getValue());
            }
        });

        // valida si tiene que esperar antes de ejecutar la tarea
        if (task.getWaitTimeBefore() != null && task.getWaitTimeBefore() > 0) {
            Thread.sleep(task.getWaitTimeBefore());
        }

        // ejecuta el proceso, su salida va a la consola del servidor para que no
        // se bloquee al llenar el buffer sin que nadie la lea
        pb.redirectErrorStream(true);
        pb.redirectOutput(ProcessBuilder.Redirect.INHERIT);
        System.out.print(pb.toString());

        Process p = pb.start();
        p.waitFor();

        return p;
    }
}
