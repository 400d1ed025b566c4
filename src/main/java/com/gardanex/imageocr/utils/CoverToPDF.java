/*
 * Loads the first font of the asset collection and wraps the text to the page's inner width. It
 * then writes the lines from the top down, starting a new A4 page whenever the next baseline would
 * drop below the bottom margin. The file is saved only after every page is written. An IOException
 * is only logged, and the caller is not told.
 */
package com.gardanex.imageocr.utils;

import com.gardanex.imageocr.GardanexApplication;

import org.apache.fontbox.ttf.TrueTypeCollection;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType0Font;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes recognised text into an A4 PDF. The text is set in the CJK font shipped in the assets
 * (fonts/cjk.ttc), embedded as a subset, so Chinese and Latin text both read back from the file.
 */
public class CoverToPDF {
    private static final String FONT_ASSET = "fonts/cjk.ttc";
    /**
     * All of these are in PDF points: 12pt text, an 18pt step between baselines and a 50pt margin
     * on each side.
     */
    private static final float FONT_SIZE = 12f;
    private static final float LEADING = 18f;
    private static final float MARGIN = 50f;

    public static void writePdfContent(String path, String content) {
        try (PDDocument document = new PDDocument();
             TrueTypeCollection fonts = new TrueTypeCollection(
                     GardanexApplication.getContext().getAssets().open(FONT_ASSET))) {
            // The collection gives its fonts through a callback. They are gathered here, and only
            // the first is used.
            final List<TrueTypeFont> found = new ArrayList<TrueTypeFont>();
            fonts.processAllFonts(new TrueTypeCollection.TrueTypeFontProcessor() {
                @Override
                public void process(TrueTypeFont ttf) {
                    found.add(ttf);
                }
            });
            // With embedSubsets set to true, only the glyphs the text uses go into the file.
            PDType0Font font = PDType0Font.load(document, found.get(0), true);
            // A4 is about 595pt wide, so lines may be about 495pt wide.
            float width = PDRectangle.A4.getWidth() - 2 * MARGIN;
            PDPageContentStream stream = null;
            float y = 0;
            for (String line : wrap(content, font, width)) {
                // A null stream starts the first page. Otherwise a page starts about 792pt up, and
                // after 42 lines y is about 36, below the margin, so each page holds 42 lines.
                if (stream == null || y < MARGIN) {
                    // The previous page's text block and stream are closed before the next page
                    // gets its own.
                    if (stream != null) {
                        stream.endText();
                        stream.close();
                    }
                    PDPage page = new PDPage(PDRectangle.A4);
                    document.addPage(page);
                    stream = new PDPageContentStream(document, page);
                    stream.beginText();
                    stream.setFont(font, FONT_SIZE);
                    stream.setLeading(LEADING);
                    y = PDRectangle.A4.getHeight() - MARGIN;
                    // This sets the first baseline at the top margin. Each newLine afterwards
                    // moves down by the leading.
                    stream.newLineAtOffset(MARGIN, y);
                }
                stream.showText(line);
                stream.newLine();
                y -= LEADING;
            }
            // wrap returns at least one line even for empty text, so one page is always made and
            // this stream is open here.
            if (stream != null) {
                stream.endText();
                stream.close();
            }
            document.save(new File(path));
        } catch (IOException e) {
            LogUtil.i("----writePdfContent failed: " + e);
        }
    }

    /** Splits the text into lines no wider than width, breaking long lines between characters. */
    private static List<String> wrap(String content, PDType0Font font, float width) throws IOException {
        List<String> lines = new ArrayList<String>();
        // Carriage returns are removed so that CRLF breaks once, and tabs become four spaces. The
        // -1 limit keeps trailing empty pieces, so "a\n\nb\n" gives "a", "", "b" and "".
        for (String paragraph : content.replace("\r", "").replace("\t", "    ").split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < paragraph.length(); ) {
                // The step is by code point, so a surrogate pair is never split across two lines.
                int end = i + Character.charCount(paragraph.codePointAt(i));
                String next = line + paragraph.substring(i, end);
                // getStringWidth is in thousandths of the font size: 1000 units at 12pt is 12pt.
                // Because the line must be non-empty to break, a single character wider than the
                // line is still placed, and the loop cannot spin for ever.
                if (line.length() > 0 && font.getStringWidth(next) / 1000 * FONT_SIZE > width) {
                    // i is not advanced, so the same character is tried again at the start of the
                    // new line.
                    lines.add(line.toString());
                    line.setLength(0);
                } else {
                    line.append(paragraph, i, end);
                    i = end;
                }
            }
            lines.add(line.toString());
        }
        return lines;
    }
}
