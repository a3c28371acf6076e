/*
 * JPA entity for one REST request. It records the path, method, parameters and headers, the remote
 * end, the user and the session, plus a size and a time. The parameters and headers are kept as
 * text in 4092-character columns.
 */
package com.alsalor.core.log;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Registro de una petición REST (RequestLogFilterBefore y RequestLogFilterAfter).
 */
@Entity
public class RequestLog {

    /**
     * The database assigns the key on insert through IDENTITY, so the id is null before the row is
     * flushed.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Capped at 2048 characters, so a longer path does not fit the column.
     */
    @Column(length = 2048)
    private String absolutePatch;

    private String characterEncoding;

    @Temporal(TemporalType.TIMESTAMP)
    private Date datetime;

    /**
     * Seven characters fit the longest standard HTTP method names, OPTIONS and CONNECT, which have
     * 7 letters each.
     */
    @Column(length = 7)
    private String method;

    /**
     * The JSON, query, path and header texts each share the same 4092-character limit; a longer
     * value does not fit its column.
     */
    @Column(length = 4092)
    private String jsonParams;

    @Column(length = 4092)
    private String queryParams;

    @Column(length = 4092)
    private String patchParams;

    @Column(length = 4092)
    private String headersParams;

    /**
     * The remote address, host, user and port are stored as plain columns. The port is boxed, so
     * it can be left null.
     */
    private String remoteAddr;

    private String remoteHost;

    private String remoteUser;

    private Integer remotePort;

    /**
     * The user id and the user name are stored side by side, so the name is kept with the row
     * instead of being looked up.
     */
    private Long userId;

    /**
     * Mapped to user_ because user is a reserved SQL word.
     */
    @Column(name = "user_", length = 255)
    private String user;

    /**
     * Boxed, like time, so either one can stay null until it is known.
     */
    private Long size;

    private Long time;

    /**
     * A plain number with no mapped relation, so no foreign key is implied by this entity.
     */
    private Long sessionId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAbsolutePatch() {
        return absolutePatch;
    }

    public void setAbsolutePatch(String absolutePatch) {
        this.absolutePatch = absolutePatch;
    }

    public String getCharacterEncoding() {
        return characterEncoding;
    }

    public void setCharacterEncoding(String characterEncoding) {
        this.characterEncoding = characterEncoding;
    }

    public Date getDatetime() {
        return datetime;
    }

    public void setDatetime(Date datetime) {
        this.datetime = datetime;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getJsonParams() {
        return jsonParams;
    }

    public void setJsonParams(String jsonParams) {
        this.jsonParams = jsonParams;
    }

    public String getQueryParams() {
        return queryParams;
    }

    public void setQueryParams(String queryParams) {
        this.queryParams = queryParams;
    }

    public String getPatchParams() {
        return patchParams;
    }

    public void setPatchParams(String patchParams) {
        this.patchParams = patchParams;
    }

    public String getHeadersParams() {
        return headersParams;
    }

    public void setHeadersParams(String headersParams) {
        this.headersParams = headersParams;
    }

    public String getRemoteAddr() {
        return remoteAddr;
    }

    public void setRemoteAddr(String remoteAddr) {
        this.remoteAddr = remoteAddr;
    }

    public String getRemoteHost() {
        return remoteHost;
    }

    public void setRemoteHost(String remoteHost) {
        this.remoteHost = remoteHost;
    }

    public String getRemoteUser() {
        return remoteUser;
    }

    public void setRemoteUser(String remoteUser) {
        this.remoteUser = remoteUser;
    }

    public Integer getRemotePort() {
        return remotePort;
    }

    public void setRemotePort(Integer remotePort) {
        this.remotePort = remotePort;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public Long getSessionId() {
        return sessionId;
    }

    public void setSessionId(Long sessionId) {
        this.sessionId = sessionId;
    }

}
