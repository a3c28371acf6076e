package com.alsalor.core.serv;

import com.alsalor.core.http.HttpRequest;
import com.google.gson.JsonObject;

import org.junit.Assert;
import org.junit.Test;

import static com.alsalor.core.http.HttpRequest.HttpMethod.GET;
import static com.alsalor.core.http.HttpRequest.HttpMethod.POST;

/**
 * services/classinfo y services/eventbus, por el bus de eventos (servicio classinfo).
 */
public class ClassInfoServIT extends RestTest {

    /**
     * Guardar la gramática de una clase, buscarla, listarla sin búsqueda y leerla por eventbus (classinfo.find).
     */
    @Test
    public void saveSearchFind() throws Exception {
        loginAsAdmin();
        String mark = "Cuenta" + System.nanoTime();
        String clazz = "com.x." + mark;
        HttpRequest save = rest(ClassInfoServ.class, "", POST).addContent(obj("clazz", clazz, "gender", "female", "name", "Cuenta"));
        JsonObject saved = call(save, 200).getAsJsonObject().getAsJsonObject("classinfo");
        Assert.assertEquals(saved.toString(), "la", saved.get("articulo").getAsString());
        Assert.assertEquals(saved.toString(), "cuenta", saved.get("name").getAsString());

        String list = call(rest(ClassInfoServ.class, "", GET).addQueryParam("search", mark.toLowerCase()), 200).toString();
        Assert.assertTrue(list, list.contains(clazz));
        String all = call(rest(ClassInfoServ.class, "", GET), 200).toString();
        Assert.assertTrue(all, all.contains(clazz));

        HttpRequest find = rest(EventBusServ.class, "", POST).addContent(obj("address", "classinfo.find", "data", obj("clazz", clazz)));
        Assert.assertEquals(saved, call(find, 200).getAsJsonObject().getAsJsonObject("classinfo"));
    }

    /**
     * Una dirección sin consumidor responde con error en vez de quedar esperando.
     */
    @Test
    public void noConsumer() throws Exception {
        loginAsAdmin();
        HttpRequest send = rest(EventBusServ.class, "", POST).addContent(obj("address", "it.none." + System.nanoTime(), "data", obj()));
        call(send, 558);
    }
}
