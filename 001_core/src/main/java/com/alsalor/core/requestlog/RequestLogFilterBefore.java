/*
 * Snapshots an incoming request into a RequestLog. It reads client address data, the encoding and
 * the remote user from the servlet request, and takes the user id from SessionManager. Headers and
 * query and path parameters are saved as JSON text, and the body is captured unless it is
 * multipart. The log is built only when the system configuration enables request storing. It is
 * then left in RequestContext under "auditServ" for RequestLogFilterAfter to finish and persist.
 */
package com.alsalor.core.requestlog;

import com.alsalor.core.CoreGlobal;
import com.alsalor.core.config.SistemConfig;
import com.alsalor.core.cont.ServerConfigCont;
import com.alsalor.core.cont.SessionManager;
import com.alsalor.core.entities.SessionUser;
import com.alsalor.core.ex.Ex;
import com.alsalor.core.extras.RequestContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObjectBuilder;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.PreMatching;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.io.IOUtils;

@PreMatching
public class RequestLogFilterBefore implements ContainerRequestFilter {

    /**
     * Injected servlet request, used for the remote port, address, host, user and character
     * encoding, which ContainerRequestContext does not expose.
     */
    @Context
    HttpServletRequest sr;

    @Override
    public void filter(ContainerRequestContext rc) throws IOException {
        
        String method = rc.getMethod();
        // Preflight requests are skipped, as in RequestContextFilter, which creates no context for
        // them.
        if(method.equals("OPTIONS")) return;
        
        Date date = new Date();
        int remotePort = sr.getRemotePort();
        String remoteAddr = sr.getRemoteAddr();
        String remoteHost = sr.getRemoteHost();
        String remoteUser = sr.getRemoteUser();
        String characterEncoding = sr.getCharacterEncoding();
        Long userId = SessionManager.getUserId();

        UriInfo uriInfo = rc.getUriInfo();

        // Each non-empty map becomes a JSON object of string arrays, e.g. headers with X-A twice
        // as "1" and "2" give {"X-A":["1","2"]}; an empty map leaves the field null.
        MultivaluedMap<String, String> headersMap = rc.getHeaders();
        String headersParam = null;
        if (!headersMap.isEmpty()) {
            headersParam = genMultiMap(headersMap).build().toString();
        }

        MultivaluedMap<String, String> queryParametersMap = uriInfo.getQueryParameters();
        String queryParam = null;
        if (!queryParametersMap.isEmpty()) {
            queryParam = genMultiMap(queryParametersMap).build().toString();
        }

        MultivaluedMap<String, String> pathParametersMap = uriInfo.getPathParameters();
        String pathParam = null;
        if (!pathParametersMap.isEmpty()) {
            pathParam = genMultiMap(pathParametersMap).build().toString();
        }

        String jsonParam = null;
        // The body is read only when a Content-Type header is present and does not start with
        // multipart/form-data; other requests leave jsonParam null.
        if (sr.getHeader("Content-Type") != null && !sr.getHeader("Content-Type").startsWith("multipart/form-data")) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Copying consumes the entity stream, so the bytes are put back as a new stream below;
            // without that the resource would read an empty body.
            IOUtils.copy(rc.getEntityStream(), baos);

            byte[] bytes = baos.toByteArray();
            if (bytes.length > 0) {
                // With a null characterEncoding, commons-io decodes with the platform default
                // charset.
                jsonParam = IOUtils.toString(bytes, characterEncoding);
            }

            // The stream is restored even for an empty body, because the original was already
            // consumed.
            rc.setEntityStream(new ByteArrayInputStream(bytes));
        }

        String absolutePath = uriInfo.getAbsolutePath().toString();
        // Keeps at most 2048 characters, e.g. a 3000-character URL keeps its first 2048.
        absolutePath = absolutePath.substring(0, Math.min(absolutePath.length(), 2048));

        SistemConfig sc = null;
        try {
            // The Ex is rethrown unchecked through sneakyThrow, because filter may only declare
            // IOException; the body has already been buffered and restored by this point.
            sc = ServerConfigCont.readOrSave(CoreGlobal.SISTEM, SistemConfig.class, SistemConfig.DEFAULT);
        } catch (Ex ex) {
            Ex.sneakyThrow(ex);
        }

        // When storing is disabled, no attribute is set, and the after-filter only performs
        // cleanup.
        if (!sc.isStoreRequestLog()) {
            return;
        }

        RequestLog requestLog = new RequestLog();
        requestLog.setAbsolutePatch(absolutePath);
        requestLog.setCharacterEncoding(characterEncoding);
        requestLog.setDatetime(date);
        requestLog.setMethod(method);
        requestLog.setJsonParams(jsonParam);
        requestLog.setQueryParams(queryParam);
        requestLog.setPatchParams(pathParam);
        requestLog.setHeadersParams(headersParam);
        requestLog.setRemoteAddr(remoteAddr);
        requestLog.setRemoteHost(remoteHost);
        requestLog.setRemoteUser(remoteUser);
        requestLog.setRemotePort(remotePort);
        // The user name is looked up only when a user id exists, and the user may still be null.
        if (userId != null) {
            requestLog.setUserId(userId);

            SessionUser user = SessionManager.getUser();
            if (user != null) {
                requestLog.setUser(user.getName());
            }
        }

        // The key must match the one RequestLogFilterAfter reads.
        RequestContext.setAttribute("auditServ", requestLog);
    }

    /**
     * Copies each key and all of its values, in the map's iteration order, into a JSON object
     * whose values are arrays of strings.
     */
    private JsonObjectBuilder genMultiMap(MultivaluedMap<String, String> multivaluedMap) {

        JsonObjectBuilder res = Json.createObjectBuilder();

        Set<Map.Entry<String, List<String>>> entrySet = multivaluedMap.entrySet();
        for (Map.Entry<String, List<String>> entry : entrySet) {
            String key = entry.getKey();
            List<String> value = entry.getValue();
            JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();
            for (String item : value) {
                jsonArrayBuilder.add(item);
            }
            res.add(key, jsonArrayBuilder);
        }

        return res;
    }

}
