/*
 * Tests the utils helpers by observable output: analyzer tokens are flattened to
 * term/type/increment strings and compared exactly, entity types from the question-type table are
 * sought in one rich sentence, sentence chunking is checked against character limits, a fetch from
 * an absent database must fail, and a class path addition is observed through a context class
 * loader that is swapped in and always restored.
 */
package org.sf.mustru.utils;

import static org.junit.Assert.*;

import java.io.StringReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;
import org.junit.Test;

import com.sleepycat.je.DatabaseEntry;

public class UtilsTest {

  //the tokens of the text as term/type/position increment
  private static List<String> analyze(String text, boolean entities) throws Exception {
    StandardBgramAnalyzer analyzer = new StandardBgramAnalyzer();
    analyzer.setExtractEntities(entities);
    TokenStream stream = analyzer.tokenStream("contents", new StringReader(text));
    ArrayList<String> tokens = new ArrayList<String>();
    // The stream signals its end by returning null from next().
    for (Token token = stream.next(); token != null; token = stream.next()) {
      tokens.add(token.termText() + "/" + token.type() + "/" + token.getPositionIncrement());
    }
    return tokens;
  }

  @Test
  public void analysisIntoWordsBigramsAndEntities() throws Exception {
    // Traced positions: king and king_of share position 1, the word "of" is never emitted alone so
    // of_france takes position 2 with france and entname, won is 3, and 1815 and entyear share 4.
    assertEquals(Arrays.asList("king/<ALPHANUM>/1", "king_of/<BIGRAM>/0", "of_france/<BIGRAM>/1",
                               "france/<ALPHANUM>/0", "entname/<ENTITY>/0", "won/<ALPHANUM>/1",
                               "1815/<ALPHANUM>/1", "entyear/<ENTITY>/0"),
                 analyze("king of France won 1815", true));
    assertFalse(analyze("King of France won 1815", false).toString().contains("<ENTITY>"));
  }

  @Test
  public void everyQuestionTypeIsAnEmittedEntity() throws Exception {
    String found = analyze("Marie Curie counted 42 stars on May 5, 1898 in 1903 at 10:30 pm", true).toString();
    for (String types : Constants.getQtypeEntXref().values()) {
      // A question type can list alternatives joined by OR, so each one is trimmed and must appear
      // as an entity.
      for (String type : types.split("OR")) assertTrue(type, found.contains(type.trim() + "/<ENTITY>"));
    }
  }

  @Test
  public void passagesKeepToTheirLimits() {
    LingpipeTools tools = new LingpipeTools();
    tools.setMaxCharsPerSentence(40);
    tools.setMinCharsPerSentence(20);
    // "It rained." has 10 chars, under the minimum of 20, so it joins the next sentence (24
    // chars); the long sentence is cut at exactly 40 chars, leaving a 27-char tail.
    tools.buildSentences("It rained. We stayed in. The long grey afternoon stretched on and on without any end in sight");
    assertEquals("It rained. We stayed in.", tools.nextSentence());
    assertEquals("The long grey afternoon stretched on and", tools.nextSentence());
    assertEquals("on without any end in sight", tools.nextSentence());
    assertNull(tools.nextSentence());
  }

  @Test
  public void missingDatabaseFetchesNothing() {
    DbTools dbt = new DbTools("target/no-such-db");
    dbt.openDB("EXTRACT_FILES_DB", true, false);
    assertFalse(dbt.fetch("radium.txt", new DatabaseEntry()));
  }

  @Test
  public void addFileToClassPath() throws Exception {
    ClassLoader host = Thread.currentThread().getContextClassLoader();
    URLClassLoader loader = new URLClassLoader(new URL[0], host);
    Thread.currentThread().setContextClassLoader(loader);
    try {
      // Proves the resource is unreachable before addFile, so the later lookup shows the addition
      // took effect.
      assertNull(loader.getResource("radium.txt"));
      ClassPathTools.addFile("src/test/resources/texts");
      assertNotNull(loader.getResource("radium.txt"));
    } finally {
      // Restores the original loader so later tests are unaffected even when an assertion fails.
      Thread.currentThread().setContextClassLoader(host);
    }
  }

  @Test
  public void getPackages() {
    assertTrue(Arrays.asList(ClassPathTools.getPackages()).contains("package org.sf.mustru.utils"));
  }
}
