package com.belnonex.pfu.raku2library.rack2s.accessor.xml;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Raku2クリッププレイヤー ライブラリ
 * XML解析の基底クラス<br>
 * Holds the URL of the document that a subclass parses. Each subclass has its own parse method.
 */
public abstract class AbstractParser {
    /** The "file://" prefix that every caller puts before an absolute path. */
    private static final String FILE_SCHEME = "file://";

    /** フィード URL */
    private final String feedUrl;

    /**
     * コンストラクタ
     *
     * @param feedUrl フィード URL
     */
    protected AbstractParser(final String feedUrl) {
        this.feedUrl = feedUrl;
    }

    /**
     * Opens the document. A "file://" URL is opened as the plain path after the prefix, so names
     * with "#" or "%" stay readable; any other URL is opened through java.net.URL. The parser that
     * reads the stream closes it at the end of the document.
     *
     * @return 入力ストリーム
     * @throws IOException 開けない場合
     */
    protected InputStream getInputStream() throws IOException {
        if (feedUrl.startsWith(FILE_SCHEME)) {
            return new FileInputStream(feedUrl.substring(FILE_SCHEME.length()));
        }
        return new URL(feedUrl).openStream();
    }
}
