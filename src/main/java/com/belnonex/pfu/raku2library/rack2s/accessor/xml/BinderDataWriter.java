/*
 * Writes a BinderEditData to an XML file. The static write method builds the document tag by tag
 * through the inherited XmlWriter helpers, then writes the collected text in one call. The tree is
 * a root holding dataformat, application and device header elements and a binder element. The
 * binder holds a bdrinfo element and one page per page entry, each with a size, an optional rect,
 * an optional comment and an anns list. The helpers keep their output between calls, so init must
 * run first and getXml only after the final endTag.
 */
package com.belnonex.pfu.raku2library.rack2s.accessor.xml;

import com.belnonex.pfu.raku2library.rack2s.bean.xml.BinderDataPage;
import com.belnonex.pfu.raku2library.rack2s.bean.xml.BinderDataPageAnn;
import com.belnonex.pfu.raku2library.rack2s.bean.xml.BinderEditData;
import com.belnonex.pfu.raku2library.rack2s.common.Raku2Exception;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Raku2クリッププレイヤー ライブラリ
 * バインダー編集データXML出力クラス
 *
 */
public final class BinderDataWriter extends XmlWriter {
    /** インスタンス */
    private static BinderDataWriter instance = null;

    /**
     * デフォルトコンストラクタ
     */
    private BinderDataWriter() {
    }

    /**
     * インスタンスを取得する
     *
     * @return インスタンス
     */
    public static BinderDataWriter getInstance() {
        // The instance is built on the first call only, and later calls return that same object.
        // write is static, so callers can reach it without the instance.
        if (instance == null) {
            instance = new BinderDataWriter();
        }
        return instance;
    }

    /**
     * バインダー編集データをXML形式で書き込む
     *
     * @param file 書き込み先ファイル
     * @param bdrData バインダー編集データ
     * @throws Raku2Exception 書き込みに失敗した場合
     */
    public static void write(File file, BinderEditData bdrData) throws Raku2Exception {

        // Starts a new document in the inherited writer state. Every later startTag, attribute and
        // endTag call adds to the text that getXml returns at the end.
        init();

        //<root>
        startTag("root");
        // startTagClose ends an opening tag so that children can follow, and each such call is
        // matched by an endTag of the same name. endTagWith finishes elements that carry only
        // attributes.
        startTagClose();
        {
            //<dataformat>
            startTag("dataformat");
            // The format version and patch are numeric in the bean and are turned into text with
            // String.valueOf. The application and device values are passed through unchanged.
            attribute("version", String.valueOf(bdrData.getDataformatVersion()));
            attribute("patch", String.valueOf(bdrData.getDataformatPatch()));
            endTagWith();
            //</dataformat>

            //<application>
            startTag("application");
            attribute("id", bdrData.getApplicationId());
            attribute("version", bdrData.getApplicationVersion());
            endTagWith();
            //</application>

            //<device>
            startTag("device");
            attribute("id", bdrData.getDeviceId());
            endTagWith();
            //</device>

            //<binder>
            startTag("binder");
            startTagClose();
            {
                //<bdrinfo>
                startTag("bdrinfo");
                attribute("key", bdrData.getBinderInfoKey());
                attribute("id", bdrData.getBinderInfoId());
                attribute("storagename", bdrData.getBinderInfoStorageName());
                attribute("libraryname", bdrData.getBinderInfoLibraryName());
                attribute("cabinetname", bdrData.getBinderInfoCabinetName());
                attribute("bindername", bdrData.getBinderInfoBinderName());
                endTagWith();
                //</bdrinfo>

                //<pages>
                startTag("pages");
                startTagClose();
                {
                    // getPages() is read on every pass and must not be null. An empty list still
                    // yields an empty pages element, and num comes from the page, not from i.
                    for(int i=0; i<bdrData.getPages().size(); i++) {
                        BinderDataPage page = bdrData.getPages().get(i);

                        //<page>
                        startTag("page");
                        attribute("num", String.valueOf(page.getNum()));
                        startTagClose();
                        {
                            //<size>
                            startTag("size");
                            attribute("width", String.valueOf(page.getSizeWidth()));
                            attribute("height", String.valueOf(page.getSizeHeight()));
                            endTagWith();
                            //</size>

                            if (page.getRectX() > 0 || page.getRectY() > 0 || page.getRectWidth() > 0 || page.getRectHeight() > 0) {
                                //<rect>
                                startTag("rect");
                                // This rect is written only when x, y, width or height is above
                                // zero. For example, all four at 0 leaves it out, while x=0, y=0,
                                // width=100, height=0 writes all four values.
                                attribute("x", String.valueOf(page.getRectX()));
                                attribute("y", String.valueOf(page.getRectY()));
                                attribute("width", String.valueOf(page.getRectWidth()));
                                attribute("height", String.valueOf(page.getRectHeight()));
                                endTagWith();
                                //</rect>
                            }

                            // A null comment omits the element entirely, while an empty string
                            // still writes an empty comment element.
                            if (page.getComment() != null) {
                                //<comment>
                                startTag("comment");
                                startTagClose();
                                text(page.getComment());
                                endTag("comment");
                                //</comment>
                            }

                            //<anns>
                            startTag("anns");
                            startTagClose();
                            // The anns wrapper is written for every page even when the list is
                            // empty, and getAnns() must not be null. Each ann always gets a rect,
                            // a zorder and a bkcolor child, unlike the page rect, which is
                            // conditional.
                            for(int j=0; j<page.getAnns().size(); j++) {
                                BinderDataPageAnn ann = page.getAnns().get(j);
                                //<ann>
                                startTag("ann");
                                attribute("id", String.valueOf(ann.getId()));
                                attribute("num", String.valueOf(ann.getNum()));
                                attribute("type", String.valueOf(ann.getType()));
                                startTagClose();
                                {
                                    //<rect>
                                    startTag("rect");
                                    attribute("x", String.valueOf(ann.getRectX()));
                                    attribute("y", String.valueOf(ann.getRectY()));
                                    attribute("width", String.valueOf(ann.getRectWidth()));
                                    attribute("height", String.valueOf(ann.getRectHeight()));
                                    endTagWith();
                                    //</rect>

                                    //<zorder>
                                    startTag("zorder");
                                    startTagClose();
                                    text(String.valueOf(ann.getZOrder()));
                                    endTag("zorder");
                                    //</zorder>

                                    //<bkcolor>
                                    startTag("bkcolor");
                                    startTagClose();
                                    text(ann.getBkColor());
                                    endTag("bkcolor");
                                    //</bkcolor>
                                }
                                endTag("ann");
                                //</ann>
                            }
                            endTag("anns");
                            //</anns>
                        }
                        endTag("page");
                        //</page>
                    }
                }
                endTag("pages");
                //</pages>
            }
            endTag("binder");
            //</binder>
        }
        endTag("root");
        //</root>

        BufferedWriter bw = null;
        try {
            // FileWriter replaces any existing content and uses the platform default charset,
            // because no encoding is given.
            bw = new BufferedWriter(new FileWriter(file));
            bw.write(getXml());
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException from opening or writing is printed and rethrown as Raku2Exception
            // with XML_WRITE_ERROR, so callers see only the library's exception type.
            throw new Raku2Exception(e, Raku2Exception.Raku2Error.XML_WRITE_ERROR);
        } finally {
            if(bw != null){
                try {
                    // Closing in finally flushes the buffered text on both paths. bw stays null if
                    // the FileWriter could not be created, and a failing close is reported like a
                    // failing write.
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new Raku2Exception(e, Raku2Exception.Raku2Error.XML_WRITE_ERROR);
                }
            }
        }
    }
}
