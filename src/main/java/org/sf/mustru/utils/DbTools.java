package org.sf.mustru.utils;

import java.io.File;

import com.sleepycat.bind.tuple.StringBinding;
import com.sleepycat.je.Database;
import com.sleepycat.je.DatabaseConfig;
import com.sleepycat.je.DatabaseEntry;
import com.sleepycat.je.DatabaseException;
import com.sleepycat.je.Environment;
import com.sleepycat.je.EnvironmentConfig;
import com.sleepycat.je.LockMode;
import com.sleepycat.je.OperationStatus;

import org.apache.log4j.Logger;

/**
*
* Opens a Berkeley DB database in a folder and fetches entries by their string key
*
*/

public class DbTools {

	//**----------------------------------------------------**//
	//**                  parameters                        **//
	//**----------------------------------------------------**//

  //create the log
  private static Logger logger = Logger.getLogger(DbTools.class.getName());

  //the folder of the database environment
  private final String dbDir;

  //the open environment and database
  private Environment env = null;
  private Database db = null;

  public DbTools(String dbDir) {
    this.dbDir = dbDir;
  }

	//**----------------------------------------------------**//
	//**                  methods                           **//
	//**----------------------------------------------------**//

  /**
   * Closes the handle opened before, then opens the database. A missing environment or database
   * is logged, and fetch then answers false.
   */
  public void openDB(String dbName, boolean readOnly, boolean dupFlag) {
    //close the earlier handle
    closeDB();
    try {
      //open the environment, created only when writing
      EnvironmentConfig envConfig = new EnvironmentConfig();
      envConfig.setReadOnly(readOnly);
      envConfig.setAllowCreate(!readOnly);
      env = new Environment(new File(dbDir), envConfig);

      //open the database
      DatabaseConfig dbConfig = new DatabaseConfig();
      dbConfig.setReadOnly(readOnly);
      dbConfig.setAllowCreate(!readOnly);
      dbConfig.setSortedDuplicates(dupFlag);
      db = env.openDatabase(null, dbName, dbConfig);
    } catch (DatabaseException | IllegalArgumentException de) {
      logger.error("Could not open database " + dbName + " in " + dbDir + ": " + de.getMessage());
      closeDB();
    }
  }

  /**
   * Returns true when the key is found, with the data filled.
   */
  public boolean fetch(String key, DatabaseEntry data) {
    if (db == null) return false;
    //the key is stored with the string binding
    DatabaseEntry keyEntry = new DatabaseEntry();
    StringBinding.stringToEntry(key, keyEntry);
    try {
      return db.get(null, keyEntry, data, LockMode.DEFAULT) == OperationStatus.SUCCESS;
    } catch (DatabaseException de) {
      logger.error("Could not fetch " + key + ": " + de.getMessage());
      return false;
    }
  }

  public void closeDB() {
    try {
      if (db != null) db.close();
      if (env != null) env.close();
    } catch (DatabaseException de) {
      logger.error("Could not close database in " + dbDir + ": " + de.getMessage());
    }
    db = null;
    env = null;
  }
}
