package com.alsalor.core.serv;

import com.alsalor.core.CoreGlobal;
import com.alsalor.core.http.HttpRequest;
import com.alsalor.core.http.HttpResponse;
import com.alsalor.core.test.GenericTestSuper;
import com.google.gson.JsonElement;

import java.io.File;
import java.net.URL;

import org.jboss.arquillian.container.test.api.Deployment;
import org.jboss.arquillian.junit.Arquillian;
import org.jboss.shrinkwrap.api.ShrinkWrap;
import org.jboss.shrinkwrap.api.spec.WebArchive;
import org.junit.Assert;
import org.junit.Before;
import org.junit.runner.RunWith;

/**
 * Base de las pruebas REST: el war construido, desplegado en Payara Micro.
 */
@RunWith(Arquillian.class)
public abstract class RestTest extends GenericTestSuper {

    @Deployment(testable = false)
    public static WebArchive deployment() {
        return ShrinkWrap.createFromZipFile(WebArchive.class, new File("target/serv.war"));
    }

    /**
     * Las pruebas llaman al servidor por loopback.
     */
    @Before
    public void loopback() throws Exception {
        deploymentUrl = new URL("http", "127.0.0.1", deploymentUrl.getPort(), deploymentUrl.getFile());
    }

    /**
     * Envía la petición con el token de la sesión y verifica el código de la respuesta.
     */
    protected JsonElement call(HttpRequest request, int status) throws Exception {
        HttpResponse response = send(request);
        Assert.assertEquals(response.getResponse(), status, response.getCode());
        return CoreGlobal.gson.fromJson(response.getResponse(), JsonElement.class);
    }

    protected HttpRequest request(String path, HttpRequest.HttpMethod method) throws Exception {
        return new HttpRequest(getUrl(path), method, "application/json");
    }
}
