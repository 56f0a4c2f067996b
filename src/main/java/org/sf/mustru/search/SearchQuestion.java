/*
 * Turns a natural-language question into a weighted Lucene query and runs it against the index
 * opened in the constructor. buildQuery cleans the question and calls parseQuestion, which feeds
 * the POS tagger's XML output back through this class's own SAX callbacks to fill the noun, verb,
 * adjective and question-word lists. It then combines those lists with analyzer tokens and the
 * question-type cross reference into one query. getHits and explainAnswer build and run that
 * query, so the word lists, entities, bigrams and last query are instance state overwritten on
 * every call, while the static weights are shared by all instances.
 */
package org.sf.mustru.search;

import com.sleepycat.je.DatabaseEntry;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.lucene.analysis.StopFilter;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Explanation;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.PhraseQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Searcher;
import org.apache.lucene.search.Similarity;
import org.apache.lucene.search.TermQuery;
import org.sf.mustru.docs.IndexableDoc;
import org.sf.mustru.utils.Constants;
import org.sf.mustru.utils.DbTools;
import org.sf.mustru.utils.LingpipeTools;
import org.sf.mustru.utils.StandardBgramAnalyzer;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds the query from the question. The query is made of question types, entities, bigrams and unigrams
 * on the contents field, weighted appropriately
 */
public class SearchQuestion extends DefaultHandler {

    /* Our usual reliable friend */
    static Logger logger = Logger.getLogger(
            SearchQuestion.class.getName());
    /* The lucene query */
    private Query query = null;
    /* Our friendly neighborhood searcher */
    private Searcher is = null;
    /* The POS tagger */
    private LingpipeTools posTagger;
    /* Stop words */
    private Set stopWords, questionWords;
    // Words and n-grams collected from the tagged question
    private ArrayList<String> adjectives = null,
            nouns = null,
            verbs = null,
            bigrams = null,
            trigrams = null,
            entities = null,
            qwords = null;
    /* Detect what questions */
    public static final Pattern whatPattern = Pattern.compile(
            "^(.*?)(what is|what do|what's)(.*$)",
            Pattern.CASE_INSENSITIVE);
    /* detect where questions */
    public static final Pattern wherePattern = Pattern.compile(
            "^(.*?)(where is|where|where's)(.*$)",
            Pattern.CASE_INSENSITIVE);
    /**
     * Created once in the constructor and reused by every parseQuestion call, with this object as
     * the handler.
     */
    private SAXParser parser;
    /**
     * Accumulates character data since the most recent start tag; endElement reads it as the text
     * of the element just closed.
     */
    private StringBuffer elementBuffer;
    // Dumps hits and returns results
    private SearchQuery sq;
    /**
     * Looked up with single tokens and with two-token phrases of the question; a value may name
     * several entity types separated by OR.
     */
    private HashMap<String, String> qhash = Constants.getQtypeEntXref();
    /* Weights for the parts of the query */
    private static float WT_ENTITY = 1.0f,
            WT_QTYPE = 2.0f,
            WT_UNIGRAM = 16.0f,
            WT_BIGRAM = 128.0f;
    /**
     * Static, like the weights above, so any setter changes the weights used by every instance's
     * later queries.
     */
    private static float WT_SYNONYMS = 0.0f,
            WT_TRANSFORM = 1.0f;

    /**
     * Prepares the searcher, scoring, tagger, stop sets and XML parser; an index that fails to
     * open is only logged, leaving the searcher null.
     */
    public SearchQuestion() {
        PropertyConfigurator.configure(
                Constants.LOG4J_FILE);
        try {
            is = SearchTools.getSearcher(
                    Constants.getINDEXDIR(), false);
        } catch (IOException ie) {
            logger.error(
                    "IO Error in opening index");
        }
        /* Every norm decodes to 1.0 */
        float[] decoder = new float[256];
        for (int i = 0;
                i < decoder.length;
                i++) {
            decoder[i] = 1.0f;
        }
        // Overwrites each of the 256 entries of the decode table returned by
        // Similarity.getNormDecoder, so every encoded norm reads back as 1.0 and field length
        // stops affecting scores; Lucene keeps that table static, so other searchers in the same
        // JVM see it too.
        System.arraycopy(decoder, 0, Similarity.getNormDecoder(), 0, decoder.length);
        // SearchSimilarity is installed only when the index opened.
        if (is != null) {
            is.setSimilarity(
                    new SearchSimilarity());
        }
        String[] addEntities = {
            "Qword"
        };
        posTagger = new LingpipeTools();
        // Asks the tagger to also mark "Qword" spans; endElement collects those elements into
        // qwords.
        posTagger.setforPOS(
                addEntities);
        sq = new SearchQuery();
        elementBuffer = new StringBuffer();
        // Both sets are later compared with the lowercased question words in buildQuery.
        stopWords = StopFilter.makeStopSet(
                Constants.getSTOP_WORDS());
        questionWords = StopFilter.makeStopSet(
                Constants.getQwords());
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // If the parser cannot be created the error is only logged and parser stays null.
            parser = spf.newSAXParser();
        } catch (ParserConfigurationException pe) {
            logger.error(
                    "Cannot parse XML document Parse Config. Error" + pe.getMessage());
        } catch (SAXException se) {
            logger.error(
                    "Cannot parse XML document SAX Error: " + se.getMessage());
        }
    }

    /**
     * Builds the query and searches with it; the query is kept in the query field so explainAnswer
     * explains the same query that produced the hits. Returns null on an IOException.
     */
    public Hits getHits(String question) {
        Hits hits = null;
        try {
            query = buildQuery(
                    question);
            logger.info(
                    "Question: " + question + " is parsed to " + query);
            hits = is.search(
                    query);
        } catch (IOException ie) {
            logger.error(
                    "IO Error in fetching hits for query " + question);
            hits = null;
        }
        return hits;
    }

    public void dumpHits(Hits hits,
            boolean explain) {
        sq.dumpHits(
                hits,
                explain);
    }

    /**
     * Explains only the top hit, rank 0.
     */
    public String explainAnswer(String question) {
        int[] ranks = {
            0
        };
        return explainAnswer(
                question,
                ranks);
    }

    /**
     * For each hit whose zero-based rank appears in ranks, appends the score, up to 1000
     * characters of the stored document text and Lucene's scoring explanation. Repeated ranks are
     * reported once and a null array yields an empty string. Any IOException, including the one
     * raised when getHits returns null, is logged and the text gathered so far is returned.
     */
    public String explainAnswer(String question,
            int[] ranks) {
        StringBuffer retv = new StringBuffer();
        if (ranks == null) {
            return "";
        }
        try {
            Hits hits = getHits(
                    question);
            if (hits == null) {
                throw new IOException(
                        "Could not find any hits for question " + question);
            }
            // Document text comes from the extract database, keyed by the "key" field of the
            // indexed document.
            DbTools dbt = Constants.getDbt();
            dbt.openDB(
                    "EXTRACT_FILES_DB",
                    true,
                    false);
            // Scans at most 101 hits, ranks 0 to 100, so a requested rank such as 150 produces
            // nothing.
            for (int i = 0;
                    i < hits.length() && i <= 100;
                    i++) {
                boolean foundHit = false;
                for (int j = 0; j < ranks.length;
                        j++) {
                    if (ranks[j] == i) {
                        foundHit = true;
                    }
                }
                // The "Document" line is written before the fetch, so a hit whose key is missing
                // from the database gets a header with no score, text or explanation.
                if (foundHit) {
                    retv.append(
                            "Document: " + i + Constants.NEWLINE);
                    // Explained against the query field set by getHits, i.e. the query behind
                    // these hits.
                    Explanation explanation = is.explain(
                            query,
                            hits.id(
                                    i));
                    Document doc = hits.doc(
                            i);
                    String key = doc.get(
                            "key");
                    DatabaseEntry data = new DatabaseEntry();
                    if (dbt.fetch(
                            key,
                            data)) {
                        IndexableDoc idoc = new IndexableDoc();
                        // Deserializes the stored bytes through the document's Berkeley DB
                        // binding.
                        idoc = idoc.getBdbBinding().entryToObject(
                                data);
                        String line = idoc.getContents().toString();
                        // Text longer than 1000 characters is cut to its first 1000.
                        if (line.length() > 1000) {
                            line = line.substring(
                                    0,
                                    1000);
                        }
                        retv.append(
                                " Score: " + hits.score(
                                i) + " TEXT: " + line + Constants.NEWLINE);
                        retv.append(
                                explanation.toString());
                        retv.append(
                                "------------------------------------------------------------------");
                        retv.append(
                                Constants.NEWLINE);
                        retv.append(
                                Constants.NEWLINE);
                    }
                }
            }
        } catch (IOException ie) {
            logger.error(
                    "IO Error " + ie.getMessage());
        }
        return retv.toString();
    }

    /**
     * Builds the query in two forms side by side: a query string with ^ boosts and a BooleanQuery
     * of SHOULD clauses with the same boosts. The string is parsed with QueryParser and returned;
     * the BooleanQuery is returned only when parsing fails. Parts are added in order:
     * question-type entities, analyzer entities, bigrams, unigrams, then what/where transforms. A
     * null question returns null.
     */
    public Query buildQuery(String question) throws IOException {
        if (question == null) {
            return null;
        }
        // Replaces every character other than ASCII letters and digits with a space, so
        // punctuation and apostrophes become word breaks; "France's" becomes "France s".
        question = question.replaceAll(
                "[^a-zA-Z0-9]",
                " ");
        question = question.trim();
        // Must run before the steps below, which read nouns, verbs and adjectives; the bigrams
        // list is also reset there.
        parseQuestion(
                question);  // Sets the noun, verb, adjective and other lists
        StandardBgramAnalyzer analyzer = new StandardBgramAnalyzer();
        analyzer.setExtractEntities(
                true);
        TokenStream stream = analyzer.tokenStream(
                "contents",
                new StringReader(
                question));
        ArrayList<Token> tokenList = new ArrayList<Token>();
        Token token = null;
        // Reset here rather than in startDocument, and filled both from analyzer entity tokens and
        // from question types below.
        entities = new ArrayList<String>();
        while ((token = stream.next()) != null) {
            tokenList.add(
                    token);
            if (token.type().equals(
                    "<ENTITY>")) {
                entities.add(
                        token.termText());
            }
        }
        StringBuffer queryString = new StringBuffer();
        NumberFormat nf = NumberFormat.getInstance();
        // Boosts are written whole, without grouping separators, with at most four decimals, in the
        // default locale.
        nf.setGroupingUsed(
                false);
        nf.setMaximumFractionDigits(
                4);
        float wt = WT_QTYPE;
        BooleanQuery theQuery = new BooleanQuery();
        /* First add the WT_QTYPE factor. Look for bigrams first */
        for (int i = 0;
                i < tokenList.size();
                i++) {
            // At each token the pair with the previous token is looked up first and the single
            // token second; the first token that yields a mapping ends the loop, so one question
            // type at most contributes.
            String etype = null;
            if (i > 0) {
                etype = qhash.get(
                        tokenList.get(
                        i - 1).termText() + " " + tokenList.get(
                        i).termText());
            }
            if (etype == null || etype.length() < 2) {
                etype = qhash.get(
                        tokenList.get(
                        i).termText());
            }
            if (etype != null && etype.length() > 2) {
                // Splits on OR with any surrounding whitespace, so "A OR B" gives terms "A" and
                // "B", each boosted by WT_QTYPE (2 by default) and also recorded as entities.
                String[] etypes = etype.split(
                        "\\s*OR\\s*");
                for (int j = 0; j < etypes.length;
                        j++) {
                    queryString.append(
                            "contents:" + etypes[j].trim() + "^" + nf.format(
                            wt) + " ");
                    TermQuery tq = new TermQuery(
                            new Term(
                            "contents",
                            etypes[j]));
                    tq.setBoost(
                            wt);
                    theQuery.add(
                            tq,
                            BooleanClause.Occur.SHOULD);
                    entities.add(
                            etypes[j]);
                }
                break;
            }
        }
        /* Add the entities found by the analyzer */
        wt = WT_ENTITY;
        for (int i = 0;
                i < tokenList.size();
                i++) {
            // Each token of type "<ENTITY>" becomes a SHOULD term at WT_ENTITY.
            if (tokenList.get(
                    i).type().equals(
                    "<ENTITY>")) {
                String qword = tokenList.get(
                        i).termText();
                queryString.append(
                        "contents:" + qword + "^" + nf.format(
                        wt) + " ");
                TermQuery tq = new TermQuery(
                        new Term(
                        "contents",
                        qword));
                tq.setBoost(
                        wt);
                theQuery.add(
                        tq,
                        BooleanClause.Occur.SHOULD);
            }
        }

        /* Add the unigrams and bigrams */
        int numNouns = nouns.size();
        int numVerbs = verbs.size();
        int numAdjectives = adjectives.size();
        String[] queryWords = question.split(
                "\\s+");
        int wordsLength = queryWords.length;
        // Marks words that equal, ignoring case, any tagged noun, verb or adjective; only these
        // give bigram weight and unigram clauses.
        boolean[] contentWord = new boolean[wordsLength];
        for (int i = 0;
                i < wordsLength;
                i++) {
            queryWords[i] = queryWords[i].toLowerCase(
                    Constants.locale);
            contentWord[i] = false;
            /* Amp up stuff that is a noun, verb or an adjective */
            for (int j = 0; j < nouns.size();
                    j++) {
                if (queryWords[i].equalsIgnoreCase(
                        nouns.get(
                        j))) {
                    contentWord[i] = true;
                    break;
                }
            }
            for (int j = 0; j < verbs.size();
                    j++) {
                if (queryWords[i].equalsIgnoreCase(
                        verbs.get(
                        j))) {
                    contentWord[i] = true;
                }
            }
            for (int j = 0; j < adjectives.size();
                    j++) {
                if (queryWords[i].equalsIgnoreCase(
                        adjectives.get(
                        j))) {
                    contentWord[i] = true;
                }
            }
        }
        /* Bigrams first, halving the weight for longer questions */
        float WT_NORM_BIGRAM = WT_BIGRAM;
        // Halves the bigram weight once for each threshold the word count exceeds: more than 4, 8
        // and 16 words. With the default 128, a 4-word question keeps 128, 5 words gives 64, 9
        // gives 32, and 17 or more gives 16.
        for (int i = 1;
                i < 4;
                i++) {
            if (wordsLength > Math.pow(
                    2,
                    (i + 1))) {
                WT_NORM_BIGRAM /= 2.0f;
            }
        }
        for (int i = 1;
                i < wordsLength;
                i++) {
            wt = 0.0f;
            // Pairs starting with a question word are skipped, as are pairs of two stop words.
            if (questionWords.contains(
                    queryWords[i - 1])) {
                continue;
            }
            if (stopWords.contains(
                    queryWords[i - 1]) && stopWords.contains(
                    queryWords[i])) {
                continue;
            }
            String joinChar = " ";
            // A pair with one stop word is joined with an underscore instead of a space; with "of"
            // a stop word, "capital of" becomes "capital_of".
            if (stopWords.contains(
                    queryWords[i - 1]) || stopWords.contains(
                    queryWords[i])) {
                joinChar = "_";
            }
            // The weight is WT_NORM_BIGRAM per content word in the pair, so zero, one or two times
            // it. At 64, a noun beside an untagged word gives 64 and two nouns give 128; pairs
            // with no content word are still added with boost 0.
            for (int j = i - 1; j < i + 1;
                    j++) {
                wt += contentWord[j] ? WT_NORM_BIGRAM : 0.0f;
            }
            String bigram = queryWords[i - 1] + joinChar + queryWords[i];
            // This boost uses the float's own string form, such as "64.0", not nf.
            queryString.append(
                    "contents:\"" + bigram + "\"~0^" + wt + " ");
            // A single term holding the whole joined pair, with slop 0.
            PhraseQuery pq = new PhraseQuery();
            pq.add(
                    new Term(
                    "contents",
                    bigram));
            pq.setBoost(
                    wt);
            pq.setSlop(
                    0);
            theQuery.add(
                    pq,
                    BooleanClause.Occur.SHOULD);
            bigrams.add(
                    bigram);
        }
        /* Now do the unigrams */
        for (int i = 0; i < wordsLength;
                i++) {
            wt = WT_UNIGRAM;
            // Unigram clauses are kept only for content words of two or more characters.
            if (queryWords[i].length() < 2) {
                continue;
            }
            if (!contentWord[i]) {
                continue;
            }  // For now, ignore all non-content words
            // The base 16 is multiplied by 8 for the first tagged noun or 4 for the second, then
            // by 4 or 2 for the first or second verb, then by 4 or 2 for the first or second
            // adjective; any later one gets 1. The first noun gets 128, the second verb 32, and a
            // word that is both first noun and first adjective 512.
            wt = wt * ((numNouns > 0 && nouns.get(
                    0).equalsIgnoreCase(
                    queryWords[i])) ? 8.0f : (numNouns > 1 && nouns.get(
                    1).equalsIgnoreCase(
                    queryWords[i])) ? 4.0f : 1.0f);
            wt = wt * ((numVerbs > 0 && verbs.get(
                    0).equalsIgnoreCase(
                    queryWords[i])) ? 4.0f : (numVerbs > 1 && verbs.get(
                    1).equalsIgnoreCase(
                    queryWords[i])) ? 2.0f : 1.0f);
            wt = wt * ((numAdjectives > 0 && adjectives.get(
                    0).equalsIgnoreCase(
                    queryWords[i])) ? 4.0f : (numAdjectives > 1 && adjectives.get(
                    1).equalsIgnoreCase(
                    queryWords[i])) ? 2.0f : 1.0f);
            queryString.append(
                    "contents:" + queryWords[i] + "^" + nf.format(
                    wt) + " ");
            TermQuery tq = new TermQuery(
                    new Term(
                    "contents",
                    queryWords[i]));
            tq.setBoost(
                    wt);
            theQuery.add(
                    tq,
                    BooleanClause.Occur.SHOULD);
        }
        /* Transform the question */
        wt = WT_TRANSFORM;
        // matches() with the leading lazy group lets the phrase appear anywhere; each transform
        // also needs at least one tagged noun.
        Matcher matcher = whatPattern.matcher(
                question);
        if (matcher.matches() && nouns.size() > 0) {
            // Adds terms made of the first noun followed by "_is" and "_was", wrapped in double
            // quotes, which make them phrases in the query string; first noun "capital" gives
            // "capital_is" and "capital_was".
            String qTransform = "\"" + nouns.get(
                    0) + "_is\"";
            queryString.append(
                    "contents:" + qTransform + "^" + nf.format(
                    wt) + " ");
            TermQuery tq = new TermQuery(
                    new Term(
                    "contents",
                    qTransform));
            tq.setBoost(
                    wt);
            theQuery.add(
                    tq,
                    BooleanClause.Occur.SHOULD);
            qTransform = "\"" + nouns.get(
                    0) + "_was\"";
            queryString.append(
                    "contents:" + qTransform + "^" + nf.format(
                    wt) + " ");
            tq = new TermQuery(
                    new Term(
                    "contents",
                    qTransform));
            tq.setBoost(
                    wt);
            theQuery.add(
                    tq,
                    BooleanClause.Occur.SHOULD);
        }
        // The bare "where" alternative matches any question containing those letters; with at
        // least one noun, "is_located" and "located_at" are added at WT_TRANSFORM.
        matcher = wherePattern.matcher(
                question);
        if (matcher.matches() && nouns.size() > 0) {
            String qTransform = "\"is_located\"";
            queryString.append(
                    "contents:" + qTransform + "^" + nf.format(
                    wt) + " ");
            TermQuery tq = new TermQuery(
                    new Term(
                    "contents",
                    qTransform));
            tq.setBoost(
                    wt);
            theQuery.add(
                    tq,
                    BooleanClause.Occur.SHOULD);
            qTransform = "\"located_at\"";
            queryString.append(
                    "contents:" + qTransform + "^" + nf.format(
                    wt) + " ");
            tq = new TermQuery(
                    new Term(
                    "contents",
                    qTransform));
            tq.setBoost(
                    wt);
            theQuery.add(
                    tq,
                    BooleanClause.Occur.SHOULD);
        }
        // Entity extraction is switched off before QueryParser re-analyzes the built string with
        // this same analyzer.
        analyzer.setExtractEntities(
                false);
        QueryParser qp = new QueryParser(
                "contents",
                analyzer);
        try {
            return qp.parse(
                    queryString.toString());
        } catch (ParseException pe) {
            // Fall back to the query built term by term
        }
        return theQuery;
    }

    /**
     * Wraps the tagger's output in a Question root element and parses it with this object as SAX
     * handler. startDocument resets the lists and endElement fills them in question order, which
     * matters because buildQuery weights the first and second noun, verb and adjective more. Parse
     * errors are only logged, leaving whatever the parse reached.
     */
    public void parseQuestion(String question) {
        elementBuffer = new StringBuffer();
        StringBuffer xmlOutput = new StringBuffer(
                "<?xml version='1.0' encoding='utf-8'?> <Question>");
        xmlOutput.append(
                posTagger.getPOS(
                question));
        xmlOutput.append(
                "</Question>");
        try {
            parser.parse(
                    new ByteArrayInputStream(
                    xmlOutput.toString().getBytes(
                    "UTF-8")),
                    this);
        } catch (UnsupportedEncodingException ue) {
            logger.error(
                    "Encoding error " + ue.getMessage());
        } catch (IOException ie) {
            logger.error(
                    "IO Error in parsing tagged question " + ie.getMessage());
        } catch (SAXException se) {
            logger.error(
                    "Failed to parse question " + se.getMessage());
        }
    }

    /* Handlers for SAX */
    @Override
    public void startDocument() {
        // Runs at the start of each parse, so these lists describe only the latest question;
        // entities is not reset here.
        adjectives = new ArrayList<String>();
        nouns = new ArrayList<String>();
        verbs = new ArrayList<String>();
        bigrams = new ArrayList<String>();
        trigrams = new ArrayList<String>();
        qwords = new ArrayList<String>();
    }

    @Override
    public void startElement(String uri,
            String localName,
            String qName,
            Attributes atts) throws SAXException {
        // Clearing on every start tag means the buffer holds only text after the last opened
        // element; the root's closing tag sees only trailing text and matches no category.
        elementBuffer.setLength(
                0);
    }

    @Override
    public void characters(char[] text,
            int start,
            int length) {
        // Characters the platform leaves undefined, unless they are spaces, are overwritten with a
        // space in the parser's own array before being appended.
        for (int i = start;
                i < (start + length);
                i++) {
            if (!Character.isDefined(
                    text[i]) && !Character.isSpaceChar(
                    text[i])) {
                text[i] = ' ';
            }
        }
        elementBuffer.append(
                text,
                start,
                length);
    }

    @Override
    public void endElement(String uri,
            String localName,
            String qName) {
        // Text is trimmed and lowercased with Constants.locale; tag names match
        // case-insensitively, and any other tag is ignored.
        String taggedText = elementBuffer.toString().trim().toLowerCase(
                Constants.locale);
        if (qName.equalsIgnoreCase(
                "Qword")) {
            qwords.add(
                    taggedText);
        }
        if (qName.equalsIgnoreCase(
                "Noun")) {
            nouns.add(
                    taggedText);
        }
        if (qName.equalsIgnoreCase(
                "Adjective")) {
            adjectives.add(
                    taggedText);
        }
        if (qName.equalsIgnoreCase(
                "Verb")) {
            verbs.add(
                    taggedText);
        }
    }

    /* Accessor methods */
    public String[] getNouns() {
        // Copies into a new array in tagging order; the list exists only after a question has been
        // parsed.
        String[] rnouns = new String[nouns.size()];
        for (int i = 0;
                i < nouns.size();
                i++) {
            rnouns[i] = nouns.get(
                    i);
        }
        return rnouns;
    }

    public String[] getVerbs() {
        String[] rverbs = new String[verbs.size()];
        for (int i = 0;
                i < verbs.size();
                i++) {
            rverbs[i] = verbs.get(
                    i);
        }
        return rverbs;
    }

    public String[] getAdjectives() {
        String[] radjectives = new String[adjectives.size()];
        for (int i = 0;
                i < adjectives.size();
                i++) {
            radjectives[i] = adjectives.get(
                    i);
        }
        return radjectives;
    }

    /**
     * Reflects the last buildQuery call, including question-type names added there.
     */
    public String[] getEntities() {
        String[] rentities = new String[entities.size()];
        for (int i = 0;
                i < entities.size();
                i++) {
            rentities[i] = entities.get(
                    i);
        }
        return rentities;
    }

    public String[] getBigrams() {
        String[] rbigrams = new String[bigrams.size()];
        for (int i = 0;
                i < bigrams.size();
                i++) {
            rbigrams[i] = bigrams.get(
                    i);
        }
        return rbigrams;
    }

    public String[] getTrigrams() {
        String[] rtrigrams = new String[trigrams.size()];
        for (int i = 0;
                i < trigrams.size();
                i++) {
            rtrigrams[i] = trigrams.get(
                    i);
        }
        return rtrigrams;
    }

    /**
     * Delegates to the SearchQuery helper, which also prints hits for dumpHits.
     */
    public String[] getResults() {
        return sq.getResults();
    }

    public static float getWT_BIGRAM() {
        return WT_BIGRAM;
    }

    /**
     * Static, so the new weight applies to later buildQuery calls of every instance.
     */
    public static void setWT_BIGRAM(float wt_bigram) {
        WT_BIGRAM = wt_bigram;
    }

    public static float getWT_ENTITY() {
        return WT_ENTITY;
    }

    public static void setWT_ENTITY(float wt_entity) {
        WT_ENTITY = wt_entity;
    }

    public static float getWT_QTYPE() {
        return WT_QTYPE;
    }

    public static void setWT_QTYPE(float wt_qtype) {
        WT_QTYPE = wt_qtype;
    }

    public static float getWT_SYNONYMS() {
        return WT_SYNONYMS;
    }

    public static void setWT_SYNONYMS(float wt_synonyms) {
        WT_SYNONYMS = wt_synonyms;
    }

    public static float getWT_TRANSFORM() {
        return WT_TRANSFORM;
    }

    public static void setWT_TRANSFORM(float wt_transform) {
        WT_TRANSFORM = wt_transform;
    }

    public static float getWT_UNIGRAM() {
        return WT_UNIGRAM;
    }

    public static void setWT_UNIGRAM(float wt_unigram) {
        WT_UNIGRAM = wt_unigram;
    }
}
