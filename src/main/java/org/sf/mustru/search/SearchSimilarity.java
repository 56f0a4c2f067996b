package org.sf.mustru.search;

import org.apache.lucene.search.DefaultSimilarity;

/**
*
* Scores as DefaultSimilarity, but every field counts the same whatever its length
*
*/

public class SearchSimilarity extends DefaultSimilarity {

  public float lengthNorm(String fieldName, int numTokens) {
    return 1.0f;
  }
}
