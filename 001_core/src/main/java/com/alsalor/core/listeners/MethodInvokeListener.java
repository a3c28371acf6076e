package com.alsalor.core.listeners;

import javax.interceptor.InvocationContext;

/**
 * Interface para los Listenesr para la invocacion de los metodos con la
 * anotacion {@link MethodName}
 * 
 *
 */
public interface MethodInvokeListener extends GenericListenerSortable{

	public void aroundInvoke(InvocationContext invocationContext) throws Exception;

}
