/*
 * Stateless EJB that stores and deletes RequestLog entities. RequestLogFilterAfter calls create at
 * the end of each logged request, and removal works either by a single id or over the ids of a
 * RemoveTranList.
 */
package com.alsalor.core.log;

import com.alsalor.core.GenericCont;
import com.alsalor.core.logicalremove.RemoveTranList;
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
     * The caller gets control back at once, and the write runs in its own new transaction, so a
     * failed log insert neither delays nor rolls back the request; a rollback is logged at SEVERE
     * and swallowed.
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

    @MethodName(name = "CORE_REQUEST_LOG_REM")
    public RequestLog remove(Long id) throws Exception {
        RequestLog findEx = findEx(id);
        em.remove(findEx);
        return findEx;
    }

    public List<RequestLog> remove(RemoveTranList tran) throws Exception {
        List<Long> ids = tran.getIds();
        List<RequestLog> res = new LinkedList<>();
        for (Long id : ids) {
            res.add(remove(id));

        }
        return res;
    }
}
