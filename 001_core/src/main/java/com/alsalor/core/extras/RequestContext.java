/*
 * Holds per-thread request state: an attribute map, two lists of method names recorded before and
 * after calls, and a validation flag. initialize must run on the thread before setAttribute or
 * isValidate is used. cleanup sets every slot back to null. getAttribute, removeAttribute, the
 * list getters and the put methods tolerate the unset state by returning null or doing nothing.
 */
package com.alsalor.core.extras;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.ws.rs.container.ContainerRequestContext;

@SuppressWarnings({ "unchecked", "rawtypes", "unused" })
public class RequestContext {
	private static ThreadLocal<Map<Object, Object>> attributes = new ThreadLocal<Map<Object, Object>>();

	// Each thread has its own list, and the put methods append names in call order.
	private static ThreadLocal<List<String>> stackMethodsBeforeCall = new ThreadLocal<List<String>>();
	private static ThreadLocal<List<String>> stackMethodsAfterCall = new ThreadLocal<List<String>>();
        private static ThreadLocal<Boolean> validate = new ThreadLocal<>();

	public static void initialize() {
		attributes.set(new HashMap<Object, Object>());
		stackMethodsBeforeCall.set(new LinkedList<String>());
		stackMethodsAfterCall.set(new LinkedList<String>());
                // Validation starts switched on for each newly initialized thread.
                validate.set(true);
	}

	public static void cleanup() {
		attributes.set(null);
		stackMethodsBeforeCall.set(null);
		stackMethodsAfterCall.set(null);
                validate.set(null);
	}

	public static List<String> getStackMethodsBeforeCall() {
		return stackMethodsBeforeCall.get();
	}

	public static void putStackMethodsBeforeCall(String methodName) {
		if (stackMethodsBeforeCall.get() != null) {
			stackMethodsBeforeCall.get().add(methodName);
		}
	}

	public static List<String> getStackMethodsAfterCall() {
		return stackMethodsAfterCall.get();
	}

	public static void putStackMethodsAfterCall(String methodName) {
		if (stackMethodsAfterCall.get() != null) {
			stackMethodsAfterCall.get().add(methodName);
		}
	}

        public static void setValidate(boolean value){
            validate.set(value);
        }
	
	public static <T> T getAttribute(Object key) {
		if (attributes == null || attributes.get() == null) {
			return null;
		}

		// An unchecked cast to whatever type the caller assigns to, so a mismatched target type
		// fails with ClassCastException at the call site.
		return (T) attributes.get().get(key);
	}

	public static void removeAttribute(Object key) {
		if (attributes == null || attributes.get() == null) {
			return;
		}

		attributes.get().remove(key);
	}

	public static void setAttribute(Object key, Object value) {
		attributes.get().put(key, value);
	}

	public static void setContainerRequestContext(ContainerRequestContext crc) {
		// Stored under the "crc" key in the same map as other attributes, so setAttribute("crc",
		// ...) replaces it.
		setAttribute("crc", crc);
	}

	public static ContainerRequestContext getContainerRequestContext() {
		return (ContainerRequestContext) getAttribute("crc");
	}
        
        public static boolean isValidate(){
            // Requires initialize or setValidate to have run first on this thread, because
            // unboxing the unset value throws NullPointerException.
            return validate.get();
        }
}
