package org.sf.mustru.utils;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedList;

import org.apache.log4j.Logger;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.LowerCaseFilter;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.standard.StandardFilter;
import org.apache.lucene.analysis.standard.StandardTokenizer;

import com.aliasi.chunk.Chunk;

/**
*
* Tokenizes text into lowercase words and the bigrams that BgramFilter forms around stop words.
* With entity extraction on, each entity adds a token of type "<ENTITY>" whose text is its type.
*
*/

public class StandardBgramAnalyzer extends Analyzer {

	//**-----------------------------------------------**//
	//**                  parameters                   **//
	//**-----------------------------------------------**//

  //create the log
  private static Logger logger = Logger.getLogger(StandardBgramAnalyzer.class.getName());

  //the entity finder
  private static final LingpipeTools entityExtractor = new LingpipeTools();

  //add entity tokens to the stream
  private boolean extractEntities = false;

	//**--------------------------------------------------------------**//
	//**                  methods                                     **//
	//**--------------------------------------------------------------**//

  public void setExtractEntities(boolean extractEntities) {
    this.extractEntities = extractEntities;
  }

  public TokenStream tokenStream(String fieldName, Reader reader) {
    //the plain bigram stream
    if (!extractEntities) return bgramStream(reader);

    //read the text to find its entities
    StringBuffer text = new StringBuffer();
    char[] buffer = new char[4096];
    try {
      for (int n = reader.read(buffer); n >= 0; n = reader.read(buffer)) text.append(buffer, 0, n);
    } catch (IOException ie) {
      logger.error("IO Error: Could not read the text " + ie.getMessage());
    }
    return new EntityFilter(bgramStream(new StringReader(text.toString())),
                            entityExtractor.getEntities(text.toString()));
  }

  //words, lowercased, with bigrams around stop words
  private static TokenStream bgramStream(Reader reader) {
    return new BgramFilter(new LowerCaseFilter(new StandardFilter(new StandardTokenizer(reader))));
  }

  /**
   * Adds a token for each entity right after the word token at which the entity starts.
   */
  private static final class EntityFilter extends TokenFilter {

    //the entities of the text and the entity tokens waiting to be returned
    private final ArrayList<Chunk> entities;
    private final LinkedList<Token> waiting = new LinkedList<Token>();

    EntityFilter(TokenStream in, ArrayList<Chunk> entities) {
      super(in);
      this.entities = entities;
    }

    public Token next() throws IOException {
      //return the entity tokens of the last word first
      if (!waiting.isEmpty()) return waiting.removeFirst();

      //a bigram never starts an entity
      Token token = input.next();
      if (token == null || token.type().equals("<BIGRAM>")) return token;

      //queue a token for each entity that starts at this word
      for (Chunk chunk : entities) {
        if (chunk.start() == token.startOffset()) {
          Token etoken = new Token(chunk.type(), chunk.start(), chunk.end(), "<ENTITY>");
          etoken.setPositionIncrement(0);
          waiting.add(etoken);
        }
      }
      return token;
    }
  }
}
