/*
 * Manages the server configuration files kept by ServerConfigCont under the server path. It reads
 * one file's content, lists the files, saves new content, clears the configuration cache and
 * deletes a file. Each call delegates straight to static ServerConfigCont methods. Every endpoint
 * except the file listing checks a dedicated permission first, and the listing and write endpoints
 * build their success responses with ResponseParser.genOk.
 */
package com.alsalor.core.serv;

import com.alsalor.core.CoreGlobal;
import com.alsalor.core.config.ServerConfigCont;
import com.alsalor.core.config.ServerConfigTran;
import com.alsalor.core.ex.Ex;
import com.alsalor.core.extras.ResponseParser;
import com.alsalor.core.security.SecurityM;

import java.lang.reflect.InvocationTargetException;

import javax.enterprise.context.RequestScoped;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@RequestScoped
@javax.ws.rs.Path("server")
public class ServerConfigServ {

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public String get(@QueryParam("file") String file) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, Exception {
        SecurityM.testPermited("CORE_SERVER_CONFIG_LIST");

        // The content goes back as the plain result of readFile, without the ResponseParser
        // wrapping used by the other endpoints.
        return ServerConfigCont.readFile(file);
    }

    @GET
    @javax.ws.rs.Path("files")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getFiles() throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, Exception {
        return ResponseParser.genOk(CoreGlobal.gson.toJsonTree(ServerConfigCont.list()));
    }

    @PUT
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response update(ServerConfigTran serverConfigTran) throws Exception {
        SecurityM.testPermited("CORE_SERVERCONFIG_SAVE");
        // The file name and its full new content both come from the ServerConfigTran body.
        ServerConfigCont.save(serverConfigTran.getFile(), serverConfigTran.getContent());

        return ResponseParser.genOk("Se modificó la configuración.");
    }

    @PUT
    @javax.ws.rs.Path("cacheclean")
    public Response clearCache() throws Exception {
        SecurityM.testPermited("CORE_SERVERCONFIG_CACHECLEAN");
        ServerConfigCont.cacheClean();

        return ResponseParser.genOk("Se limpió la cache del serverconfig");
    }

    @DELETE
    @Produces(MediaType.APPLICATION_JSON)
    public Response eliminar(@QueryParam("file") String file) throws Exception {
        SecurityM.testPermited("CORE_SERVERCONFIG_REM");
        // Existence is tested by reading the file: null content means no such file and raises Ex,
        // so remove is only reached for a file that readFile returns.
        if (ServerConfigCont.readFile(file) == null) {
            throw new Ex("No se encontro el archivo");
        }

        ServerConfigCont.remove(file);
        return ResponseParser.genOk("Se eliminó el archivo");
    }
}
