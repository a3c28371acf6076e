/*
 * JPA entity for one recorded Java error. It stores a summary, a detail text, the message, the
 * time, who made the request, the request log it belongs to, and a code.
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
 * Error de java registrado por ErrorJavaLogCont.store.
 */
@Entity
public class ErrorJavaLog {

    /**
     * IDENTITY lets the database assign the key on insert, so the id is null until the row is
     * flushed.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * The column lengths bound the stored text: 1000 for the summary, 7000 for the detail and 4092
     * for the message. A longer value does not fit its column.
     */
    @Column(length = 1000)
    private String resumen;

    @Column(length = 7000)
    private String detalle;

    @Column(length = 4092)
    private String sms;

    @Temporal(TemporalType.TIMESTAMP)
    private Date fechaHora;

    private Long userId;

    /**
     * Mapped to user_ because user is a reserved word in SQL, for example in PostgreSQL.
     */
    @Column(name = "user_")
    private String user;

    /**
     * A plain number rather than a mapped relation to RequestLog, so nothing here checks that the
     * row exists.
     */
    private Long requestLogId;

    /**
     * Boxed, so a row may have no code at all.
     */
    private Integer code;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getResumen() {
        return resumen;
    }

    public void setResumen(String resumen) {
        this.resumen = resumen;
    }

    public String getDetalle() {
        return detalle;
    }

    public void setDetalle(String detalle) {
        this.detalle = detalle;
    }

    public String getSms() {
        return sms;
    }

    public void setSms(String sms) {
        this.sms = sms;
    }

    public Date getFechaHora() {
        return fechaHora;
    }

    public void setFechaHora(Date fechaHora) {
        this.fechaHora = fechaHora;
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

    public Long getRequestLogId() {
        return requestLogId;
    }

    public void setRequestLogId(Long requestLogId) {
        this.requestLogId = requestLogId;
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

}
