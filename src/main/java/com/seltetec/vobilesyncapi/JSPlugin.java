package com.seltetec.vobilesyncapi;

import android.app.Activity;

import com.seltetec.vobilesyncapi.web.WebPluginBase;

import java.util.HashMap;

/**
 * Represents the super class of Javascript plugins. Instances are cached per plugin class.
 * Subclasses of {@link JSPlugin} also need to implement the method {@link #name()}.
 */
public abstract class JSPlugin extends WebPluginBase
{
	/**
	 * Cache keyed by the plugin class's fully qualified name, so each class has at most one
	 * instance for the whole process. The map is static and unsynchronized, so access is expected
	 * from one thread.
	 */
	private static HashMap<String, JSPlugin> plugins = new HashMap<String, JSPlugin>();
	
	/**
	 * Obtain the underlying Activity used by this plugin.
	 * @return the underlying Activity used by this plugin
	 */
	public Activity getActivity()
	{
		return this.activity;
	}
	
	/**
	 * Obtain the name of the Javascript plugin.
	 * @return the name of the Javascript plugin
	 */
	public abstract String name();

	/**
	 * Obtain the plugin instance for the plugin class, creating it on the specified Activity if none exists yet.
	 * @param webActivity the Activity to be associated with a newly created plugin
	 * @param pluginClass the plugin class of which an instance will be obtained
	 * @return a plugin instance, or null if it cannot be created
	 */
	public static JSPlugin plugin(VobileSyncWebInterfaceActivity webActivity, Class pluginClass)
	{
		JSPlugin p = null;
		String cls = pluginClass.getName();
		
		// An instance already cached is returned as is, even if a different Activity is passed in.
		// The new Activity is ignored.
		if (plugins.containsKey(cls)) p = plugins.get(cls);
		else {
            try {
            	// The plugin class must be a JSPlugin subclass with an accessible no-argument
            	// constructor. Otherwise newInstance fails and null is returned, or the cast
            	// throws ClassCastException.
            	p = (JSPlugin) pluginClass.newInstance();            	
            	p.activity = webActivity;
            	// Only successfully created instances are cached, so a failed creation is retried
            	// on the next call.
            	plugins.put(cls, p);			
            }
            catch (InstantiationException e) {
				e.printStackTrace();
			}
			catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		
		return p;
	}
	
	/**
	 * Obtain an instance of the plugin class that has been previously created.
	 * @return an existing plugin instance or null if no instance can be found
	 */
	public static JSPlugin plugin(Class pluginClass)
	{
		JSPlugin p = null;
		String cls = pluginClass.getName();
		
		// Lookup only. This never creates an instance, so it returns null until the two-argument
		// overload has run for this class.
		if (plugins.containsKey(cls)) p = plugins.get(cls);
		
		return p;
	}
	
	/**
	 * Release all plugin instances along with their Activity references.
	 */
	public static void clear()
	{		
		// Each plugin's Activity reference is dropped before the cache itself is emptied, so
		// instances still held elsewhere no longer pin an Activity.
		for (JSPlugin p : plugins.values()) {
			p.clearPlugin();
		}
		plugins.clear();
	}
	
	/**
	 * Subclasses that override this should call super so the Activity reference is still released.
	 */
	protected void clearPlugin()
	{
		this.activity = null;
	}
}
