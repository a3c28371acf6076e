package com.alsalor.core.serv;

import com.alsalor.core.http.HttpRequest;

import org.junit.Assert;
import org.junit.Test;

public class ServerConfigServIT extends RestTest {

    @Test
    public void files() throws Exception {
        loginAsAdmin();
        String files = call(request("server/files", HttpRequest.HttpMethod.GET), 200).toString();
        Assert.assertTrue(files, files.contains("sistem") && files.contains("idgenerator"));
    }
}
