/*
 * Request filter that builds a RequestLog for each non-OPTIONS request when the "sistem"
 * SistemConfig enables request logging. It takes client address data from the injected servlet
 * request and the current user from SessionManager. It also records headers, query and path
 * parameters as JSON, plus a capped prefix of the body, and cuts each value to its column size.
 * The body is handed back so that later readers still see the whole entity. The finished entry
 * goes into RequestContext under "auditServ", where RequestLogFilterAfter completes and saves it.
 */
package com.alsalor.core.log;

import com.alsalor.core.CoreGlobal;
import com.alsalor.core.config.ServerConfigCont;
import com.alsalor.core.config.SistemConfig;
import com.alsalor.core.ex.Ex;
import com.alsalor.core.extras.RequestContext;
import com.alsalor.core.session.SessionManager;
import com.alsalor.core.session.SessionUser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObjectBuilder;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.HttpMethod;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.PreMatching;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.UriInfo;

@PreMatching
public class RequestLogFilterBefore implements ContainerRequestFilter {

    /**
     * 4092 * 4 = 16368 bytes is the most body read into memory for logging.
     */
    private static final int MAX_LOGGED_BODY_BYTES = 4092 * 4;

    /**
     * Servlet request injected by the JAX-RS runtime; it supplies the remote port, address, host,
     * user and character encoding.
     */
    @Context
    HttpServletRequest sr;

    @Override
    public void filter(ContainerRequestContext rc) throws IOException {        
        String method = rc.getMethod();
        
        if(method.equals(HttpMethod.OPTIONS)){
            return;
        }
        
        SistemConfig sc = null;
        try {
            // Loads the "sistem" config through ServerConfigCont with SistemConfig.DEFAULT as the
            // fallback; its isStoreRequestLog flag decides on each request whether anything is
            // logged.
            sc = ServerConfigCont.readOrSave(CoreGlobal.SISTEM, SistemConfig.class, SistemConfig.DEFAULT);
        } catch (Ex ex) {
            Ex.sneakyThrow(ex);
        }
        if (!sc.isStoreRequestLog()) {
            return;
        }

        //add inicial datetime
        Date date = new Date();
        int remotePort = sr.getRemotePort();
        String realip = sr.getHeader("X-Real-IP");
        // The X-Real-IP header wins when present and not blank; otherwise the servlet's remote
        // address is used.
        String remoteAddr = realip != null && !realip.trim().isEmpty() ? realip : sr.getRemoteAddr();
        String remoteHost = sr.getRemoteHost();
        String remoteUser = sr.getRemoteUser();
        String characterEncoding = sr.getCharacterEncoding();
        Long userId = SessionManager.getUserId();

        UriInfo uriInfo = rc.getUriInfo();

        MultivaluedMap<String, String> headersMap = rc.getHeaders();
        String headersParam = null;
        // An empty map leaves the field null; otherwise JSON text longer than 4092 characters is
        // cut to its first 4091.
        if (!headersMap.isEmpty()) {
            headersParam = genMultiMap(headersMap).build().toString();
            headersParam = headersParam.substring(0, headersParam.length() > 4092 ? 4091 : headersParam.length());
        }

        MultivaluedMap<String, String> queryParametersMap = uriInfo.getQueryParameters();
        String queryParam = null;
        if (!queryParametersMap.isEmpty()) {
            queryParam = genMultiMap(queryParametersMap).build().toString();
            queryParam = queryParam.substring(0, queryParam.length() > 4092 ? 4091 : queryParam.length());
        }

        MultivaluedMap<String, String> pathParametersMap = uriInfo.getPathParameters();
        String pathParam = null;
        if (!pathParametersMap.isEmpty()) {
            pathParam = genMultiMap(pathParametersMap).build().toString();
            pathParam = pathParam.substring(0, pathParam.length() > 4092 ? 4091 : pathParam.length());
        }

        String jsonParam = null;
        // The body is read only when a Content-Type is present and it is not multipart/form-data.
        if (sr.getHeader(HttpHeaders.CONTENT_TYPE) != null
                && !sr.getHeader(HttpHeaders.CONTENT_TYPE).startsWith("multipart/form-data")) {

            InputStream entityStream = rc.getEntityStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] bytes = new byte[1024];
            int length;
            // Reads in 1024-byte chunks, each capped at the space left, so at most 16368 bytes are
            // taken. A 20000-byte body stops after 15 full chunks and one of 1008, leaving 3632
            // bytes unread in the original stream.
            while (baos.size() < MAX_LOGGED_BODY_BYTES
                    && (length = entityStream.read(bytes, 0, Math.min(bytes.length, MAX_LOGGED_BODY_BYTES - baos.size()))) != -1) {
                baos.write(bytes, 0, length);
            }

            byte[] capturedBytes = baos.toByteArray();
            if (capturedBytes.length > 0) {
                if (characterEncoding != null) {
                    // Decodes with the encoding declared on the request, or else with the platform
                    // default charset.
                    jsonParam = new String(capturedBytes, characterEncoding);
                } else {
                    jsonParam = new String(capturedBytes);
                }
                jsonParam = jsonParam.substring(0, jsonParam.length() > 4092 ? 4091 : jsonParam.length());
            }
            // Puts the captured bytes ahead of the unread rest, so resource methods still receive
            // the whole body after this read.
            rc.setEntityStream(new SequenceInputStream(new ByteArrayInputStream(capturedBytes), entityStream));
        }
        
        String absolutePath = uriInfo.getAbsolutePath().toString();
        // Limits the path to 2048 characters before it goes into the entity.
        absolutePath = absolutePath.substring(0,Math.min(absolutePath.length(),2048));

        RequestLog requestLog = new RequestLog();
        if(absolutePath != null) {
            requestLog.setAbsolutePatch(absolutePath.substring(0, absolutePath.length() > 2048 ? 2047 : absolutePath.length()));
        }
        if(characterEncoding != null) {
            requestLog.setCharacterEncoding(characterEncoding.substring(0, characterEncoding.length() > 255 ? 254 : characterEncoding.length()));
        }
        requestLog.setDatetime(date);
        if(method!=null) {
            // Method names longer than 7 characters are cut to 6; standard verbs such as DELETE
            // stay whole.
            requestLog.setMethod(method.substring(0, method.length() > 7 ? 6 : method.length()));
        }
        requestLog.setJsonParams(jsonParam);
        requestLog.setQueryParams(queryParam);
        requestLog.setPatchParams(pathParam);
        requestLog.setHeadersParams(headersParam);
        if(remoteAddr != null) {
            requestLog.setRemoteAddr(remoteAddr.substring(0, remoteAddr.length() > 255 ? 254 : remoteAddr.length()));
        }
        if(remoteHost != null) {
            requestLog.setRemoteHost(remoteHost.substring(0, remoteHost.length() > 255 ? 254 : remoteHost.length()));
        }
        if(remoteUser != null) {
            requestLog.setRemoteUser(remoteUser.substring(0, remoteUser.length() > 255 ? 254 : remoteUser.length()));
        }
        requestLog.setRemotePort(remotePort);
        // The user name is stored only when the session has a user id and a SessionUser; names
        // over 255 characters are cut to 254.
        if (userId != null) {
            requestLog.setUserId(userId);
            SessionUser user = SessionManager.getUser();
            if (user != null) {
                requestLog.setUser(user.getName().substring(0, user.getName().length() > 255 ? 254 : user.getName().length()));
            }
        }
        // Passing the entry through RequestContext is how RequestLogFilterAfter finds it; when
        // logging is off nothing is set here, so the after-filter saves nothing.
        RequestContext.setAttribute("auditServ", requestLog);        

    }
    
    /**
     * Maps each key to a JSON array of all its values in order; for example, a=1&a=2&b=3 becomes
     * {"a":["1","2"],"b":["3"]}.
     */
    private JsonObjectBuilder genMultiMap(MultivaluedMap<String, String> multivaluedMap) {
        JsonObjectBuilder res = Json.createObjectBuilder();
        for (Map.Entry<String, List<String>> entrySet : multivaluedMap.entrySet()) {
            String key = entrySet.getKey();
            List<String> value = entrySet.getValue();
            JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();
            for (String str : value) {
                jsonArrayBuilder.add(str);
            }
            res.add(key, jsonArrayBuilder);
        }
        return res;
    }

}
