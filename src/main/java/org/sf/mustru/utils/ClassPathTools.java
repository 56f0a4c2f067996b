/*
 * Adds entries to the class path at run time and lists the packages the context class loader
 * knows, both by calling protected class-loader methods through reflection. The addFile overloads
 * turn a path into a File and then a URL, and addURL hands that URL to the loader. Reflection
 * failures are logged, not thrown, so callers see no exception for them.
 */
package org.sf.mustru.utils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

import org.apache.log4j.Logger;

/**
*
* Utilities for adding to the class path and listing the loaded packages
*
*/

public class ClassPathTools {

	//**----------------------------------------------------**//
	//**                  static parameters                 **//
	//**----------------------------------------------------**//

  //create the log
  private static Logger logger = Logger.getLogger(ClassPathTools.class.getName());

	//**----------------------------------------------------**//
	//**                  class methods                     **//
	//**----------------------------------------------------**//

  public static void addFile(String s) throws IOException {
    File f = new File(s);
    addFile(f);
  }

  public static void addFile(File f) throws IOException {
    addURL(f.toURL());
  }

  public static void addURL(URL u) throws IOException {
    // The cast only works when the context loader is a URLClassLoader; any other loader throws
    // ClassCastException here.
    URLClassLoader sysloader = (URLClassLoader) Thread.currentThread().getContextClassLoader();
    Class sysclass = URLClassLoader.class;

    // Use reflection to mark the addURL method accessible
    try {
      // getDeclaredMethod finds only methods declared on the named class itself, so addURL is
      // looked up on URLClassLoader.
      Method method = sysclass.getDeclaredMethod("addURL", new Class[]{URL.class});
      // Lifts the protected access so invoke can call the method from outside the loader's class.
      method.setAccessible(true);
      method.invoke(sysloader, new Object[]{u});
    } catch (NoSuchMethodException ne) {
      logger.error("No such method " + ne.getMessage());
    } catch (IllegalAccessException ae) {
      logger.error("Illegal access " + ae.getMessage());
    } catch (InvocationTargetException te) {
      logger.error ("Bad invocation target " + te.getMessage());
    }
  }

  public static String[] getPackages() {
    ClassLoader cloader = Thread.currentThread().getContextClassLoader();
    Class sysclass = ClassLoader.class;

    //current list of packages
    String[] packages = null;

    // Use reflection to find the current packages
    try {
      Method method = sysclass.getDeclaredMethod("getPackages", (Class[]) null);
      method.setAccessible(true);
      Package[] packList = (Package[]) method.invoke(cloader, (Object[])null);
      // If a reflective step fails, packages stays null, so callers get null rather than an empty
      // array.
      packages = new String[packList.length];
      //convert to an array of strings
      for (int i = 0; i < packages.length; i++) {
        // Each entry is the Package's toString text, not its bare name.
        packages[i] = packList[i].toString();
      }
    } catch (NoSuchMethodException ne) {
      logger.error("No such method " + ne.getMessage());
    } catch (IllegalAccessException ae) {
      logger.error("Illegal access " + ae.getMessage());
    } catch (InvocationTargetException te) {
      logger.error ("Bad invocation target " + te.getMessage());
    }

    //return the current packages
    return packages;
  }
}
