package com.galmera.gameplus.gson.stream;

/**
 * Kinds of token a JsonReader reports; peek() returns END_DOCUMENT once the JSON-encoded value has
 * no more tokens.
 */
public enum JsonToken {
  /** The opening of a JSON array. */
  BEGIN_ARRAY,

  /** The closing of a JSON array. */
  END_ARRAY,

  /** The opening of a JSON object. */
  BEGIN_OBJECT,

  /** The closing of a JSON object. */
  END_OBJECT,

  /**
   * A JSON property name. {@link JsonReader#nextName()} returns property names.
   */
  NAME,

  /**
   * A JSON string.
   */
  STRING,

  /**
   * A JSON number.
   */
  NUMBER,

  /**
   * A JSON {@code true} or {@code false}.
   */
  BOOLEAN,

  /**
   * A JSON {@code null}.
   */
  NULL,

  /**
   * The end of the JSON stream. This sentinel value is returned by {@link
   * JsonReader#peek()} to signal that the JSON-encoded value has no more
   * tokens.
   */
  END_DOCUMENT
}
