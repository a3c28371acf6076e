package com.alsalor.core.ex;

import javax.ejb.ApplicationException;

@ApplicationException(rollback = true)
public class Ex extends Exception {

    private Integer code;
    private boolean audited = false;
    public static final Integer EX_NOT_LOGEATED = 1000; // el usuario no se loguo
    public static final Integer EX_SESSION_EXPIRED = 1001;// la session expiro
    public static final Integer EX_NOT_PERMISSION = 1003;// el usuario no tiene permiso para ejecutar este metodo
    public static final Integer EX_MALFORMED_REQUEST = 1004;// los parametros del mensaje no se enviaron de la forma correcta
    public static final Integer EX_USER_NOT_REGISTER = 1005;// el usuario con el cual se inició sesión no está registrado
    public static final Integer EX_ALREADY_LOGGED_IN = 1006;// ya se inició sesión

    public static <E extends Throwable> void sneakyThrow(Throwable e) throws E {
        throw (E) e;
    }

    public Ex(String message) {
        super(message);
    }

    public Ex(String message, boolean audited) {
        super(message);
        this.audited = audited;
    }

    public Ex(String message, Throwable cause) {
        super(message, cause);
    }

    public Ex(String message, Throwable cause, boolean audited) {
        super(message, cause);
        this.audited = audited;
    }

    public Ex(Throwable cause) {
        super(cause);
    }

    public Ex(Integer code) {
        this.code = code;
    }

    public Ex(Integer code, String message) {
        super(message);
        this.code = code;
    }

    public Ex(Integer code, String message, boolean audited) {
        super(message);
        this.code = code;
        this.audited = audited;
    }

    public Integer getCode() {
        return code;
    }

    public boolean isAudited() {
        return audited;
    }

    public void setAudited(boolean audited) {
        this.audited = audited;
    }
}
