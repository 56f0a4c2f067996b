package org.sf.mustru.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import com.aliasi.chunk.Chunk;
import com.aliasi.chunk.RegExChunker;
import com.aliasi.hmm.HmmCharLmEstimator;
import com.aliasi.hmm.HmmDecoder;
import com.aliasi.sentences.IndoEuropeanSentenceModel;
import com.aliasi.sentences.SentenceChunker;
import com.aliasi.tag.Tagging;
import com.aliasi.tokenizer.IndoEuropeanTokenizerFactory;
import com.aliasi.tokenizer.Tokenizer;

/**
*
* Splits text into passages, tags parts of speech and finds entities with LingPipe. The tagger
* is trained from the tagged text pos-tagged.txt that ships with the project, and entities are
* found by rules: both stand in for LingPipe's trained models.
*
*/

public class LingpipeTools {

	//**-----------------------------------------------**//
	//**                  static parameters            **//
	//**-----------------------------------------------**//

  //create the log
  private static Logger logger = Logger.getLogger(LingpipeTools.class.getName());

  //entity types: the text of the tokens that StandardBgramAnalyzer adds
  public static final String NAME = "entname";
  public static final String NUMBER = "entnumber";
  public static final String YEAR = "entyear";
  public static final String DATE = "entdate";
  public static final String TIME = "enttime";
  private static final Set<String> ENTITY_TYPES =
    new HashSet<String>(Arrays.asList(NAME, NUMBER, YEAR, DATE, TIME));

  //the type of question words
  public static final String QWORD = "Qword";

  //the sentence splitter, which ends the text with a sentence
  private static final SentenceChunker sentenceChunker =
    new SentenceChunker(IndoEuropeanTokenizerFactory.INSTANCE, new IndoEuropeanSentenceModel(true, false));

  //words that never start or continue a name
  private static final String NOT_NAME = "(?!(?i:" + String.join("|", Constants.getSTOP_WORDS()) +
    "|" + String.join("|", Constants.getQwords()) + ")\\b)";
  private static final String MONTH = "(?:January|February|March|April|May|June|July|August|" +
    "September|October|November|December)";

  //entity rules by type, in order: where two spans overlap, the earlier rule wins
  private static final LinkedHashMap<String, RegExChunker> chunkers = new LinkedHashMap<String, RegExChunker>();
  static {
    addRule(DATE, "\\b" + MONTH + "\\s+\\d{1,2}(?:,\\s+\\d{4})?\\b|\\b\\d{1,2}\\s+" + MONTH + "(?:\\s+\\d{4})?\\b");
    addRule(TIME, "(?i)\\b\\d{1,2}:\\d{2}(?:\\s*[ap]m)?\\b|\\b\\d{1,2}\\s*[ap]m\\b");
    addRule(YEAR, "\\b(?:1\\d|20)\\d{2}\\b");
    addRule(NUMBER, "\\b\\d+(?:[.,]\\d+)*\\b");
    addRule(NAME, "\\b" + NOT_NAME + "[A-Z][A-Za-z]+(?:\\s+" + NOT_NAME + "[A-Z][A-Za-z]+)*");
    addRule(QWORD, "(?i)\\b(?:" + String.join("|", Constants.getQwords()) + ")\\b");
  }

  //the part of speech tagger
  private static final HmmDecoder tagger = trainTagger();

	//**-----------------------------------------------**//
	//**                  parameters                   **//
	//**-----------------------------------------------**//

  //limits on the length of a passage
  private int maxCharsPerSentence = 250;
  private int minCharsPerSentence = 100;

  //the passages built from the text and the next one to return
  private ArrayList<String> sentences = new ArrayList<String>();
  private int sentenceIndex = 0;

  //entity types whose tokens getPOS wraps in the type's element
  private Set<String> posTypes = new HashSet<String>();

	//**--------------------------------------------------------------**//
	//**                  methods                                     **//
	//**--------------------------------------------------------------**//

  /**
   * Splits the text into passages. A sentence shorter than the minimum is joined with the next
   * one, and one longer than the maximum is cut at a space.
   */
  public void buildSentences(String text) {
    sentences = new ArrayList<String>();
    sentenceIndex = 0;

    //the sentences in text order
    ArrayList<Chunk> chunks = new ArrayList<Chunk>(sentenceChunker.chunk(text).chunkSet());
    Collections.sort(chunks, Chunk.TEXT_ORDER_COMPARATOR);

    //join short sentences with the next one
    String pending = "";
    for (Chunk chunk : chunks) {
      String sentence = text.substring(chunk.start(), chunk.end()).trim();
      pending = (pending.length() == 0) ? sentence : pending + " " + sentence;
      if (pending.length() >= minCharsPerSentence) {
        addSentence(pending);
        pending = "";
      }
    }
    if (pending.length() > 0) addSentence(pending);
  }

  /**
   * Returns the next passage, or null after the last.
   */
  public String nextSentence() {
    return (sentenceIndex < sentences.size()) ? sentences.get(sentenceIndex++) : null;
  }

  //cut a sentence into pieces no longer than the maximum, at a space where there is one
  private void addSentence(String sentence) {
    while (sentence.length() > maxCharsPerSentence) {
      int cut = sentence.lastIndexOf(' ', maxCharsPerSentence);
      if (cut <= 0) cut = maxCharsPerSentence;
      sentences.add(sentence.substring(0, cut));
      sentence = sentence.substring(cut).trim();
    }
    sentences.add(sentence);
  }

  public void setMaxCharsPerSentence(int maxCharsPerSentence) {
    this.maxCharsPerSentence = maxCharsPerSentence;
  }

  public int getMaxCharsPerSentence() {
    return maxCharsPerSentence;
  }

  public void setMinCharsPerSentence(int minCharsPerSentence) {
    this.minCharsPerSentence = minCharsPerSentence;
  }

  /**
   * Sets the entity types whose tokens getPOS returns in the type's element.
   */
  public void setforPOS(String[] entityTypes) {
    posTypes = new HashSet<String>(Arrays.asList(entityTypes));
  }

  /**
   * Returns the tokens of the text as XML elements named by their tag: Noun, Verb, Adjective or
   * Other, or the type of the entity that holds them.
   */
  public String getPOS(String text) {
    //tokenize the text, keeping where each token starts
    char[] cs = text.toCharArray();
    Tokenizer tokenizer = IndoEuropeanTokenizerFactory.INSTANCE.tokenizer(cs, 0, cs.length);
    ArrayList<String> tokens = new ArrayList<String>();
    ArrayList<Integer> starts = new ArrayList<Integer>();
    String token = null;
    while ((token = tokenizer.nextToken()) != null) {
      tokens.add(token);
      starts.add(tokenizer.lastTokenStartPosition());
    }

    //tag the tokens and find the entities asked for
    Tagging<String> tagging = tagger.tag(tokens);
    ArrayList<Chunk> entities = findEntities(text, posTypes);

    //write an element for each token
    StringBuffer xml = new StringBuffer();
    for (int i = 0; i < tokens.size(); i++) {
      String element = tagName(tagging.tag(i));
      for (Chunk chunk : entities) {
        if (chunk.start() <= starts.get(i) && starts.get(i) < chunk.end()) element = chunk.type();
      }
      String word = tokens.get(i).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
      xml.append("<" + element + ">" + word + "</" + element + "> ");
    }
    return xml.toString();
  }

  /**
   * Returns the spans of the names, numbers, years, dates and times in the text.
   */
  public ArrayList<Chunk> getEntities(String text) {
    return findEntities(text, ENTITY_TYPES);
  }

	//**--------------------------------------------------------------**//
	//**                  class methods                               **//
	//**--------------------------------------------------------------**//

  //find the spans of the given types that no earlier rule has claimed
  private static ArrayList<Chunk> findEntities(String text, Set<String> types) {
    ArrayList<Chunk> found = new ArrayList<Chunk>();
    for (Map.Entry<String, RegExChunker> rule : chunkers.entrySet()) {
      //run only the rules of the types asked for
      if (!types.contains(rule.getKey())) continue;
      for (Chunk chunk : rule.getValue().chunk(text).chunkSet()) {
        boolean overlaps = false;
        for (Chunk kept : found) {
          if (chunk.start() < kept.end() && kept.start() < chunk.end()) overlaps = true;
        }
        if (!overlaps) found.add(chunk);
      }
    }
    return found;
  }

  //add the rule that finds the entities of a type
  private static void addRule(String type, String regex) {
    chunkers.put(type, new RegExChunker(regex, type, 1.0));
  }

  //the element name of a tag from the tagged text: N, V and J, all others alike
  private static String tagName(String tag) {
    return tag.equals("N") ? "Noun" : tag.equals("V") ? "Verb" : tag.equals("J") ? "Adjective" : "Other";
  }

  /**
   * Trains the hidden Markov model tagger from the tagged text, a sentence a line of word/TAG
   * tokens.
   */
  private static HmmDecoder trainTagger() {
    HmmCharLmEstimator estimator = new HmmCharLmEstimator(5, 256, 5.0);
    try (BufferedReader in = new BufferedReader(new InputStreamReader(
           LingpipeTools.class.getResourceAsStream("/pos-tagged.txt"), StandardCharsets.UTF_8))) {
      String line = null;
      while ((line = in.readLine()) != null) {
        //split each token into its word and tag
        ArrayList<String> words = new ArrayList<String>();
        ArrayList<String> tags = new ArrayList<String>();
        for (String token : line.trim().split("\\s+")) {
          int slash = token.lastIndexOf('/');
          if (slash <= 0) continue;
          words.add(token.substring(0, slash));
          tags.add(token.substring(slash + 1));
        }
        if (words.size() > 0) estimator.handle(new Tagging<String>(words, tags));
      }
    } catch (IOException ie) {
      logger.error("IO Error: Could not read the tagged text " + ie.getMessage());
    }
    return new HmmDecoder(estimator);
  }
}
