package org.sf.mustru.search;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Fieldable;
import org.apache.lucene.search.Hits;

/**
*
* Lists the hits of a search as results
*
*/

public class SearchQuery {

	//**-----------------------------------------------**//
	//**                  parameters                   **//
	//**-----------------------------------------------**//

  //create the log
  private static Logger logger = Logger.getLogger(SearchQuery.class.getName());

  //the results of the last hits dumped
  private ArrayList<String> results = new ArrayList<String>();

	//**--------------------------------------------------------------**//
	//**                  methods                                     **//
	//**--------------------------------------------------------------**//

  /**
   * Makes one result per hit with its rank, score and key; with explain, the hit's stored fields
   * as well.
   */
  public void dumpHits(Hits hits, boolean explain) {
    results = new ArrayList<String>();
    if (hits == null) return;
    try {
      for (int i = 0; i < hits.length(); i++) {
        //the rank, score and key of the hit
        Document doc = hits.doc(i);
        StringBuffer result = new StringBuffer("Rank: " + i + " Score: " + hits.score(i) +
                                               " Key: " + doc.get("key"));
        //the stored fields
        if (explain) {
          for (Fieldable field : (List<Fieldable>) doc.getFields()) {
            result.append(" " + field.name() + ": " + field.stringValue());
          }
        }
        logger.info(result);
        results.add(result.toString());
      }
    } catch (IOException ie) {
      logger.error("IO Error in dumping hits " + ie.getMessage());
    }
  }

  public String[] getResults() {
    return results.toArray(new String[results.size()]);
  }
}
