/*
 * Wraps an XmlPullParser over an XML string. createParser positions it on the first tag, and
 * readText consumes one text-only element, leaving the parser on its end tag. skip consumes a
 * whole element subtree so callers can pass over elements they don't handle.
 */
package com.draratro.axnmobile.utils;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 *
 * XML パーサ ユーティリティクラス。
 */
public class XmlParser {

  /**
   * XmlPullParser を生成する。
   *
   * @param s - XML 文字列。
   * @return 最初のタグに位置付けた XmlPullParser
   */
  public static XmlPullParser createParser(
          final String s
  ) throws XmlPullParserException, IOException {
    final XmlPullParser targetParser = Xml.newPullParser();

    targetParser.setInput(new StringReader(s));
    // nextTag skips leading whitespace and throws XmlPullParserException if the first significant
    // event is not a tag.
    targetParser.nextTag();
    return targetParser;
  }

  /**
   * 指定されたタグ内のテキストを読み込む。
   *
   * @param parser - パーサ
   * @param tagName - タグ名
   * @return タグ内のテキスト。
   */
  public static String readText(
          final XmlPullParser parser,
          final String tagName
  ) throws IOException, XmlPullParserException {
    parser.require(XmlPullParser.START_TAG, "", tagName);
    String fwd = readText(parser);
    parser.require(XmlPullParser.END_TAG, "", tagName);
    return fwd;
  }

  /**
   * パーサの位置にあるテキストを読み込む。
   *
   * @param parser - パーサ
   * @return テキスト。テキストがない場合は空文字列。
   */
  private static String readText(
          final XmlPullParser parser
  ) throws IOException, XmlPullParserException {
    String result = "";
    if (parser.next() == XmlPullParser.TEXT) {
      result = parser.getText();
      // Moves off the text onto the closing tag that the public readText then requires; with an
      // empty element, next() already landed on that end tag.
      parser.nextTag();
    }
    return result;
  }

  /**
   * 現在の開始タグをスキップする。
   *
   * @param parser - パーサ
   */
  public static void skip(
          final XmlPullParser parser
  ) throws XmlPullParserException, IOException {
    // Must start on a start tag, or the depth count below would not match the element.
    if (parser.getEventType() != XmlPullParser.START_TAG) {
      throw new IllegalStateException();
    }

    // Counts nesting until the matching end tag; for <a><b/></a> depth goes 1, 2, 1, 0 and the
    // parser stops on </a>, ignoring text events.
    int depth = 1;
    while (depth != 0) {
      switch (parser.next()) {
        case XmlPullParser.END_TAG:
          depth--;
          break;
        case XmlPullParser.START_TAG:
          depth++;
          break;
      }
    }
  }

}
