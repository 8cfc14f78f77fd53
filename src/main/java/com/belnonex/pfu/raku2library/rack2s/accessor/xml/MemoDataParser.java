/*
 * Reads memo XML from the stream supplied by AbstractParser into a MemoData bean using android.sax
 * listeners. parse registers one listener per element path (root/dataformat, root/application,
 * root/device, root/memo and root/memo/content) and then runs the parser. The listeners fill a
 * fresh MemoData as elements arrive. The content start listener creates the entry, and the
 * matching end-text listener later decides whether to append it.
 */
package com.belnonex.pfu.raku2library.rack2s.accessor.xml;

import android.content.Context;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.text.TextUtils;
import android.util.Xml;

import com.belnonex.pfu.raku2library.rack2s.bean.xml.MemoData;
import com.belnonex.pfu.raku2library.rack2s.bean.xml.MemoDataContent;
import com.belnonex.pfu.raku2library.rack2s.util.CommonUtil;

import org.xml.sax.Attributes;

/**
 * Raku2クリッププレイヤー ライブラリ
 * メモデータXML解析クラス
 *
 */
public class MemoDataParser extends AbstractParser {
    /**
     * Both fields are shared with the anonymous listener classes below. memoDataContent holds the
     * content element currently being read.
     */
    private MemoData memoData;
    private MemoDataContent memoDataContent;

    /**
     * コンストラクタ
     *
     * @param feedUrl フィード URL
     */
    public MemoDataParser(final String feedUrl) {
        super(feedUrl);
    }

    public MemoData parse(final Context context) {
        // XMLを分析し、オブジェクトに値を設定する
        RootElement eRoot = new RootElement("root");
        // A new bean is created on each parse call, so values from an earlier call are not carried
        // over.
        this.memoData = new MemoData();

        //<dataformat>
        Element eDataformat = eRoot.getChild("dataformat");
        eDataformat.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                // A missing attribute comes back as null from getValue and is stored as null.
                memoData.setDataformatVersion(attributes.getValue("version"));
                memoData.setDataformatPatch(attributes.getValue("patch"));
            }
        });
        //</dataformat>

        //<application>
        Element eApplication = eRoot.getChild("application");
        eApplication.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                memoData.setApplicationId(attributes.getValue("id"));
                memoData.setApplicationVersion(attributes.getValue("version"));
            }
        });
        //</application>

        //<device>
        Element eDevice = eRoot.getChild("device");
        eDevice.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                memoData.setDeviceId(attributes.getValue("id"));
            }
        });
        //</device>

        //<memo>
        Element eMemo = eRoot.getChild("memo");
        eMemo.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                memoData.setMemoId(attributes.getValue("id"));
                memoData.setMemoType(attributes.getValue("type"));
            }
        });

        //<content>
        Element eContent = eMemo.getChild("content");
        eContent.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                // A new object is created for each content element, so every appended entry is a
                // separate instance.
                memoDataContent = new MemoDataContent();
                memoDataContent.setType(attributes.getValue("type"));
            }
        });
        eContent.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // The converted text only decides whether the entry is kept. If chgExtCloseFile
                // returns null or an empty string, the content is dropped. Otherwise the
                // unconverted body is stored and the entry is appended.
                String body_chg = CommonUtil.chgExtCloseFile(context,body);
                if(!TextUtils.isEmpty(body_chg)){
                    memoDataContent.setValue(body);
                    memoData.addContent(memoDataContent);
                }
            }
        });
        //</content>

        //</memo>
        //</root>

        try {
            // The listeners run inside this call, so any parse or stream failure, including one
            // thrown by a listener, is rethrown as an unchecked RuntimeException.
            Xml.parse(getInputStream(), Xml.Encoding.UTF_8, eRoot.getContentHandler());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return this.memoData;
    }
}
