package org.sf.mustru.example;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.search.Hits;
import org.apache.lucene.store.FSDirectory;
import org.sf.mustru.docs.IndexableDoc;
import org.sf.mustru.search.SearchQuestion;
import org.sf.mustru.search.SearchTools;
import org.sf.mustru.utils.ClassPathTools;
import org.sf.mustru.utils.Constants;
import org.sf.mustru.utils.StandardBgramAnalyzer;

import com.sleepycat.bind.tuple.StringBinding;
import com.sleepycat.je.Database;
import com.sleepycat.je.DatabaseConfig;
import com.sleepycat.je.DatabaseEntry;
import com.sleepycat.je.Environment;
import com.sleepycat.je.EnvironmentConfig;

/**
*
* The caller's part: indexes every text file of a folder, then asks a question of the texts.
* Arguments: the folder of texts and the question.
*
*/

public class AskQuestion {

  public static void main(String[] args) throws Exception {
    String textsDir = args[0];
    String question = args[1];

    //add the texts to the class path and list the loaded packages
    ClassPathTools.addFile(textsDir);
    System.out.println("Added " + textsDir + " to the class path");
    String first = sortedFiles(textsDir)[0].getName();
    System.out.println("Found " + first + " through the class path: " +
                       Thread.currentThread().getContextClassLoader().getResource(first));
    String[] packages = ClassPathTools.getPackages();
    for (String pack : packages) {
      if (pack.contains("org.sf.mustru")) {
        System.out.println(packages.length + " packages loaded, among them " + pack);
        break;
      }
    }

    //index the texts, into folders under target/ unless the settings say otherwise
    if (System.getProperty("mustru.indexdir") == null) System.setProperty("mustru.indexdir", "target/mustru/index");
    if (System.getProperty("mustru.dbdir") == null) System.setProperty("mustru.dbdir", "target/mustru/db");
    index(textsDir, Constants.getINDEXDIR() + "/texts", System.getProperty("mustru.dbdir"));

    //ask the question and list the results
    SearchQuestion sq = new SearchQuestion();
    Hits hits = sq.getHits(question);
    sq.dumpHits(hits, true);
    System.out.println(hits.length() + " hits for: " + question);
    for (String result : sq.getResults()) System.out.println("  " + result);
    System.out.println(sq.explainAnswer(question));

    //the best passages of the top hit's text
    String key = hits.doc(0).get("key");
    String text = new String(Files.readAllBytes(new File(textsDir, key).toPath()), StandardCharsets.UTF_8);
    String[] passages = SearchTools.bestPassages(text, sq.getNouns(), sq.getVerbs(), sq.getAdjectives(),
                                                 sq.getBigrams(), sq.getEntities());
    System.out.println("Best passage: " + passages[0]);
    System.out.println("Second passage: " + passages[1]);

    //queries for documents like the top hit and for the question's words
    System.out.println("Similar to " + key + ": " + SearchTools.similarDocs(key, Constants.getDbt()));
    System.out.println("Expanded question: " + SearchTools.expandQuery(question));
  }

  /**
   * Indexes every file of the folder under its name as key, with the contents analyzed with
   * entities, and stores its text under the same key in EXTRACT_FILES_DB.
   */
  public static void index(String textsDir, String indexDir, String dbDir) throws IOException {
    StandardBgramAnalyzer analyzer = new StandardBgramAnalyzer();
    analyzer.setExtractEntities(true);
    IndexWriter writer = new IndexWriter(FSDirectory.getDirectory(indexDir), analyzer, true,
                                         IndexWriter.MaxFieldLength.UNLIMITED);

    //open the database
    new File(dbDir).mkdirs();
    EnvironmentConfig envConfig = new EnvironmentConfig();
    envConfig.setAllowCreate(true);
    Environment env = new Environment(new File(dbDir), envConfig);
    DatabaseConfig dbConfig = new DatabaseConfig();
    dbConfig.setAllowCreate(true);
    Database db = env.openDatabase(null, "EXTRACT_FILES_DB", dbConfig);

    for (File file : sortedFiles(textsDir)) {
      String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
      Document doc = new Document();
      doc.add(new Field("key", file.getName(), Field.Store.YES, Field.Index.NOT_ANALYZED));
      doc.add(new Field("contents", text, Field.Store.NO, Field.Index.ANALYZED));
      writer.addDocument(doc);

      IndexableDoc idoc = new IndexableDoc();
      idoc.getContents().append(text);
      DatabaseEntry keyEntry = new DatabaseEntry();
      DatabaseEntry data = new DatabaseEntry();
      StringBinding.stringToEntry(file.getName(), keyEntry);
      idoc.getBdbBinding().objectToEntry(idoc, data);
      db.put(null, keyEntry, data);
    }
    writer.close();
    db.close();
    env.close();
  }

  private static File[] sortedFiles(String dir) {
    File[] files = new File(dir).listFiles();
    Arrays.sort(files);
    return files;
  }
}
