package org.sf.mustru.docs;

import com.sleepycat.bind.tuple.TupleBinding;
import com.sleepycat.bind.tuple.TupleInput;
import com.sleepycat.bind.tuple.TupleOutput;

/**
*
* The text of an indexed document, as it is stored in the Berkeley DB database
*
*/

public class IndexableDoc {

	//**-----------------------------------------------**//
	//**                  parameters                   **//
	//**-----------------------------------------------**//

  //the text of the document
  private StringBuffer contents = new StringBuffer();

	//**--------------------------------------------------------------**//
	//**                  methods                                     **//
	//**--------------------------------------------------------------**//

  public StringBuffer getContents() {
    return contents;
  }

  /**
   * Returns the binding that writes and reads a document's contents.
   */
  public TupleBinding<IndexableDoc> getBdbBinding() {
    return new TupleBinding<IndexableDoc>() {
      public IndexableDoc entryToObject(TupleInput input) {
        IndexableDoc doc = new IndexableDoc();
        doc.contents.append(input.readString());
        return doc;
      }

      public void objectToEntry(IndexableDoc doc, TupleOutput output) {
        output.writeString(doc.contents.toString());
      }
    };
  }
}
