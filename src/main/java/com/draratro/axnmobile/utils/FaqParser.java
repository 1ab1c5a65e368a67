/*
 * Turns FAQ XML text into one flat list of section headers and question items, kept in document
 * order. The root must be a "page" element. Each "section" adds its "title" elements as headers
 * and its "item" elements as title and description pairs. Unknown elements are skipped whole, and
 * a parse or read error is printed and yields an empty list, so no partial result is returned.
 */
package com.draratro.axnmobile.utils;

import com.draratro.axnmobile.model.AppJsonModels.FaqPage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FaqParser {
  public static List<FaqPage.Data> parse(String faqText) {

    try {
      XmlPullParser parser = XmlParser.createParser(faqText);
      return readFaq(parser);

    } catch (IOException | XmlPullParserException e) {
      e.printStackTrace();
    }

    return new ArrayList<>();
  }

  private static List<FaqPage.Data> readFaq(XmlPullParser parser) throws IOException, XmlPullParserException {
    List<FaqPage.Data> dataList = new ArrayList<>();

    // require checks the current event without advancing, so createParser must leave the parser on
    // the root start tag.
    parser.require(XmlPullParser.START_TAG, "", "page");

    // The loop stops at this element's own end tag, because each nested child is consumed
    // completely by readSection or skip before the next call.
    while (parser.next() != XmlPullParser.END_TAG) {
      if (parser.getEventType() != XmlPullParser.START_TAG) {
        continue;
      }

      String name = parser.getName();

      if (name.equals("section")) {
        dataList.addAll(readSection(parser));
      } else {
        XmlParser.skip(parser);
      }
    }

    return dataList;
  }


  private static List<FaqPage.Data> readSection(XmlPullParser parser) throws IOException, XmlPullParserException {
    List<FaqPage.Data> items = new ArrayList<>();

    parser.require(XmlPullParser.START_TAG, "", "section");

    while (parser.next() != XmlPullParser.END_TAG) {
      if (parser.getEventType() != XmlPullParser.START_TAG) {
        continue;
      }

      String name = parser.getName();

      if (name.equals("title")) {
        // Every title in a section becomes its own header, so two titles give two headers.
        items.add(new FaqPage.SectionHeader(XmlParser.readText(parser, "title")));
      } else if (name.equals("item")) {
        items.add(readFaqItem(parser));
      } else {
        XmlParser.skip(parser);
      }
    }

    return items;
  }

  /**
   * A missing title or desc stays as an empty string; if a tag repeats, the last one wins.
   */
  private static FaqPage.Item readFaqItem(XmlPullParser parser) throws IOException, XmlPullParserException {
    String title = "";
    String desc = "";

    parser.require(XmlPullParser.START_TAG, "", "item");

    while (parser.next() != XmlPullParser.END_TAG) {
      if (parser.getEventType() != XmlPullParser.START_TAG) {
        continue;
      }

      String name = parser.getName();

      if (name.equals("title")) {
        title = XmlParser.readText(parser, "title");
      } else if (name.equals("desc")) {
        desc = XmlParser.readText(parser, "desc");
      } else {
        XmlParser.skip(parser);
      }
    }

    return new FaqPage.Item(title, desc);
  }

}
