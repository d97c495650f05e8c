/*
 * Calls methods by name on any object through reflection and caches each resolved Method per
 * target in a PluginMapHolder. Lookup types come from the arguments' runtime classes, with some
 * class names mapped to Context or Object, and the search climbs superclasses. Failures go to the
 * optional listener and give null.
 */
package com.sohu.inputmethod.plugin;

import android.content.Context;

import java.lang.reflect.Method;
import java.util.HashMap;

import unnamed.PluginMapHolder;

public class PluginInvokeHelper {
	
	private static PluginInvokeHelper instance;
	
	/**
	 * Keyed by target object, so each entry keeps its object reachable until removeInstance.
	 */
	private HashMap instanceCache;
	/**
	 * An exact-type lookup would miss a method declared with Context when a ContextImpl is passed,
	 * so such names map to the declared type.
	 */
	private HashMap typeMapping;
	private final boolean cacheEnabled;
	
	private PluginInvokeHelper$PluginErrorListener errorListener;
	private boolean hasError = false;
	private String errorMessage = null;
	
	private Class[] noArgTypes = new Class[0];
	private Class[] oneArgTypes = new Class[1];
	private Class[] twoArgTypes = new Class[2];
	
	private PluginInvokeHelper(boolean cache) {
		this.cacheEnabled = cache;
		if (this.cacheEnabled) {
			instanceCache = new HashMap();
		}
		typeMapping = new HashMap();
		typeMapping.put("android.app.ApplicationContext", Context.class);
		typeMapping.put("android.app.ContextImpl", Context.class);
		typeMapping.put("unnamed.PluginCandidateManager", Object.class);
		typeMapping.put("unnamed.PluginTypeChangedObserver", Object.class);
	}
	
	// debug logging is disabled
	private static final void logDebug(String log) {
	}
	
	/**
	 * Tries declared methods of any visibility, then public ones including inherited ones, then
	 * the superclass; it throws on reaching Object.
	 */
	private Method findMethod(Class paraClass, String methodName, Class[] typeArr) throws NoSuchMethodException{
		Method method = null;
		try {
			logDebug("getDeclaredMethod ::: get method : " + methodName +
				" from obj : " + paraClass.getName());
			method = paraClass.getDeclaredMethod(methodName, typeArr);
		} catch (NoSuchMethodException e) {
			try {
				logDebug("getMethod ::: get method : " + methodName + " from obj : " 
						+ paraClass.getName());
				method = paraClass.getMethod(methodName, typeArr);
			} catch (NoSuchMethodException nsme) {
				Class superClass = paraClass.getSuperclass();
				if (superClass != null && superClass != Object.class) {
					method = findMethod(superClass, methodName, typeArr);
				} else {
					throw new NoSuchMethodException("Can't find method [[" + methodName + "]] for sogou method scaner");
				}
			}
		}
		return method;
	}

	/**
	 * More than two arguments gives null, so the type loop throws and the failure is reported.
	 */
	private Class[] getArgTypes(int classNumber){
		switch(classNumber){
		case 0: return noArgTypes; 
		case 1: return oneArgTypes;
		case 2: return twoArgTypes;
		default: return null;
		}
	}
	
	/**
	 * The cache is keyed by name only, so the first overload resolved for a name on an object is
	 * reused for later argument types.
	 */
	private Method getCachedMethod(Object obj, String methodName, Object... objectList) {
		try {
			HashMap methodCache = null;
			Method result = null;
			PluginMapHolder holder = (PluginMapHolder) instanceCache.get(obj);

			if (holder != null) {
				if(PluginMapHolder.getMap(holder) != null){
					methodCache = PluginMapHolder.getMap(holder);
					result = (Method)methodCache.get(methodName);
				} else{
					methodCache = new HashMap();
					PluginMapHolder.setMap(holder, methodCache);
				}
			} else {
				PluginMapHolder newHolder = new PluginMapHolder(null);
				instanceCache.put(obj, newHolder);
			}
			if (result == null) {
				Class[] typeArr = getArgTypes(objectList.length);
				for(int i = 0; i < objectList.length; i++){
					// A null argument throws here and is reported through the generic exception
					// branch.
					if(typeMapping.containsKey(objectList[i].getClass().getName())){
						typeArr[i] = (Class)typeMapping.get(objectList[i].getClass().getName());
					} else{
						typeArr[i] = objectList[i].getClass();
					}

					logDebug("the para type = " + typeArr[i].getName());
				}
				logDebug("==== Getting method : " + methodName + " from isntance : "
						+ obj.getClass().getName());
				result = findMethod(obj.getClass(), methodName, typeArr);

				if (result != null) {
					PluginMapHolder newHolder = (PluginMapHolder) instanceCache.get(obj);
					PluginMapHolder.getMap(newHolder).put(methodName, result);
					// Lets private or protected methods found by getDeclaredMethod be invoked.
					result.setAccessible(true);
				}
			}
			return result;
		} catch (NoSuchMethodException nsme) {
			errorMessage = "Not such method : " + methodName;
			hasError = true;
		} catch (SecurityException secuex) {
			errorMessage = "SecurityException for : " + methodName;
			hasError = true;
		} catch (Exception ex) {
			hasError = true;
			errorMessage = "Exception : " + ex.getMessage();
		}
		if (hasError) {
			if (errorListener != null) {
				errorListener.onPluginError(obj, errorMessage);
				hasError = false;
			}
		}
		return null;
	}
	
	public static PluginInvokeHelper getInstance() {
		if (instance == null) {
			instance = new PluginInvokeHelper(true);
		}
		return instance;
	}

	/**
	 * Returns null both on failure and for a void method, so null alone does not signal an error.
	 */
	public Object invokeMethod(Object obj, String methodName, Object... objectList) {
		try {
			logDebug(" >>>>>>> method name = " + methodName + " paras = " + objectList.getClass().getName());
			Method methodObj = getCachedMethod(obj, methodName, objectList);
			if (methodObj != null) {
				return methodObj.invoke(obj, objectList);
			}
		} catch (Exception e) {
			e.printStackTrace(); 
			if (errorListener != null) {
				errorListener.onPluginError(obj, e.getMessage());
			}
		}
		logDebug("can't find method ........");
		return null;
	}

	public void setErrorListener(PluginInvokeHelper$PluginErrorListener listener) {
		errorListener = listener;
	}
	
	public void removeInstance(Object key) {
		logDebug("remove instance from invoke helper" 
				+ ", package : " + key.getClass().getPackage().getName());
		instanceCache.remove(key);
	}
	
}
