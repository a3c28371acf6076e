package com.alsalor.core;

import io.vertx.core.Promise;
import io.vertx.core.Vertx;
import io.vertx.core.logging.Logger;
import io.vertx.core.logging.LoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * Vert.x del proceso: su event bus y los ms (micro servicios) registrados por
 * clase.
 */
public class VertxUtil {

    private static Logger logger = LoggerFactory.getLogger(VertxUtil.class.getName());

    public static Vertx vertx;

    private static final Map<Class, Object> ms = new ConcurrentHashMap<>();

    /**
     * Código que se ejecuta en el contexto de vertx.
     */
    public interface VertxRun {

        public void run(Vertx vertx);
    }

    public static synchronized Vertx initVertx() {
        if (vertx == null) {
            vertx = Vertx.vertx();
        }
        return vertx;
    }

    public static <T> void addMs(Class<T> clazz, T obj) {
        ms.put(clazz, obj);
    }

    public static <T> T getMs(Class<T> clazz) {
        return (T) ms.get(clazz);
    }

    public static void run(VertxRun run) {
        vertx.runOnContext(v -> run.run(vertx));
    }

    public static void log(String sms) {
        logger.info(sms);
    }

    public static void log(String sms, Throwable t) {
        logger.error(sms, t);
    }

    /**
     * Espera a que se complete la promesa; no se debe llamar desde un hilo de
     * vertx.
     */
    public static void wait(Promise promise) {
        CountDownLatch latch = new CountDownLatch(1);
        promise.future().onComplete(r -> latch.countDown());
        try {
            latch.await();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

}
