/*
 * Discovers input-method plug-in services installed on the device, loads each one's entry class
 * into its own package context, and controls its lifecycle by calling named methods on that object
 * through PluginInvokeHelper. scanPlugins builds a PluginInfo per package and indexes the type
 * names each plug-in supports. enablePlugin and disablePlugin then bind and unbind one live
 * interface instance per type in typeHandlers. Any failed reflective call sets errorPending
 * through onPluginError. The public operation that made the call checks the flag afterwards and
 * passes the plug-in to one of this class's own PluginStateListener callbacks, most of which
 * uninstall it.
 */
package com.sohu.inputmethod.plugin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.evrovan.inputmethod.mi.Environment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import unnamed.PluginCandidateManager;
import unnamed.PluginDescriptor;
import unnamed.PluginEntry;
import unnamed.PluginInfo;
import unnamed.PluginState;
import unnamed.PluginStateListener;
import unnamed.PluginTypeChangedObserver;

/**
 * A single instance acts as the helper's error listener and as its own state listener
 * (pluginListener is set to this), so every error path comes back into these same methods.
 */
public class PluginManager implements PluginInvokeHelper$PluginErrorListener , PluginStateListener {

	/**
	 * Interface for different operator 
	 *
	 */
	public interface PluginOperatorListener {
	  /**
	   * callback function when plugin changed 
	   * @param plugin changed status
	   */
	  public void onPluginChanged(PluginInfo plugin);
	}

	private Context context;
    /**
     * Keyed by service package name, which scanPlugins also uses as pluginId, so lookups by either
     * value reach the same entry.
     */
    private HashMap plugins;
    /**
     * pluginId to the set of type names whose interface instances are currently bound for that
     * plug-in.
     */
    private HashMap enabledTypesByPackage;
    //maps every created plugin instance to the plugin info that owns it
    private HashMap instanceOwners = new HashMap();
    private boolean initialized = false;
    
	/**
	 * Type name to the set of pluginIds offering it; filled once per newly scanned package and
	 * never pruned here.
	 */
	private HashMap packagesByType;
	/**
	 * Type name to plug-in display names in scan order, parallel to packagesByType but kept as a
	 * list.
	 */
	private HashMap pluginNamesByType;
	
    private PluginInvokeHelper invokeHelper;
    private PluginStateListener pluginListener;
    
	/**
	 * Set by onPluginError or a failed load, read and cleared by the operation that triggered the
	 * plug-in call.
	 */
	private boolean errorPending;
	
    private PluginOperatorListener operatorListener;
	/**
	 * Lazily created singleton; the first caller's Context is the one used for all package
	 * lookups.
	 */
	private static PluginManager instance = null;

	//started type entries, keyed by type name
    private HashMap typeHandlers = new HashMap();
	
	/**
	 * private constructor. Let manager to generate instance for the user.
	 */
	private PluginManager(Context context_) {
		enabledTypesByPackage = new HashMap();
	    invokeHelper = PluginInvokeHelper.getInstance();
	    packagesByType = new HashMap();
	    pluginNamesByType = new HashMap();
        this.context = context_;
        this.plugins = new HashMap();
        invokeHelper.setErrorListener(this);
        this.pluginListener = this;
    }

	//debug log hook, currently a no-op
	private static void log(String msg){
	}
	/**
	 * return the class instance, either generated before or generated now.
	 */
	public static PluginManager getInstance(Context context) {
		// Later calls ignore their context argument once the instance exists.
		if (instance == null) {
			instance = new PluginManager(context);
		}
		return instance;
	}
	
	public Collection getPlugins() {
        // HashMap.values() is a live view, so plug-ins added or removed later show up in it.
        return this.plugins.values();
    }
	
    public void setOperatorListener(PluginOperatorListener l) {
        this.operatorListener = l;
    }

    //marks the type instance that failed and flags a pending error for the caller
    @Override
    public void onPluginError(Object plugin, String action) {
		// Only instances registered in instanceOwners can be traced to a plug-in; unknown ones
		// still raise the pending-error flag.
		if (plugin!=null){
	        PluginInfo info = (PluginInfo) instanceOwners.get(plugin);
	        if(info != null){
	        	// Finds the cached type state holding this exact instance (identity comparison)
	        	// and marks that one type as failed.
	        	for(String key : (Set<String>)PluginInfo.getCache(info).keySet()){
	        		if( ((PluginState)PluginInfo.getCache(info).get(key)).value == plugin){
	        			((PluginState)PluginInfo.getCache(info).get(key)).failed = true;
	        			break;
	        		}
	        	}

        		// The owner is flagged visible whether or not a matching type state was found.
        		info.visible = true;
	        }
	        errorPending = true;
		}
    }

	  /**
	   * Uninstall the plugin with the given id
	   *
	   * @param pluginId
	   */
	  public void uninstallPlugin(String pluginId) {
		  if(this.plugins.containsKey(pluginId)){
			  PluginInfo plugin= (PluginInfo) this.plugins.get(pluginId);
			  // Cleared first so only errors raised during this uninstall are acted on.
			  errorPending = false;
			  
			  //clear plugin related data;
			  disablePlugin(plugin);
			  // Removal happens after disablePlugin because disablePlugin does nothing for a
			  // package no longer in plugins.
			  this.plugins.remove(pluginId);
	
			  log("========>>>>>> begin uninstall the plugin : " + pluginId);
			  // The entry object stays reachable through the PluginInfo even after the map entry
			  // is gone, so the plug-in still gets its uninstall call.
			  invokeHelper.invokeMethod(PluginInfo.getExtra(plugin), "onPluginUninstall");
			  // A failed uninstall call only reaches onEnabled, which just logs.
			  if(errorPending){
					pluginListener.onEnabled(plugin);
					errorPending = false;
					  
				  }
		  }
		  
	  }

	public boolean checkSameTypeStarted(PluginInfo plugin) {
		log("******* checkSameTypeStarted for " + plugin.pluginId + " *******" );
		// A plug-in counts as conflicting even when the started type is bound to its own instance,
		// since only the type name is checked.
		if(this.plugins.containsKey(PluginInfo.getServiceInfo(plugin).packageName)  ){
			//Check whether one of the types has been started
			Iterator<String> typesIter = (plugin.types!=null? plugin.types.keySet():null).iterator();
			// Returns at the first type with a bound payload; for types {"a","b"} with only "b"
			// started, it returns true on "b".
			while (typesIter.hasNext()) {
				String typeName = typesIter.next();
				log("Check the type if started, type = "+typeName);
				
				if(isTypeStarted(typeName)){
					return true;
				}
			}			  
		}
		return false;
	}
	


	/**
	 * Scan the installed plugins
	 * 
	 * @return the number of plugin services found
	 */	
	public int scanPlugins(){
		PackageManager pm = context.getPackageManager();
		if(pm == null){
	 		return 0;
		}
		
		// Plug-ins are found as services answering this action; meta-data is requested so the
		// service info carries the plug-in's declared fields.
		Intent intent=new Intent("com.evrovan.inputmethod.plugin.action");
		List<ResolveInfo> services= pm.queryIntentServices(intent, PackageManager.GET_META_DATA);

		for (ResolveInfo info:services){

			String packageName = info.serviceInfo.packageName;
			log(" find plugin apk, packageName = "+packageName);
			// Packages already known are skipped, so rescanning never reloads or re-indexes an
			// existing plug-in.
			if(!this.plugins.containsKey(packageName)){
				log("create a new plugin info to description plugin");
				PluginInfo plugin=new PluginInfo();
				PluginInfo.setServiceInfo(plugin, info.serviceInfo);
				plugin.pluginId =info.serviceInfo.packageName;//package name is used as plugin id
				this.plugins.put(packageName, plugin);
				// The plug-in is stored before loading, so a load failure can find and remove it
				// through uninstallPlugin.
				loadPluginInfo(pm, plugin);
			}
 		}

				
		// Counts every matching service, including ones skipped as already known.
		return services.size();
	}
	
	// Empty for a type no plug-in offers: SogouIMESettings lists these for its gesture choice.
	public HashSet getPackagesByType(String typeName){
		// The stored set itself is returned for known types, so changes by the caller alter the
		// index.
		return this.packagesByType.containsKey(typeName) ? (HashSet) this.packagesByType.get(typeName) : new HashSet();
	}
	
	/**
	 * Enable the plugin, the plugin should be installed.
	 * @param plugin enable the plugin
	 * @return false if the plugin failed to start or to provide a type instance
	 */
	public boolean enablePlugin(PluginInfo plugin) {

		log("======= enable plugin :" +plugin.pluginId + " , enable all the types : " +plugin.types);
        if(this.plugins.containsKey(PluginInfo.getServiceInfo(plugin).packageName)) {
        	//only one plugin per type can be started, so disable the plugin that started one of these types
			boolean hasStartedSameType = false;
			String   startedType= null;
			// Only the first started type found is resolved; its current payload's owner is
			// disabled as a whole, freeing all of that plug-in's types.
			Set<String> types = plugin.types!=null? plugin.types.keySet():null;
			Iterator<String> typesIter = types.iterator();
			while (typesIter.hasNext()) {
				startedType = typesIter.next();
				if(isTypeStarted(startedType)){
					hasStartedSameType = true;
					log("find the same type plugin started, disable it [[ " + startedType + " ]]");
					break;
				}
			}
			if(hasStartedSameType){
				PluginEntry holder = (PluginEntry)this.typeHandlers.get(startedType);
				Object instance = holder.getPayload();
				disablePlugin((PluginInfo)instanceOwners.get(instance));
			}
			
            // Services and onPluginStart run only on the first enable after install or after a
            // stop; a plug-in that is already installed just rebinds its types.
            if (!plugin.installed){

            	ArrayList serviceList = registerServices(plugin,types);
            	
            	// onPluginStart receives the list of service names registered just before and must
            	// return Boolean true to continue.
            	if(! (Boolean)invokeHelper.invokeMethod(PluginInfo.getExtra(plugin), "onPluginStart", serviceList) ){
            		//-3 started failed, -6 stopped failed
            		plugin.sortOrder = -3;
            		return false;
            	}
                plugin.installed = true;                      
             }
            // An error during start goes to onUninstalled, which disables the plug-in and drops it
            // from plugins.
            if(errorPending){
				pluginListener.onUninstalled(plugin);
				errorPending=false;
				return false;
            }
            
            if (types != null) {
            	//perform the enabled plugin steps for the type
                HashSet<String> enabledTypes = 
                    (HashSet<String>) this.enabledTypesByPackage.get(plugin.pluginId);
                // A plug-in enabled for the first time gets a fresh set; later enables add to the
                // existing one.
                if (enabledTypes == null) {
                    enabledTypes = new HashSet<String>();
                }           

                for (String typeName : types) {
                    log("------>>> get plugin type instance for : " + typeName + "<<<--------");
                    // Stops at the first type without an instance; types bound earlier in this
                    // loop stay bound, and this call's set is not stored.
                    if(!initTypeInterface(plugin, typeName)) return false;
                    enabledTypes.add(typeName);
                }
                this.enabledTypesByPackage.put(plugin.pluginId, enabledTypes);
             }
        }
        return true;
    }
	
	// Empty for a type no plug-in offers: SogouIMESettings lists these for its gesture choice.
	public ArrayList getPluginNamesByType(String typeName){
		// As with getPackagesByType, the live list is returned for known types.
		return this.pluginNamesByType.containsKey(typeName) ? (ArrayList) this.pluginNamesByType.get(typeName) : new ArrayList();
	}
	
	/**
	 * Disable the plugin
	 * @param plugin the plugin to disable
	 * @return false if the plugin failed to stop
	 */
	public boolean disablePlugin(PluginInfo plugin) {
		log("Disable the plugin : " + plugin.pluginId );

        // Only registered packages are handled; others report success without any change.
        if(this.plugins.containsKey(PluginInfo.getServiceInfo(plugin).packageName)) {
        	
        	// A plug-in not marked installed has nothing bound and nothing to stop, so it also
        	// returns true.
        	if(plugin.installed) {

	            Set<String> types = plugin.types!=null? plugin.types.keySet() : null;            
	        	HashSet<String> enabledTypes = 
	        			(HashSet<String>) this.enabledTypesByPackage.get(plugin.pluginId);
	        	
	        	if (enabledTypes == null) {
	        		enabledTypes = new HashSet<String>();
	        	}
	            // Every declared type is unbound, so the enabled set ends empty unless it held
	            // types the plug-in no longer declares.
	            Iterator<String> instances = (types==null? null:types.iterator());
	        	//remove all the interfaces
	            while (instances.hasNext()) {
	                String typeName = instances.next();
					removeTypeInterface(plugin,typeName);            

	                enabledTypes.remove(typeName);
	            }
	            //stop the plugin once no type is enabled
	            if (enabledTypes.isEmpty()) {
	                // The plug-in is stopped only when none of its types stay enabled; the
	                // package's entry is dropped before the stop call.
	                this.enabledTypesByPackage.remove(plugin.pluginId);
	                
	            	boolean bRet = false;
	        		bRet = (Boolean)invokeHelper.invokeMethod(PluginInfo.getExtra(plugin), "onPluginStop");

	            	// installed is reset even when onPluginStop fails, so the next enable starts
	            	// the plug-in again.
	            	plugin.installed = false;
	            	if(!bRet) {
	            		//-3 started failed, -6 stopped failed
	            		plugin.sortOrder = -6;
	            		return false;
	            	}
	            }else {
	            	Log.d("PluginManager", "Error -------- >>>>> the enable types should be empty ......" );
	            }
	            // Not reached when the stop fails, so the operator listener hears only about stops
	            // that succeeded or were skipped.
	            if (this.operatorListener != null) {
	                this.operatorListener.onPluginChanged(plugin);
	            }
	            // An error during the stop leads to onUpdated, which uninstalls the plug-in.
	            if(errorPending){
					pluginListener.onUpdated(plugin);
					errorPending = false;
				}
        	}
        }
        return true;
    }

	// run the plugin settings
	 public boolean startSettings(PluginInfo plugin){
         // Unknown packages report true without launching anything.
         if (this.plugins.containsKey(PluginInfo.getServiceInfo(plugin).packageName)){
         	log("on setting the for plugin : " + plugin.pluginId);
         	invokeHelper.invokeMethod(PluginInfo.getExtra(plugin), "onStartSettings");
			// A failed settings call uninstalls the plug-in through onUpdated and reports false.
			if(errorPending){
				pluginListener.onUpdated(plugin);
				errorPending = false;
				return false;
			}
         }
         return true;
	 }
	
	/* PluginStateListener */
	@Override
	public void onInstalled(PluginInfo plugin) {
		log("onPluginLoadError for package : " + plugin.pluginId);
		// Reached after a failed load; removes the half-loaded plug-in and calls its uninstall
		// hook.
		uninstallPlugin(plugin.pluginId);
	}
	@Override
	public void onUninstalled(PluginInfo plugin) {

		log("onPluginStartError for package : " + plugin.pluginId);
	 	  
	  // Works from the registered PluginInfo rather than the argument, though both share the same
	  // pluginId.
	  if(this.plugins.containsKey(plugin.pluginId)) {
			PluginInfo mPlugin= (PluginInfo) this.plugins.get(plugin.pluginId);
			errorPending = false;
			Set<String> types = PluginInfo.getCache(mPlugin).keySet();
		 	 //remove all the interfaces
		    Iterator<String> instances = types.iterator();
	        while (instances.hasNext()) {
	            String typeName = instances.next();
	            // Only types whose cached state is still enabled trigger a disable; the first such
	            // call unbinds all the plug-in's types.
	            if( ((PluginState)PluginInfo.getCache(mPlugin).get(typeName)).enabled){
	            	disablePlugin(mPlugin);            	
	            }
	        }
	        // The plug-in leaves plugins even if disabling failed, so it needs a new scan to come
	        // back.
	        this.plugins.remove(plugin.pluginId);
	  }	
	}
	
	@Override
	public void onUpdated(PluginInfo plugin) {
		log("onPluginStopError for package : " + plugin.pluginId);
		// Reached after failed stops, settings or disables; uninstall removes the plug-in from
		// plugins.
		uninstallPlugin(plugin.pluginId);
	}

	@Override
	public void onEnabled(PluginInfo plugin) {
		// Only logs, so a failed uninstall call has no further effect.
		log("onPluginUnloadError for package : " + plugin.pluginId);	
	}

	/*initialize the plugin service*/	
	private ArrayList registerServices(PluginInfo plugin, Set<String> types) {
		//construct the service list
		ArrayList serviceList = new ArrayList();			
	    // Gives the plug-in a type-change observer tied to this manager and a new candidate
	    // manager, both handed over by name.
	    invokeHelper.invokeMethod(PluginInfo.getExtra(plugin), "setSogouService",
	    		"SogouPluginTypeChangedObserver", 
	    		new PluginTypeChangedObserver(this));
	    invokeHelper.invokeMethod(PluginInfo.getExtra(plugin), "setSogouService",
	    		"SogouCandidateInterface" ,
	    		new PluginCandidateManager());
	    // Only the candidate interface name goes into the list passed to onPluginStart.
	    serviceList.add("SogouCandidateInterface");
	    return serviceList;
	}
	
	//initialize the plugin interface for the given type
	private boolean initTypeInterface(PluginInfo plugin, String typeName){
        boolean flag = false;
    	log("The plugin Support type = " + typeName +" interface");
    	// The plug-in entry object supplies the per-type interface object; null means the type is
    	// unavailable and nothing is recorded.
    	Object typeInterface = invokeHelper.invokeMethod(PluginInfo.getExtra(plugin), 
    			"getInterfaceInstanceByTypeTag",  typeName);
    	// The instance is registered in instanceOwners before binding, so later errors and
    	// conflicts can trace it back to this plug-in.
    	if (typeInterface !=null  ){
     		//Record the pointer entities    		
    		instanceOwners.put(typeInterface, plugin);          	    		
			// State objects are reused across enables, so a type's failed mark from onPluginError
			// survives being re-enabled.
			PluginState cachedObj= (PluginState) PluginInfo.getCache(plugin).get(typeName);
			if(cachedObj == null){
				cachedObj = new PluginState();
				PluginInfo.getCache(plugin).put(typeName, cachedObj );
			}
			cachedObj .enabled = true;
			cachedObj .value = typeInterface;
			// Binding replaces any payload already held for this type name.
			bindTypeInstance(typeName,typeInterface);
			flag = true;
    	}
		return flag;		
	}
	
	//create plugin context
	private Context createPluginContext(PackageManager pm, PluginInfo plugin) {
		//prepare class and package name
		String packageName = PluginInfo.getServiceInfo(plugin).packageName;
		String className = PluginInfo.getServiceInfo(plugin).name;
	  	log(" package name = " + packageName);
		//construct a package context for the plugin package
		Context mActContext = null;
		try {
			// Including code lets the plug-in package's class loader load its entry class;
			// CONTEXT_IGNORE_SECURITY allows this across packages.
			mActContext = context.createPackageContext(packageName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
	        if (mActContext != null) {
				// The service class name from the manifest must name a public class with a
				// no-argument constructor.
				Class<?> cl = mActContext.getClassLoader().loadClass(className);
				Object obj = cl.newInstance();
				if (obj == null) {
					Log.e("PluginManager", "Create class instance failed!");
					return null;
				}
				//store the interfaces
				log(" attch package context into the plugin, current time = " + Environment.getCurrentTime());
				// The context is attached before onPluginInstall so the plug-in can use its own
				// resources during install.
				invokeHelper.invokeMethod(obj, "attachPackageContext", mActContext);
				PluginInfo.setExtra(plugin, obj);
				instanceOwners.put(obj, plugin);
	        	// The entry object is already stored when onPluginInstall fails, but null is
	        	// returned so the caller treats the load as failed.
	        	if(! (Boolean)invokeHelper.invokeMethod(obj, "onPluginInstall")){
            		//-3 started failed, -6 stopped failed
            		plugin.sortOrder = -2;
            		return null;
            	}
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("PluginManager", e.toString());
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			mActContext = null;
			Log.e("PluginManager", e.toString());
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			mActContext = null;
			Log.e("PluginManager", e.toString());
			e.printStackTrace();
		} catch (InstantiationException e) {
			mActContext = null;
			Log.e("PluginManager", e.toString());
			e.printStackTrace();
		} catch(Exception e){
			mActContext = null;
			e.printStackTrace();
		}
		
		// Non-null only when the class loaded, instantiated and installed; every exception path
		// leaves it null.
		return mActContext;
	}	
	
	  private void loadPluginInfo(PackageManager pm, PluginInfo plugin) {
	    	Context mActContext = createPluginContext(pm, plugin);
	    	
	    	// A null context is turned into a pending error, handled below by onInstalled, which
	    	// uninstalls the plug-in.
	    	if(mActContext == null){
        		errorPending = true;
	    	}else{
		        try {
		            log("Begin get the plugin info ......");        
		            
		            //get app info
	                PackageInfo pkgInfo= mActContext.getPackageManager().getPackageInfo
	                        (mActContext.getPackageName(),0 );
		            plugin.version = pkgInfo.versionName;
		            
		            // Label and description from the application replace the PluginInfo values
		            // only when present.
		            ApplicationInfo appinfo = mActContext.getPackageManager().getApplicationInfo(mActContext.getPackageName(),PackageManager.GET_META_DATA );
		            CharSequence label = mActContext.getPackageManager().getApplicationLabel(appinfo);
		       		plugin.name = label!=null? label.toString() : plugin.name;
		       		
		       		CharSequence desc = appinfo.loadDescription(mActContext.getPackageManager());
		       		plugin.description = desc!=null? desc.toString() : plugin.description;
		       		
		       		Drawable icon = appinfo.loadIcon(mActContext.getPackageManager());
		       		plugin.icon = icon;                
		       
		            
			        //get meta data
		            log( ">>>>>>>>>>>>> Override the plugin info =========>>>>>>");
	        		// The service is read again through the plug-in's own package manager to get
	        		// its meta-data bundle.
	        		ComponentName name = new ComponentName(plugin.pluginId, PluginInfo.getServiceInfo(plugin).name);
	        		ServiceInfo serviceInfo = mActContext.getPackageManager().getServiceInfo(name, PackageManager.GET_META_DATA);
	              	// Meta-data keys, when present, override the label, version and description
	              	// read from the package.
	              	if (serviceInfo.metaData != null) {			                	
	     				String author = serviceInfo.metaData.getString("sogou.plugin.info.author");
	     				plugin.author = (author == null) ? plugin.author : author;
				            
		     			String nameEx = serviceInfo.metaData.getString("sogou.plugin.info.name");
		     			plugin.name = (nameEx == null) ? plugin.name : nameEx;
	     				
		     			String versionEx = String.valueOf(serviceInfo.metaData.getFloat("sogou.plugin.info.version"));
		     			plugin.version = (versionEx == null) ? plugin.version : versionEx;
		     			
		     			String descriptionEx = serviceInfo.metaData.getString("sogou.plugin.info.description");
		     			plugin.description = (descriptionEx == null) ? plugin.description : descriptionEx;
	              	}
	                
	                log(plugin.toString());
		            
		            // The plug-in reports its supported type names; null leaves plugin.types and
		            // both type indexes untouched.
		            HashSet<String> types = (HashSet<String>) invokeHelper.invokeMethod(PluginInfo.getExtra(plugin), "getSupportTypeNames");
		            
		            if(types != null)
		                for (String typeName: types) {
		                	Object typeDataList = invokeHelper.invokeMethod(PluginInfo.getExtra(plugin), "getTypeInfoByName", typeName);
		                	PluginDescriptor descriptor = new PluginDescriptor();
		                	// The type info is read as a HashMap with integer keys 6, 7 and 8
		                	// giving name, path and version; a null result leaves the descriptor
		                	// empty.
		                	if(typeDataList!=null){		//name, path, version
		                		HashMap type_info = (HashMap)typeDataList;
		                		descriptor.name = (String) type_info.get(6);
		                		descriptor.path = (String)type_info.get(7);
		                		descriptor.version = (String)type_info.get(8);
		                	}
		                	plugin.types.put(typeName,descriptor);
		                	
		                	//index the plugin by type
		                	HashSet pkgList = (HashSet)this.packagesByType.get(typeName);
		                	// Index collections are created on first use per type, so
		                	// getPackagesByType and getPluginNamesByType only know types some
		                	// plug-in declared.
		                	if(pkgList == null ) {
		                		pkgList = new HashSet();
		                		this.packagesByType.put(typeName ,pkgList);
		                	}
		                	ArrayList titleList = (ArrayList)this.pluginNamesByType.get(typeName);
		                	if(titleList == null) {
		                		titleList = new ArrayList();
		                	    this.pluginNamesByType.put(typeName, titleList);
		                	}
		                	// The display name recorded here is the one current after meta-data
		                	// overrides.
		                	titleList.add(plugin.name); 
		                	//add package id to this
		                	pkgList.add(plugin.pluginId);
		                }
		            log(plugin.toString());
		            
		        } catch (Exception e) {
		            // Any failure while reading info is logged only; the plug-in stays registered
		            // with whatever fields were filled, and errorPending is not set.
		            Log.e("PluginManager", "get plugin info error, MSG = " + e.getMessage());
		        }
		               
	        }
	       
	        // Make sure we get the error if some error occur
	        if (errorPending) {
				// Reached for a null context or an error raised by a plug-in call during the load.
				pluginListener.onInstalled(plugin);
				errorPending = false;
			}
	    }	  

	//get or create the entry for the type and set its payload
	private void bindTypeInstance(String typeName, Object instance){
		// Exactly one entry per type name, shared by whichever plug-in binds that type last.
		PluginEntry holder = (PluginEntry) this.typeHandlers.get(typeName);
		if(holder == null){
			holder = new PluginEntry(typeName,this);
			this.typeHandlers.put(typeName, holder);
		}
		holder.setPayload(instance);
	}
	
	private boolean isTypeStarted(String typeName){
		PluginEntry holder = (PluginEntry) this.typeHandlers.get(typeName);
		log("The current type started, types = " +this.typeHandlers.keySet());
		// A type counts as started only if its entry exists and holds a payload.
		return holder != null ? holder.hasPayload():false;
	}
	
	private boolean removeTypeInterface(PluginInfo plugin, String type) {
			log("###### remove one type interface : " + type +" from package : " +  plugin.pluginId+" ######");		
	      	PluginState obj= (PluginState) PluginInfo.getCache(plugin).get(type);
	      	// A type that was never initialised has no state, so there is nothing to unbind.
	      	if(obj == null) return true;
	      	// Dropping the owner mapping means later errors from this instance no longer reach the
	      	// plug-in.
	      	instanceOwners.remove(obj.value);
	      	((PluginState)PluginInfo.getCache(plugin).get(type)).enabled = false; 
	      	removeInterfaceByType(plugin,type);
	        return true;
	}
	
	private boolean removeInterfaceByType(PluginInfo info, String typeToOp){
		log("(((( remove interface by type id : " + typeToOp+ "))))))");		
		HashMap typeCaches = PluginInfo.getCache(info);
		if(typeCaches !=null){
			// The entry is cleared and removed whichever plug-in's instance it held.
			PluginEntry holder = (PluginEntry)this.typeHandlers.get(typeToOp);
			if(holder != null){
				holder.setPayload(null);
				this.typeHandlers.remove(typeToOp);
			}
			// The helper is told to drop the type's instance after the entry no longer refers to
			// it.
			invokeHelper.removeInstance(((PluginState)typeCaches.get(typeToOp)).value );
		}
		return true;
	}
}
