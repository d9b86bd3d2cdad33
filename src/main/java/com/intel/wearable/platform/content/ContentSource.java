/*
 * Abstract named and typed source whose subclasses supply the bytes through openStream; being
 * AutoCloseable, it fits in try-with-resources.
 */
package com.intel.wearable.platform.content;

import java.io.InputStream;

public abstract class ContentSource implements AutoCloseable {

  private String name;
  private ContentType type;
  /**
   * Stays 0 unless a subclass assigns it; getLength returns it as is.
   */
  protected int length;

  protected ContentSource(String name, ContentType type) {
    this.name = name;
    this.type = type;
  }

  public String getName() {
    return this.name;
  }

  public ContentType getType() {
    return this.type;
  }

  public int getLength() {
    return this.length;
  }

  public abstract InputStream openStream();

  public enum ContentType {
    TEXT,
    JSON,
    IMAGE,
    UNKNOWN
  }
}
