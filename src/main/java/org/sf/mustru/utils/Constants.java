package org.sf.mustru.utils;

import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

import org.apache.lucene.analysis.StopAnalyzer;

/**
*
* Settings and word lists shared by the search and analysis classes. The index and database
* folders are read from the system properties mustru.indexdir and mustru.dbdir.
*
*/

public class Constants {

	//**-----------------------------------------------**//
	//**                  static parameters            **//
	//**-----------------------------------------------**//

  //the log4j settings, found on the class path from any working directory
  public static final URL LOG4J_FILE = Constants.class.getResource("/log4j.properties");

  //the locale used to lowercase words
  public static final Locale locale = Locale.ENGLISH;

  //the line separator
  public static final String NEWLINE = System.getProperty("line.separator");

  //the question words
  private static final String[] QWORDS =
    {"who", "what", "when", "where", "which", "whom", "whose", "why", "how"};

  //question words and phrases mapped to the entity types that answer them
  private static final HashMap<String, String> qtypeEntXref = new HashMap<String, String>();
  static {
    String when = LingpipeTools.DATE + " OR " + LingpipeTools.YEAR + " OR " + LingpipeTools.TIME;
    String[][] xref = {
      {"who", LingpipeTools.NAME}, {"whom", LingpipeTools.NAME}, {"whose", LingpipeTools.NAME},
      {"where", LingpipeTools.NAME}, {"when", when},
      {"what year", LingpipeTools.YEAR}, {"which year", LingpipeTools.YEAR},
      {"what date", LingpipeTools.DATE}, {"which date", LingpipeTools.DATE},
      {"what day", LingpipeTools.DATE}, {"what month", LingpipeTools.DATE},
      {"what time", LingpipeTools.TIME},
      {"how many", LingpipeTools.NUMBER}, {"how much", LingpipeTools.NUMBER},
      {"how long", LingpipeTools.NUMBER}, {"how old", LingpipeTools.NUMBER},
      {"how far", LingpipeTools.NUMBER}, {"how high", LingpipeTools.NUMBER},
      {"how tall", LingpipeTools.NUMBER}};
    for (int i = 0; i < xref.length; i++) qtypeEntXref.put(xref[i][0], xref[i][1]);
  }

  //the database of extracted texts, opened on the database folder
  private static DbTools dbt = null;

	//**--------------------------------------------------------------**//
	//**                  class methods                               **//
	//**--------------------------------------------------------------**//

  public static String getINDEXDIR() {
    return System.getProperty("mustru.indexdir", "data/index");
  }

  /**
   * One DbTools is shared, so an openDB closes the handle that an earlier caller left open.
   */
  public static synchronized DbTools getDbt() {
    if (dbt == null) dbt = new DbTools(System.getProperty("mustru.dbdir", "data/db"));
    return dbt;
  }

  /**
   * English stop words, without question words.
   */
  public static String[] getSTOP_WORDS() {
    return StopAnalyzer.ENGLISH_STOP_WORDS;
  }

  public static String[] getQwords() {
    return QWORDS;
  }

  public static HashMap<String, String> getQtypeEntXref() {
    return qtypeEntXref;
  }
}
