package com.belnonex.pfu.raku2library.rack2s.accessor.xml;

/**
 * Raku2クリッププレイヤー ライブラリ
 * XML出力の基底クラス<br>
 * The subclasses build a document with these static helpers from their static write methods. The
 * document being built is kept per thread, so a memo save and a binder send on different threads
 * do not mix.
 */
public abstract class XmlWriter {
    /** The document being built on this thread. */
    private static final ThreadLocal<StringBuilder> buffer = new ThreadLocal<StringBuilder>() {
        @Override
        protected StringBuilder initialValue() {
            return new StringBuilder();
        }
    };

    /**
     * Starts a new document with the XML declaration. The readers parse it as UTF-8.
     */
    protected static void init() {
        StringBuilder sb = buffer.get();
        sb.setLength(0);
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    }

    /**
     * Writes "&lt;name" and leaves the tag open for attributes.
     *
     * @param name タグ名
     */
    protected static void startTag(String name) {
        buffer.get().append('<').append(name);
    }

    /**
     * Writes name="value" into the open tag. A null value writes no attribute, so it reads back
     * as absent.
     *
     * @param name 属性名
     * @param value 属性値
     */
    protected static void attribute(String name, String value) {
        if (value == null) {
            return;
        }
        StringBuilder sb = buffer.get();
        sb.append(' ').append(name).append("=\"");
        escape(sb, value);
        sb.append('"');
    }

    /**
     * Closes the open start tag; children or text follow.
     */
    protected static void startTagClose() {
        buffer.get().append('>');
    }

    /**
     * Closes the open start tag as an empty element.
     */
    protected static void endTagWith() {
        buffer.get().append("/>");
    }

    /**
     * Writes escaped character data. Null writes nothing.
     *
     * @param value 文字列
     */
    protected static void text(String value) {
        if (value != null) {
            escape(buffer.get(), value);
        }
    }

    /**
     * Writes "&lt;/name&gt;".
     *
     * @param name タグ名
     */
    protected static void endTag(String name) {
        buffer.get().append("</").append(name).append('>');
    }

    /**
     * @return the document built since init()
     */
    protected static String getXml() {
        return buffer.get().toString();
    }

    private static void escape(StringBuilder sb, String value) {
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&apos;"); break;
            case '\r': sb.append("&#13;"); break;
            default: sb.append(c); break;
            }
        }
    }
}
