/*
 * Pairs a host name with an IP address, both set by the constructor and read back through two
 * getters.
 */
package com.belnonex.pfu.raku2library.rack2s.activity;

/**
 * 接続情報設定クラス
 */
class ConnectionIPInfo {

    String	m_strHostName;
    String	m_StrIPAddress;

    /**
     * コンストラクタ 
     * @param strHostName
     * @param strIPAddress
     */
    public ConnectionIPInfo(String strHostName, String strIPAddress) {
        // Values are stored as given, and null is not rejected.
        m_strHostName	= strHostName;
        m_StrIPAddress	= strIPAddress;
    }

    /**
     * ホスト名取得
     * @return
     */
    public String getHostName() {
        return m_strHostName;
    }

    /**
     * ＩＰアドレス取得
     * @return
     */
    public String getIPAddress() {
        return m_StrIPAddress;
    }
}
