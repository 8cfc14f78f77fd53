/*
 * Writes a MemoData to an XML file using the same element layout that MemoDataParser reads. That
 * layout is a root holding dataformat, application and device header elements, plus a memo element
 * with one content element per entry. The static write method builds the text through the
 * inherited XmlWriter helpers between init and getXml, then writes it to the file and closes it.
 */
package com.belnonex.pfu.raku2library.rack2s.accessor.xml;

import com.belnonex.pfu.raku2library.rack2s.bean.xml.MemoData;
import com.belnonex.pfu.raku2library.rack2s.bean.xml.MemoDataContent;
import com.belnonex.pfu.raku2library.rack2s.common.Raku2Exception;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Raku2クリッププレイヤー ライブラリ
 * メモデータXML出力クラス
 *
 */
public final class MemoDataWriter extends XmlWriter {
    /** インスタンス */
    private static MemoDataWriter instance = null;

    /**
     * デフォルトコンストラクタ
     */
    private MemoDataWriter() {
    }

    /**
     * インスタンスを取得する
     *
     * @return インスタンス
     */
    public static MemoDataWriter getInstance() {
        // Creates the shared instance on the first call only. write itself is static and does not
        // need it.
        if (instance == null) {
            instance = new MemoDataWriter();
        }
        return instance;
    }

    /**
     * メモデータをXML形式で書き込む
     *
     * @param file 書き込み先ファイル
     * @param memoData メモデータ
     * @throws Raku2Exception 書き込みに失敗した場合
     */
    public static void write(File file, MemoData memoData) throws Raku2Exception {

        init();

        //<root>
        startTag("root");
        startTagClose();
        {
            //<dataformat>
            startTag("dataformat");
            // Header values are already strings in this bean, so they are passed straight to
            // attribute without conversion.
            attribute("version", memoData.getDataformatVersion());
            attribute("patch", memoData.getDataformatPatch());
            endTagWith();
            //</dataformat>

            //<application>
            startTag("application");
            attribute("id", memoData.getApplicationId());
            attribute("version", memoData.getApplicationVersion());
            endTagWith();
            //</application>

            //<device>
            startTag("device");
            attribute("id", memoData.getDeviceId());
            endTagWith();
            //</device>

            //<memo>
            startTag("memo");
            attribute("id", memoData.getMemoId());
            attribute("type", memoData.getMemoType());
            startTagClose();
            {
                //<content>
                for(int i=0; i<memoData.getContents().size(); i++) {
                    // Contents are written in list order, and getContents() must not be null. With
                    // an empty list, the memo element is still written but has no children.
                    MemoDataContent content = memoData.getContents().get(i);
                    startTag("content");
                    attribute("type", content.getType());
                    startTagClose();
                    // The stored value becomes the element text, which is what the parser's
                    // end-text listener reads back.
                    text(content.getValue());
                    endTag("content");
                }
                //</content>
            }
            endTag("memo");
            //</memo>
        }
        endTag("root");
        //</root>

        BufferedWriter bw = null;
        try {
            // The file is overwritten using the platform default charset. IO failures while
            // writing or closing are printed and rethrown as Raku2Exception with XML_WRITE_ERROR.
            bw = new BufferedWriter(new FileWriter(file));
            bw.write(getXml());
        } catch (IOException e) {
            e.printStackTrace();
            throw new Raku2Exception(e, Raku2Exception.Raku2Error.XML_WRITE_ERROR);
        } finally {
            if(bw != null){
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new Raku2Exception(e, Raku2Exception.Raku2Error.XML_WRITE_ERROR);
                }
            }
        }
    }
}
