/*
 * MethodName listener that pushes each annotated method's name into RequestContext's method stack
 * before the call and records it again after. The constructor sets priority -1000 to order it
 * among other listeners.
 */
package com.alsalor.core.listeners;

import com.alsalor.core.extras.RequestContext;
import com.alsalor.methodname.MethodName;
import com.alsalor.methodname.MethodNameListenerImp;

import org.aspectj.lang.JoinPoint;

public class RCMethodNameStackListener extends MethodNameListenerImp {

	public RCMethodNameStackListener() {
		super();
		setPriority(-1000);
	}

	@Override
	public void onMethodInvokeBefore(MethodName methodName, JoinPoint joinPoint) throws Exception {
		RequestContext.putStackMethodsBeforeCall(methodName.name());
	}

	@Override
	public void onMethodInvokeAfter(MethodName methodName, Object res, JoinPoint joinPoint) throws Exception {
		RequestContext.putStackMethodsAfterCall(methodName.name());
	}

}
