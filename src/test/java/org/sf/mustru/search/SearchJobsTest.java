/*
 * Indexes the test texts once before any test, with indexes and the text database in folders under
 * target/test-mustru, and shares one SearchQuestion among all tests. The tests then check question
 * search, question parsing, hit listing, explanations, query boosts, searchers over several index
 * folders, query expansion, similar-document queries and passage picking against that index.
 * Several tests read state left by an earlier call on the shared SearchQuestion, so each one first
 * calls getHits or parseQuestion itself.
 */
package org.sf.mustru.search;

import static org.junit.Assert.*;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.MultiSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Searcher;
import org.apache.lucene.search.TermQuery;
import org.junit.BeforeClass;
import org.junit.Test;
import org.sf.mustru.example.AskQuestion;
import org.sf.mustru.utils.Constants;

public class SearchJobsTest {

  private static final String TEXTS = "src/test/resources/texts";
  private static final String QUESTION = "Who discovered radium?";
  private static SearchQuestion sq;

  @BeforeClass
  public static void indexTexts() throws IOException {
    // Constants.getDbt opens its DbTools on the first call and keeps it, so both properties must
    // be set before any code asks for the database, or the default data folders would be used.
    System.setProperty("mustru.indexdir", "target/test-mustru/index");
    System.setProperty("mustru.dbdir", "target/test-mustru/db");
    // The index writer is created with create on, so each run rebuilds the index rather than
    // adding the texts twice.
    AskQuestion.index(TEXTS, "target/test-mustru/index/texts", "target/test-mustru/db");
    sq = new SearchQuestion();
  }

  /**
   * Searches with the query and returns the key stored for the first hit.
   */
  private static String topKey(Searcher searcher, Query query) throws IOException {
    return searcher.search(query).doc(0).get("key");
  }

  //the boost of the term query on contents:text among the clauses, or -1
  private static float boostOf(Query query, String text) {
    // The query must be a BooleanQuery, or the cast fails; only its top-level clauses are
    // searched, and the first term with that text wins, whatever its field.
    for (BooleanClause clause : ((BooleanQuery) query).getClauses()) {
      Query q = clause.getQuery();
      if (q instanceof TermQuery && ((TermQuery) q).getTerm().text().equals(text)) return q.getBoost();
    }
    return -1.0f;
  }

  @Test
  public void askQuestion() throws IOException {
    assertEquals("radium.txt", sq.getHits(QUESTION).doc(0).get("key"));
    assertEquals("titanic.txt", sq.getHits("When did the Titanic sink?").doc(0).get("key"));
  }

  @Test
  public void questionAnalysis() {
    sq.parseQuestion("Which famous scientist discovered radium");
    assertArrayEquals(new String[] {"scientist", "radium"}, sq.getNouns());
    assertArrayEquals(new String[] {"discovered"}, sq.getVerbs());
    assertArrayEquals(new String[] {"famous"}, sq.getAdjectives());
  }

  @Test
  public void listResults() {
    Hits hits = sq.getHits(QUESTION);
    sq.dumpHits(hits, false);
    assertEquals(hits.length(), sq.getResults().length);
    // The first result must start with rank 0, score 1.0 and key radium.txt.
    assertTrue(sq.getResults()[0], sq.getResults()[0].startsWith("Rank: 0 Score: 1.0 Key: radium.txt"));
    // Without explain, no stored fields are appended; contains is case-sensitive, so the lowercase
    // field label does not match the " Key: " prefix.
    assertFalse(sq.getResults()[0].contains("key: radium.txt"));
    //with explain, the stored fields as well
    sq.dumpHits(hits, true);
    assertTrue(sq.getResults()[0].contains("key: radium.txt"));
  }

  @Test
  public void explainAnswer() {
    String explanation = sq.explainAnswer(QUESTION);
    assertTrue(explanation.startsWith("Document: 0"));
    assertTrue(explanation.contains("TEXT: Marie Curie"));
    //every norm decodes to 1.0
    assertTrue(explanation.contains("1.0 = fieldNorm(field=contents"));
    assertFalse(explanation.contains("Document: 1"));
    // With the array, the explanation starts at document 1.
    assertTrue(sq.explainAnswer(QUESTION, new int[] {1}).startsWith("Document: 1"));
  }

  @Test
  public void analyzerEntitiesReachTheQuery() throws IOException {
    // In "1912" the YEAR rule claims the span before the later NUMBER rule can, so the analyzer
    // gives entyear and its clause gets the entity weight.
    assertEquals(SearchQuestion.getWT_ENTITY(), boostOf(sq.buildQuery("What sank in 1912"), "entyear"), 0.0f);
  }

  @Test
  public void largeBoostsAreWrittenWhole() throws IOException {
    // The unigram weight is static and shared, so the finally puts 16 back even when the assert
    // fails, before other tests build queries.
    SearchQuestion.setWT_UNIGRAM(200.0f);
    try {
      assertEquals(1600.0f, boostOf(sq.buildQuery(QUESTION), "radium"), 0.0f);
    } finally {
      SearchQuestion.setWT_UNIGRAM(16.0f);
    }
  }

  @Test
  public void searcherOverFolderOfIndexFolders() throws IOException {
    // Both calls index the same texts into sibling folders and share one database folder, where
    // the second call overwrites the same keys.
    AskQuestion.index(TEXTS, "target/test-mustru/folders/a", "target/test-mustru/folders-db");
    AskQuestion.index(TEXTS, "target/test-mustru/folders/b", "target/test-mustru/folders-db");
    Searcher searcher = SearchTools.getSearcher("target/test-mustru/folders", false);
    assertTrue(searcher instanceof MultiSearcher);
    // The MultiSearcher searches both indexes, and each holds radium.txt once, hence two hits.
    assertEquals(2, searcher.search(new TermQuery(new Term("contents", "radium"))).length());
    //a folder without index folders is opened as one index
    searcher = SearchTools.getSearcher("target/test-mustru/folders/a", false);
    assertEquals(1, searcher.search(new TermQuery(new Term("contents", "radium"))).length());
    //a path that does not exist yet adds no index folders
    searcher = SearchTools.getSearcher(new String[] {"target/test-mustru/folders/a", "target/test-mustru/none"}, false);
    assertEquals(1, searcher.search(new TermQuery(new Term("contents", "radium"))).length());
  }

  @Test
  public void expandQuery() throws IOException {
    Query query = SearchTools.expandQuery("When did the Titanic sink?");
    assertEquals(10.0f, boostOf(query, "titanic"), 0.0f);
    assertEquals(10.0f, boostOf(query, "entname"), 0.0f);
    assertEquals("titanic.txt", topKey(SearchTools.getSearcher(Constants.getINDEXDIR(), false), query));
  }

  @Test
  public void similarDocs() throws IOException {
    Query query = SearchTools.similarDocs("everest.txt", Constants.getDbt());
    assertEquals("everest.txt", topKey(SearchTools.getSearcher(Constants.getINDEXDIR(), false), query));
    // An unknown key yields an empty BooleanQuery rather than null, so the cast and the clause
    // count work.
    assertEquals(0, ((BooleanQuery) SearchTools.similarDocs("missing.txt", Constants.getDbt())).clauses().size());
  }

  @Test
  public void bestPassages() throws IOException {
    sq.getHits(QUESTION);
    String text = new String(Files.readAllBytes(Paths.get(TEXTS, "radium.txt")), StandardCharsets.UTF_8);
    String[] passages = SearchTools.bestPassages(text, sq.getNouns(), sq.getVerbs(), sq.getAdjectives(),
                                                 sq.getBigrams(), sq.getEntities());
    assertTrue(passages[0], passages[0].contains("discovered radium"));
    // The limit of 250 is the default maximum passage length in LingpipeTools.
    assertTrue(passages[0].length() <= 250);
    assertFalse(passages[1].isEmpty());
  }
}
