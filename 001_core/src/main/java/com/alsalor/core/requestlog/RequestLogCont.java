/*
 * Persists and removes RequestLog entities through the inherited entity manager. Creation runs
 * asynchronously in a new transaction, so the calling request does not wait for the insert and
 * does not share its transaction. Bulk removal calls the single-id removal once per id.
 */
package com.alsalor.core.requestlog;

import com.alsalor.core.cont.GenericCont;
import com.alsalor.core.tran.RemoveTranList;
import com.alsalor.methodname.MethodName;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.Asynchronous;
import javax.ejb.EJBTransactionRolledbackException;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

@Stateless
public class RequestLogCont extends GenericCont<RequestLog> {

    /**
     * Asynchronous plus REQUIRES_NEW: the caller returns at once, and an
     * EJBTransactionRolledbackException around persist is logged instead of reaching the caller.
     */
    @Asynchronous
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void create(RequestLog requestLog) {
        try {
            em.persist(requestLog);
        } catch (EJBTransactionRolledbackException e) {
            Logger.getLogger(RequestLogCont.class.getName()).log(Level.SEVERE, null, e);
        }
    }

    @Override
    @MethodName(name = "CORE_REQUEST_LOG_REM")
    public RequestLog remove(Long id) throws Exception {
        // findEx is called before em.remove, so the removed entity can be returned to the caller.
        RequestLog findEx = this.findEx(id);
        em.remove(findEx);
        return findEx;
    }

    @Override
    public List<RequestLog> remove(RemoveTranList tran) throws Exception {
        List<Long> ids = tran.getIds();
        List<RequestLog> res = new LinkedList<>();
        // Each id goes through remove(Long) in list order; the first id that throws stops the loop
        // and propagates its exception.
        for (Long id : ids) {
            res.add(remove(id));
        }
        return res;
    }

}
