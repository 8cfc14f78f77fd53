/*
 * Reads a response XML into a ResponseData bean with android.sax listeners. parse registers
 * listeners for the dataformat and device headers, for each memo under memos and for each binder
 * under binders, then runs the parser over the stream from AbstractParser. Each memo or binder
 * element yields one result object holding its id, result and action. These objects are appended
 * to the response in document order.
 */
package com.belnonex.pfu.raku2library.rack2s.accessor.xml;

import android.sax.Element;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.belnonex.pfu.raku2library.rack2s.bean.xml.ResponseData;
import com.belnonex.pfu.raku2library.rack2s.bean.xml.ResponseDataBinder;
import com.belnonex.pfu.raku2library.rack2s.bean.xml.ResponseDataMemo;

import org.xml.sax.Attributes;

/**
 * Raku2クリッププレイヤー ライブラリ
 * ResponseXML解析クラス<br>
 *
 */
public class ResponseDataParser extends AbstractParser {
    private ResponseData response;
    /**
     * These fields hold the entry most recently created by the listeners, while the response lists
     * keep every entry.
     */
    private ResponseDataMemo memo;
    private ResponseDataBinder binder;

    /**
     * コンストラクタ
     *
     * @param url フィード URL
     */
    public ResponseDataParser(final String url) {
        super(url);
    }

    public ResponseData parse() {
        // XMLを分析し、オブジェクトに値を設定する
        RootElement eRoot = new RootElement("root");
        this.response = new ResponseData();

        //<dataformat>
        Element eDataformat = eRoot.getChild("dataformat");
        eDataformat.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                // Both attributes must be present and be decimal integers. A missing attribute
                // gives null, so parseInt throws NumberFormatException, which surfaces from parse
                // wrapped in a RuntimeException.
                response.setDetaformatVersion(Integer.parseInt(attributes.getValue("version")));
                response.setDataformatPatch(Integer.parseInt(attributes.getValue("patch")));
            }
        });
        //</dataformat>

        //<device>
        Element eDevice = eRoot.getChild("device");
        eDevice.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                response.setDeviceId(attributes.getValue("id"));
            }
        });
        //</device>

        //<memos>
        //<memo>
        Element eMemos = eRoot.getChild("memos");
        // Only memo elements directly inside memos, which sits directly inside root, reach the
        // listener. Elements at any other path are ignored.
        Element eMemo = eMemos.getChild("memo");

        eMemo.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                memo = new ResponseDataMemo();

                memo.setId(attributes.getValue("id"));
                memo.setResult(attributes.getValue("result"));
                memo.setAction(attributes.getValue("action"));

                // The entry is added as soon as its start tag is read, because all of its data
                // comes from attributes.
                response.addMemo(memo);

            }
        });
        //</memo>
        //</memos>

        //<binders>
        //<binder>
        Element eBinders = eRoot.getChild("binders");
        Element eBinder = eBinders.getChild("binder");

        eBinder.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                binder = new ResponseDataBinder();

                binder.setId(attributes.getValue("id"));
                binder.setResult(attributes.getValue("result"));
                binder.setAction(attributes.getValue("action"));

                // Binders are collected the same way as memos, one entry per binder element, in
                // document order.
                response.addBinder(binder);
            }
        });
        //</binder>
        //</binders>

        //</root>

        try {
            // Any parse, stream or listener failure is rethrown unchecked, so a partly filled
            // response is never returned.
            Xml.parse(getInputStream(), Xml.Encoding.UTF_8, eRoot.getContentHandler());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return this.response;
    }
}
