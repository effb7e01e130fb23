package com.seltetec.vobilesyncapi.queries.queryhints;

/**
 * The actual hint.
 */
public final class Hint {
  /**
   * file path of the dna.
   */
  private String path = "";
  /**
   * Hints are taken as encrypted unless the source configuration says otherwise.
   */
  private boolean encrypted = true;
  /**
   * static index.
   */
  private static int nextIndex = 0;
  /**
   * instance index.
   */
  private int index;
  /**
   * priority.
   */
  private int priority;
  /**
   * content id.
   */
  private String contentId;

  /**
   * gets the file path of the dna.
   * @return the file path
   */
  public final String getPath() {
      return path;
  }

  /**
   * sets the file path of the dna.
   * @param path: the file path
   */
  public final void setPath(final String path) {
      this.path = path;
  }

  /**
   * the constructor.
   * @param id: the content id.
   */
  public Hint(final String id) {
    contentId = id;
    priority = 0;
    // Indexes grow across all hints until resetCounter, so they are unique only within one load.
    index = nextIndex ++;
    path = "";
    encrypted = true;
  }

  public final boolean isEncrypted() {
    return encrypted;
  }

  public final void setEncrypted(final boolean encrypted) {
    this.encrypted = encrypted;
  }

  /**
   * getter of index.
   * @return the index.
   */
  public final int getIndex() {
    return index;
  }

  /**
   * Called at the start of each load so indexes restart from zero.
   */
  public static void resetCounter() {
    nextIndex = 0;
  }

  /**
   * getter of priority.
   * @return the priority.
   */
  public final int getPriority() {
    return priority;
  }

  /**
   * setter of priority.
   * @param priority: the priority.
   */
  public final void setPriority(final int priority) {
    this.priority = priority;
  }

  /**
   * getter of content id.
   * @return the id.
   */
  public final String getContentId(){
    return contentId;
  }
}
