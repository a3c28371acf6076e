/*
 * Integration tests for the server configuration REST service, each logged in as admin first. One
 * test lists the config files and reads a known one. The other saves a new uniquely named file,
 * finds it in the listing, reads it back and cleans the cache. It then deletes the file and checks
 * that a second delete, a later read and a path climbing out of the folder are refused.
 */
package com.alsalor.core.serv;

import com.alsalor.core.http.HttpRequest;
import com.google.gson.JsonObject;

import org.junit.Assert;
import org.junit.Test;

import static com.alsalor.core.http.HttpRequest.HttpMethod.DELETE;
import static com.alsalor.core.http.HttpRequest.HttpMethod.GET;
import static com.alsalor.core.http.HttpRequest.HttpMethod.PUT;

/**
 * services/server, los archivos de configuración.
 */
public class ServerConfigServIT extends RestTest {

    @Test
    public void files() throws Exception {
        loginAsAdmin();
        String files = call(rest(ServerConfigServ.class, "/files", GET), 200).toString();
        // The whole response text is the assertion message, so a failure shows what the listing
        // returned.
        Assert.assertTrue(files, files.contains("sistem") && files.contains("idgenerator"));
        JsonObject sistem = call(rest(ServerConfigServ.class, "", GET).addQueryParam("file", "sistem"), 200).getAsJsonObject();
        // Reading a file returns its content as a JSON object; storeRequestLog is checked only for
        // presence, not value.
        Assert.assertTrue(sistem.toString(), sistem.has("storeRequestLog"));
    }

    /**
     * Guardar, leer, limpiar la cache y eliminar un archivo; eliminar otra vez y salir de la
     * carpeta de configuración se rechazan.
     */
    @Test
    public void saveReadRemove() throws Exception {
        loginAsAdmin();
        // The nanoTime suffix gives each run its own file name.
        String file = "it-config-" + System.nanoTime();
        HttpRequest save = rest(ServerConfigServ.class, "", PUT).addContent(obj("file", file, "content", "{\"a\":1}"));
        Assert.assertEquals("Se modificó la configuración.", sms(call(save, 200)));
        // The name is matched with its quotes, so only an exact array element counts, not a longer
        // name that contains it.
        Assert.assertTrue(call(rest(ServerConfigServ.class, "/files", GET), 200).getAsJsonArray().toString().contains("\"" + file + "\""));
        HttpRequest read = rest(ServerConfigServ.class, "", GET).addQueryParam("file", file);
        // The content read back is compared as text with the JSON that was saved.
        Assert.assertEquals("{\"a\":1}", call(read, 200).toString());
        Assert.assertEquals("Se limpió la cache del serverconfig", sms(call(rest(ServerConfigServ.class, "/cacheclean", PUT), 200)));

        HttpRequest remove = rest(ServerConfigServ.class, "", DELETE).addQueryParam("file", file);
        Assert.assertEquals("Se eliminó el archivo", sms(call(remove, 200)));
        // The same DELETE sent a second time must fail with 555 and the not-found message.
        Assert.assertEquals("No se encontro el archivo", error(call(remove, 555)));
        // After removal, reading the file answers 204 instead of the saved content.
        Assert.assertEquals(204, send(read).getCode());
        // A relative path that climbs out of the config folder is refused with 558.
        call(rest(ServerConfigServ.class, "", GET).addQueryParam("file", "../x"), 558);
    }
}
