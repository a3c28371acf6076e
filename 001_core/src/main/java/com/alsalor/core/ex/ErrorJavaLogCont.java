/*
 * Persists error log entities and deletes them by id. Callers such as ExceptionManager pass a
 * throwable to store, which runs asynchronously in a new transaction and delegates to storeSync,
 * dropping its failures. storeSync skips unaudited Ex errors and builds a record with a
 * size-limited stack trace and a filtered summary. It then waits briefly for the request log id,
 * persists the record and calls every registered listener.
 */
package com.alsalor.core.ex;

import com.alsalor.core.GenericCont;
import com.alsalor.core.log.AfterStoreError;
import com.alsalor.core.log.ErrorJavaLog;
import com.alsalor.core.log.RequestLog;
import com.alsalor.core.logicalremove.RemoveTranList;
import com.alsalor.core.session.SessionData;
import com.alsalor.methodname.MethodName;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.Asynchronous;
import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.ejb.TransactionRolledbackLocalException;
import javax.validation.ConstraintViolationException;

@Stateless
@LocalBean
public class ErrorJavaLogCont extends GenericCont<ErrorJavaLog> {

    /**
     * Static, so one registration reaches every bean instance; because it is a set, adding the
     * same listener twice keeps one entry.
     */
    private static Set<AfterStoreError> listeners = new HashSet<>();

    public static void addListener(AfterStoreError listener) {
        listeners.add(listener);
    }

    @MethodName(name = "CORE_ERROR_JAVA_LOG_REM")
    public ErrorJavaLog remove(Long id) throws Exception {
        // Looks the entity up through the inherited findEx, removes it in the current transaction
        // and returns the removed instance.
        ErrorJavaLog find = findEx(id);
        em.remove(find);
        return find;
    }

    /**
     * Elimina una lista de registros de error de acuerdo a una lista de ids
     */
    public List<ErrorJavaLog> remove(RemoveTranList removeTran) throws Exception {
        List<Long> ids = removeTran.getIds();
        List<ErrorJavaLog> errorJavaLogs = new LinkedList<>();
        // Each id goes through a direct call to remove(Long), so all removals share this call's
        // transaction and the first failing id stops the loop.
        for (Long id : ids) {
            errorJavaLogs.add(remove(id));
        }
        return errorJavaLogs;
    }

    @Asynchronous
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void store(Throwable e, Long userId, String userName, SessionData sessionData, RequestLog requestLog) {
        try {
            // storeSync is called directly, so it runs in this method's new transaction; any
            // failure is dropped here.
            storeSync(e, userId, userName, sessionData, requestLog);
        } catch (Exception ex) {
        }
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void storeSync(Throwable e, Long userId, String userName, SessionData sessionData, RequestLog requestLog) throws Exception {
        if (e.getCause() instanceof TransactionRolledbackLocalException) {

            // Unwraps one level, so the record describes the rolled-back-transaction exception
            // instead of its wrapper.
            e = e.getCause();
        }
        // Ex instances and bean validation failures are not written to the server log; every other
        // throwable is logged at SEVERE.
        if (!((e instanceof Ex)
                || e.getCause() instanceof ConstraintViolationException
                || e instanceof ConstraintViolationException)) {
            Logger.getLogger(ErrorJavaLogCont.class.getName()).log(Level.SEVERE, null, e);
        }
        Integer code = null;
        String sms = null;
        if (e instanceof Ex) {
            code = ((Ex) e).getCode();
        }
        if (e.getMessage() == null) {
            sms = e.toString();
        } else {
            sms = e.getMessage();
        }
        // Non-Ex throwables are always stored; an Ex is stored only when its audited flag is true,
        // and that flag defaults to false.
        boolean audited = true;
        if (e instanceof Ex) {
            audited = ((Ex) e).isAudited();
        }
        if (!audited) {
            return;
        }
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);
        String detail = writer.toString();
        // A 7500-character trace keeps its first 6999 characters.
        if (detail.length() > 7000) {
            detail = detail.substring(0, 6999);
        }
        String resumen = ExUtil.filteredStackTrace(e);
        if (resumen.length() > 1000) {
            resumen = resumen.substring(0, 999);
        }
        ErrorJavaLog logError = new ErrorJavaLog();
        logError.setResumen(resumen);
        logError.setDetalle(detail);
        logError.setSms(sms);
        logError.setFechaHora(new Date());
        if (userId != null) {
            logError.setUserId(userId);
        }
        logError.setUser(userName);
        // espera a que el RequestLog tenga id asignado antes de asociarlo
        for (int i = 0; requestLog != null && i < 10 && requestLog.getId() == null; i++) {
            // Each pass sleeps 2 s, and there are at most 10 passes, so the wait is about 20 s; it
            // ends early once the id is set, and an interrupt is logged while waiting goes on.
            try {
                Thread.sleep(2000);
            } catch (InterruptedException ex) {
                Logger.getLogger(ErrorJavaLogCont.class.getName()).log(Level.SEVERE, "Thread.sleep con i=" + i, ex);
            }
        }
        // If the id never appeared, the record is saved without a request link.
        if (requestLog != null && requestLog.getId() != null) {
            logError.setRequestLogId(requestLog.getId());
        }

        logError.setCode(code);
        em.persist(logError);
        // Each listener gets the saved record, the request's remote host (or "" when there is no
        // request log) and the session data.
        listeners.stream().forEach(listener -> {
            listener.after(logError, requestLog != null ? requestLog.getRemoteHost() : "", sessionData);
        });
    }

    @MethodName(name = "CORE_ERROR_JAVA_LOG_GENERROR")
    public Integer genError() throws Exception {
        // Always throws ArithmeticException from integer division by zero and never returns a
        // value.
        return 0 / 0;
    }

    
}
