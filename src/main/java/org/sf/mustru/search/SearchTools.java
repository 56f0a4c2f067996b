package org.sf.mustru.search;

import com.sleepycat.bind.tuple.TupleBinding;
import com.sleepycat.je.DatabaseEntry;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.StopFilter;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MultiSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Searchable;
import org.apache.lucene.search.Searcher;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.sf.mustru.docs.IndexableDoc;
import org.sf.mustru.utils.Constants;
import org.sf.mustru.utils.DbTools;
import org.sf.mustru.utils.LingpipeTools;
import org.sf.mustru.utils.StandardBgramAnalyzer;

//**-------------------------------------------------------------------------**
//**                               class SearchTools                    **
//**-------------------------------------------------------------------------**

/**
*
* Utilities for searching indices, expanding queries and finding relevant passages
*
*/

public class SearchTools {

	//**-----------------------------------------------**//
	//**                  static parameters            **//
	//**-----------------------------------------------**//

	//a logger for information and error messages
	public static final Logger logger = Logger.getLogger(SearchTools.class.getName());

	//regex pattern for finding query words
	public static final Pattern qwordPattern =
		Pattern.compile("^(.*?)(how long will|what should|how long is|which month|what place|" +
	                      "what month|where were|where does|which date|which year|" +
                        "what time|what were|what does|where was|where can|" +
                        "where are|when were|when does|what day|what age|" +
                        "what are|what did|what can|who were|who does|" +
                        "how were|how does|how many|how tall|how high|" +
                        "how much|how long|why were|why does|where is|" +
                        "where do|when was|when are|when did|what is|" +
                        "what do|who are|who was|who did|how are|" +
                        "how was|how did|how old|how far|why are|" +
                        "why did|where's|when is|when do|what's|" +
	                      "who is|who do|how is|how do|why is|" +
                        "why do|when's|who's|how's|why's|" +
	                      "where|which|whom|when|who|how|why)(.*$)", Pattern.CASE_INSENSITIVE);

  //the default analyzer
  private static final StandardBgramAnalyzer analyzer = new StandardBgramAnalyzer();

  //a sentence extractor
  private static final LingpipeTools sentExtractor = new LingpipeTools();

  //the set of stop words
  public static final Set stopWords = StopFilter.makeStopSet(Constants.getSTOP_WORDS());

	//**--------------------------------------------------------------**//
	//**                  class methods                               **//
	//**--------------------------------------------------------------**//

  public static Searcher getSearcher(String indexDir, boolean create)
    throws IOException {
    // Wraps the single path so it goes through the same subdirectory scan as the array form.
    String[] dirs = {indexDir};
    return getSearcher (dirs, create);
  }

  /**
   * Each immediate subdirectory of each given path is opened as its own index, and the indexes are
   * joined in a MultiSearcher. Plain files in the given paths are skipped. If no subdirectory is
   * found, only dirs[0] is opened, as a single index.
   */
  public static Searcher getSearcher(String [] dirs, boolean create)
    throws IOException {

    //set of searchable directories
    ArrayList<String> idirs = new ArrayList<String> ();

    //traverse the directory tree to find top-level directories
    for (int i = 0; i < dirs.length; i++) {
      //get the top level directory
      String[] files = new File(dirs[i]).list();
      //a path that does not exist yet has no sub directories
      if (files == null) continue;
      //get all sub directories
      for (int j = 0; j < files.length; j++) {//subdirectories
        // The child path is built by concatenation, so a trailing separator on dirs[i] gives a
        // doubled separator.
        String dirName = dirs[i] + File.separator + files[j];
        if (new File(dirName).isDirectory()) {
          idirs.add(dirName);
        }
      }
    }

    //return the searcher
    if (idirs.size() == 0) {
      //create the directory
      Directory directory =
        FSDirectory.getDirectory(dirs[0], create);
      //return the searcher
      return new IndexSearcher(directory);
    } else {
      // There is one searcher per subdirectory, in the order File.list returned them, which is not
      // guaranteed to be sorted.
      IndexSearcher searchers[] = new IndexSearcher[idirs.size()];
      for (int i = 0; i < idirs.size(); i++) {
        //create the directory
        Directory directory =
          FSDirectory.getDirectory(idirs.get(i), create);
        searchers[i] = new IndexSearcher(directory);
      }
      //return a multi-searcher
      return new MultiSearcher(searchers);
    }
  }

  /**
   * Builds a pure OR query: every kept token becomes a SHOULD clause, so a document matches on any
   * single term. Null input gives null. Input with no usable tokens gives a BooleanQuery with no
   * clauses.
   */
  public static Query expandQuery (String query)
    throws IOException {

    if (query == null) return null;

    //set the analyzer to extract entities
    analyzer.setExtractEntities(true);

    //get the tokens
    Token[] tokens = tokensFromAnalysis(analyzer, query);

    //create the query
    BooleanQuery fullQuery = new BooleanQuery();

    //traverse the query and add the terms
    for (int i = 0; i < tokens.length; i++) {
      // Lowercasing with Constants.locale lets the stop-word test and the index terms compare the
      // same way.
      String word = tokens[i].termText().toLowerCase(Constants.locale);
      //determine whether to process the word further
      if (word.length() >= 2 && !stopWords.contains(word)) {
        // The field name must match the field the documents were indexed under.
        TermQuery tq = new TermQuery (new Term("contents", word));
        // Every clause gets the same boost, so the boost only changes ranking relative to clauses
        // added from elsewhere.
        tq.setBoost(10.0f);
        fullQuery.add(tq, BooleanClause.Occur.SHOULD);
      }
    }

    //return the query
    return fullQuery;
  }

  /**
   * Builds an OR query from the stored text of the document under key, using its first 100
   * non-stop tokens of three or more characters. If the key is not found, an empty BooleanQuery is
   * returned. The database is closed on both paths.
   */
  public static Query similarDocs(String key, DbTools dbt) {

    //open the bdb database
    boolean readOnly = true;
    // The database is opened read-only and without duplicate keys, so fetch yields at most one
    // entry for the key.
    boolean dupFlag = false;
    dbt.openDB("EXTRACT_FILES_DB", readOnly, dupFlag);

    //create the query
    BooleanQuery query = new BooleanQuery();

    //create the data binding
    TupleBinding tpb = new IndexableDoc ().getBdbBinding();
    //create a key and data
    DatabaseEntry data = new DatabaseEntry();

    //fetch the relevant document
    if (dbt.fetch(key, data)) {
      //convert the database entry
      IndexableDoc idoc = (IndexableDoc) tpb.entryToObject(data);
      //get the contents
      String docText = idoc.getContents().toString();

      //set the analyzer
      analyzer.setExtractEntities(false);

      //tokenize the document
      Token[] tokens = null;
      try {
        tokens = tokensFromAnalysis(analyzer, docText);
      } catch (IOException ie) {
        logger.error("IO Error: Could not tokenize" + ie.getMessage());
      }

      //the number of tokens used
      int numTokens = 0;
      //traverse the tokens
      for (int i = 0; i < tokens.length; i++) {
        //fetch the token
        String token = tokens[i].termText().toLowerCase(Constants.locale);
        // The length floor here is 3, stricter than the 2 used in expandQuery.
        if (!stopWords.contains(token) && token.length() >= 3) {
          TermQuery tq = new TermQuery(new Term("contents", token));
          //add the token to the query
          query.add(tq, BooleanClause.Occur.SHOULD);
          // Only kept tokens count toward the cap of 100, which also stays well under Lucene's
          // default BooleanQuery clause limit.
          numTokens++;
          //end if the number of tokens is 100
          if (numTokens >= 100) break;
        }
      }
    }

    dbt.closeDB();
    //return the query
    return query;
  }

  /**
   * Scores each sentence of text against the question terms and returns the best and second-best
   * sentences. Unfilled slots stay "". The caller's bigrams array is modified in place.
   */
  public static String[] bestPassages(String text, String[] nouns, String[] verbs, String[] adjectives,
    String[] bigrams, String[] entities)
    throws IOException {

    //some parameters
    int TEXT_LIMIT = 25000;         //limit on the text
    // Entities (32) and bigrams (16) outweigh single words, so one entity match beats several noun
    // matches.
    double BIGRAM_WT = 16.0;        //the weight of bigrams
    double NOUN_WT = 2.0;           //the weight of nouns
    double VERB_WT = 2.0;           //the weight of verbs
    double ADJ_WT = 1.0;           //the score of adjectives
    double ENTITY_WT = 32.0;        //the score of entities

    //initialize the array of found POS
    boolean[] foundNouns = new boolean[nouns.length];
    // The found arrays are allocated once and reset for every sentence, so each term scores at
    // most once per sentence.
    boolean[] foundAdjs = new boolean[adjectives.length];
    boolean[] foundVerbs = new boolean[verbs.length];
    boolean[] foundEnts = new boolean[entities.length];
    boolean[] foundBigrams = new boolean[bigrams.length];

    //the sentences with the best and second best relevance scores
    String[] topSentences = {"", ""};

    //truncate the text
    if (text.length() > TEXT_LIMIT) {
      // Only the first 25000 characters are ever split into sentences.
      text = text.substring(0, TEXT_LIMIT);
    }

    //set the maximum passage size to be 250 characters
    sentExtractor.setMaxCharsPerSentence(250);
    // The sentence extractor is shared and static, so these limits stay set for any later user.
    sentExtractor.setMinCharsPerSentence(100);

    //build the sentences from the text
    sentExtractor.buildSentences(text);

    //set the analyzer to extract entities
    analyzer.setExtractEntities(true);

    //the current sentence
    String sentence = "";

    //the score of the best sentence and the second best sentence
    double bestScore = 0.0;
    double secondBestScore = 0.0;

    //the previous sentence
    String prevSentence = "";


    //replace underscores with spaces in the bigram list
    for (int i = 0; i < bigrams.length; i++) {
      // The filter joins bigram parts with '_', while comparisons here use spaces, so the question
      // bigrams are converted once before the loop.
      bigrams[i] = bigrams[i].replace('_', ' ');
    }

    while ((sentence = sentExtractor.nextSentence()) != null) {

      //if the sentence has less than maxCharsPerSentence, concatenate it with previous
      if (sentence.length() < sentExtractor.getMaxCharsPerSentence() &&
          prevSentence.length() > 0) {
        // This pads a short sentence with the tail of the previous one up to the maximum. For
        // example, with a maximum of 250 and a 180-char sentence, addChars is 70. A 300-char
        // previous sentence then contributes its last 70 characters, giving 250. No space is
        // inserted at the join.
        int addChars = sentExtractor.getMaxCharsPerSentence() - sentence.length();
        int beginIndex = prevSentence.length() > addChars ? prevSentence.length() - addChars : 0;
        // prevSentence is the already extended sentence, so the padding may itself come from
        // earlier sentences.
        sentence = prevSentence.substring(beginIndex, prevSentence.length()) + sentence;
      }

      //create a new token stream
      TokenStream stream = analyzer.tokenStream("contents", new StringReader(sentence));

      //tokens in the sentence
      ArrayList<Token> tokenList = new ArrayList<Token>();
      Token token = null;

      //collect the tokens of the stream in a list
      while ((token = stream.next()) != null) {
        tokenList.add(token);
      }

      //booleans indicating which term is found in the sentence and was scored
      boolean foundWords[] = new boolean[tokenList.size()];
      //booleans for found entities etc.
      for (int i = 0; i < nouns.length; i++) foundNouns[i] = false;
      for (int i = 0; i < verbs.length; i++) foundVerbs[i] = false;
      for (int i = 0; i < adjectives.length; i++) foundAdjs[i] = false;
      for (int i = 0; i < entities.length; i++) foundEnts[i] = false;
      for (int i = 0; i < bigrams.length; i++) foundBigrams[i] = false;
      for (int i = 0; i < tokenList.size(); i++) foundWords[i] = false;

      //the match score
      double matchScore = 0.0;

      //check the words against the nouns, adjectives and verbs in the question
      for (int i = 0; i < tokenList.size(); i++) {
        String tokText = tokenList.get(i).termText();
        //the token was not found
        boolean foundWord = false;

        //the word has been found, check for its score
        for (int j = 0; j < nouns.length; j++) {
          // Earlier list entries weigh more: with 3 nouns, a match on nouns[0] adds 2*3=6 and a
          // match on nouns[2] adds 2*1=2.
          if (tokText.equalsIgnoreCase(nouns[j]) && !foundNouns[j]) {
            matchScore += NOUN_WT * (nouns.length - j);
            foundNouns[j] = true;
            foundWord = true;
          }
        }
        //the word has been found, check for its score
        for (int j = 0; j < verbs.length; j++) {
          if (tokText.equalsIgnoreCase(verbs[j]) && !foundVerbs[j]) {
            matchScore += VERB_WT * (verbs.length - j);
            foundVerbs[j] = true;
            foundWord = true;
          }
        }
        //an adjective has been found, check for its score
        for (int j = 0; j < adjectives.length; j++) {
          if (tokText.equalsIgnoreCase(adjectives[j]) && !foundAdjs[j]) {
            matchScore += ADJ_WT * (adjectives.length - j);
            foundAdjs[j] = true;
            foundWord = true;
          }
        }
        //an entity is found
        for (int j = 0; j < entities.length; j++) {
          if (tokText.equalsIgnoreCase(entities[j]) && !foundEnts[j]) {
            // Entities get a flat weight regardless of their position in the list.
            matchScore += ENTITY_WT;
            foundEnts[j] = true;
            foundWord = true;
          }
        }

        // A bigram comes either from a "<BIGRAM>" token produced by the filter or from the
        // previous and current token texts. The first token has no previous token, so it yields
        // null unless it is a bigram token.
        String bigram = (tokenList.get(i).type().equals("<BIGRAM>")) ?
                        tokenList.get(i).termText().replace('_', ' ') :
                        ((i > 0) ? tokenList.get(i - 1).termText() + " " + tokText : null);
        //a bigram is found in the passage to match with the question
        if (bigram != null) {
          for (int j = 0; j < bigrams.length; j++) {
            if (bigram.equalsIgnoreCase(bigrams[j]) && !foundBigrams[j]) {
              matchScore += BIGRAM_WT;
              foundBigrams[j] = true;
              foundWord = true;
            }
          }
        }

        //keep the flag to indicate that the token was found
        if (foundWord) foundWords[i] = true;
      }//end for tokens

      //the contiguity score
      double dispScore =  0.0;

      //give a contiguity bonus for each pair of contiguous found words
      for (int i = 1; i < foundWords.length; i++) {
        // Each adjacent pair of matched tokens adds 16. For example, three matched tokens in a row
        // add 32.
        if (foundWords[i] && foundWords[i - 1]) {
          dispScore += BIGRAM_WT;
        }
      }

      // Missing bigrams are not penalised. Only nouns, verbs, adjectives and entities are.
      double misMatchScore = 0.0;
      //add a penalty for each question term not found in the sentence
      for (int i = 0; i < nouns.length; i++) if (!foundNouns[i]) misMatchScore += NOUN_WT;
      for (int i = 0; i < verbs.length; i++) if (!foundVerbs[i]) misMatchScore += VERB_WT;
      for (int i = 0; i < adjectives.length; i++) if (!foundAdjs[i]) misMatchScore += ADJ_WT;
      for (int i = 0; i < entities.length; i++) if (!foundEnts[i]) misMatchScore += ENTITY_WT;

      //moderate the mismatch score
      misMatchScore *= 0.25;
      //set a floor of 0.0
      double totalScore = matchScore + dispScore - misMatchScore;
      // After the 0.25 factor, a missing noun costs 0.5 and a missing entity costs 8. The total
      // never drops below 0.
      if (totalScore < 0.0) totalScore = 0.0;

      //check if this is the maximum scoring sentence
      if (totalScore >= bestScore) {
        // With >=, a later sentence tying the best takes first place and the old best drops to
        // second. For example, scores 5, 8, 8 end with the later 8 first and the earlier 8 second.
        if (bestScore >= secondBestScore) {
          secondBestScore = bestScore;
          topSentences[1] = topSentences[0];
        }
        bestScore = totalScore;
        topSentences[0] = sentence;
      } else if (totalScore > secondBestScore) {
        secondBestScore = totalScore;
        topSentences[1] = sentence;
      }

      //set the previous sentence to be the current one
      prevSentence = sentence;
    }//end while there are more sentences

    //return the best and second best sentences
    return topSentences;
  }

  /**
   * Drains the whole token stream for field "contents" into an array. Empty text gives an empty
   * array.
   */
  private static Token[] tokensFromAnalysis(Analyzer analyzer, String text) throws IOException {

    //create a new token stream
    TokenStream stream = analyzer.tokenStream("contents", new StringReader(text));

    //tokens in the text
    ArrayList<Token> tokenList = new ArrayList<Token>();
    Token token = null;

    //collect the tokens of the stream in a list
    while ((token = stream.next()) != null) {
      tokenList.add(token);
    }

    //create the tokens
    Token[] tokens = new Token[tokenList.size()];
    for (int i = 0; i < tokens.length; i++) {
      tokens[i] = tokenList.get(i);
    }

    //return the tokens
    return tokens;
  }

}
