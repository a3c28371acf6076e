/*
 * JPA entity that records one session: the client ip, the user name and id, and the times the
 * session was generated, last used and destroyed. The key is assigned by the database.
 */
package com.alsalor.core.session;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Registro de una sesión: ip, usuario, creación, último uso y destrucción.
 */
@Entity
public class SessionLog {

    /**
     * IDENTITY means the id exists only after the insert is flushed.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String ip;

    /**
     * Mapped to user_ because user is a reserved word in SQL.
     */
    @Column(name = "user_")
    private String user;

    /**
     * Stored next to the user name as a plain number, with no relation to a user entity.
     */
    private Long userId;

    /**
     * TIMESTAMP keeps both the date and the time of day, which matters for telling apart the
     * generated, last-use and destroyed moments of the same day.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date generatedAt;

    @Temporal(TemporalType.TIMESTAMP)
    private Date lastUse;

    /**
     * A nullable Date column; this entity does not fill it on its own.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date destroyedAt;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Date getGeneratedAt() {
        return generatedAt;
    }

    public void setGeneratedAt(Date generatedAt) {
        this.generatedAt = generatedAt;
    }

    public Date getLastUse() {
        return lastUse;
    }

    public void setLastUse(Date lastUse) {
        this.lastUse = lastUse;
    }

    public Date getDestroyedAt() {
        return destroyedAt;
    }

    public void setDestroyedAt(Date destroyedAt) {
        this.destroyedAt = destroyedAt;
    }

}
