package org.sf.mustru.utils;

import java.io.IOException;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.lucene.analysis.StopFilter;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;

/**
 * Merges each stop word (or token with no letter or digit) with its neighbour into a '_'-joined
 * token of type "<BIGRAM>". For example, "king of france" yields "king", "king_of", "of_france",
 * "france". The stop word is never emitted alone.
 */
final class BgramFilter extends TokenFilter {

  //the set of stop words
  private Set stopWords;

  //keep track of last and current tokens
  private Token ptoken = null;
  private Token ctoken = null;
  /**
   * stoken holds a word that follows a stop word. It is returned on the next call, after its
   * bigram.
   */
  private Token stoken = null;
  private boolean pstop = false;
  private boolean cstop = false;

  //the pattern to match words
  private static Pattern wordPattern = Pattern.compile("^.*?[a-zA-Z0-9].*?$");

  public BgramFilter(TokenStream in) {
    super(in);
    // Each filter instance builds its own stop set from Constants.
    stopWords = StopFilter.makeStopSet(Constants.getSTOP_WORDS());
  }



  public final Token next() throws IOException {

    if (stoken != null) {//stoken was created previously
      Token tempToken = stoken;
      stoken = null;
      return tempToken;
    }//end if stoken was created

    //get the next token
    ctoken = input.next();

    //return null if input returns null
    if (ctoken == null) return null;

    //get the text of the token
    String ctokenText = ctoken.termText();
    //check for stop word or word that does not match the pattern
    cstop = (stopWords.contains(ctokenText) ||
             (!wordPattern.matcher(ctokenText).matches()));

    // A leading stop word is not returned alone. The next token is read so the stop word can open
    // a bigram. For that next token, only stop-set membership is checked, not the word pattern.
    if (ptoken == null) {//this is the first token of the stream
      if (!cstop) {
        ptoken = ctoken;
        pstop = cstop;
        return ctoken;
      } else {//current token is a stop word
        ptoken = ctoken;
        pstop = cstop;
        ctoken = input.next();
        cstop = (ctoken != null) ? stopWords.contains(ctoken.termText()) :
                false;
      }
    }

    // The bigram takes the stop word's place. It shares the previous word's position unless that
    // word is also a stop word.
    if (cstop) {//This is a stop word and must form a bigram with previous word
      Token tempToken = createBigram(ptoken, ctoken);
      //do not advance the position for the bigram
      if (!stopWords.contains(ptoken.termText())) {
        tempToken.setPositionIncrement(0);
      }
      //the current token becomes the previous token
      ptoken = ctoken;
      pstop = cstop;
      return tempToken;
    } else if (pstop && ctoken != null) {//non-stop word
      stoken = ctoken;
      stoken.setPositionIncrement(0);
      Token tempToken = createBigram(ptoken, ctoken);
      //create a bigram with ctoken and ptoken
      ptoken = ctoken;
      pstop = cstop;
      return tempToken;
    } else {//just return the current token
      ptoken = ctoken;
      pstop = cstop;
      return ctoken;
    }

  }

  /**
   * Offsets span from the start of the first token to the end of the second.
   */
  protected Token createBigram(Token aToken, Token bToken) {
    //create the bigram
    String bigram = aToken.termText() + "_" + bToken.termText();
    //return a new token
    return new Token (bigram, aToken.startOffset(),
                      bToken.endOffset(), "<BIGRAM>");
  }

}
