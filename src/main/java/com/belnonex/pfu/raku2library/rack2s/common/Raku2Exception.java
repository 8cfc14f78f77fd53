package com.belnonex.pfu.raku2library.rack2s.common;

/**
 * Exception information for Raku2
 * 
 */
public class Raku2Exception extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Stored as given; the constructors do no null check.
     */
    private Raku2Error mErrorCode;

    /**
     * Not set by any constructor; stays null until setExtraMessage is called.
     */
    private String mExtraMessage;

    /**
     * Stored as the same array reference passed to setArgs; null until then.
     */
    private Object[] mArgs;

    /**
     * Constructor
     */
    public Raku2Exception(Raku2Error errorCode) {
        // With no message or cause, getMessage() returns null; use the error code and extra
        // message instead.
        super();
        mErrorCode = errorCode;
    }

    /**
     * Constructor
     */
    public Raku2Exception(Throwable cause, Raku2Error errorCode) {
        // getMessage() then returns the cause's toString(), not the extra message.
        super(cause);
        mErrorCode = errorCode;
    }

    /**
     * get error code.
     */
    public Raku2Error getErrorCode() {
        return mErrorCode;
    }

    /**
     * set error message
     */
    public void setExtraMessage(String message) {
        mExtraMessage = message;
    }

    /**
     * get error message
     */
    public String getsetExtraMessage() {
        return mExtraMessage;
    }

    /**
     * @return the args
     */
    public Object[] getArgs() {
        return mArgs;
    }

    /**
     * @param args the args to set
     */
    public void setArgs(Object[] args) {
        this.mArgs = args;
    }

    /**
     * Raku2Error enums
     * 
     */
    public static enum Raku2Error {
        /** network access error */
        NETWORK_ERROR,
        /** file save error */
        FILE_WRITE_ERROR,
        /** file read error */
        FILE_READ_ERROR,
        /** file not found error */
        FILE_NOT_FOUND,
        /** encrypted PDF */
        ENCRYPTED_PDF,
        /** data not found */
        DATA_NOT_FOUND,
        /** cloud authentication error */
        CLOUD_AUTHENTICATION_ERROR,
        /** cloud unavailable error */
        CLOUD_UNAVAILABLE_ERROR,
        /** cloud data read error */
        CLOUD_DATA_READ_ERROR,
        /** cloud data convert error */
        CLOUD_DATA_CONVERT_ERROR,
        /** cloud data not found */
        CLOUD_DATA_NOT_EXIST,
        /** internal error */
        INTERNAL_ERROR,
        /** user oper cancel error */
        USER_CANCEL,
        /** db create error */
        DB_CREATE_ERROR,
        /** db read error */
        DB_READ_ERROR,
        /** db update error */
        DB_UPDATE_ERROR,
        /** db delete error */
        DB_DELETE_ERROR,
        /** db insert error */
        DB_INSERT_ERROR,
        /** db max size error */
        DB_EXCEEDED_MAX_SIZE,
        /** xml write error */
        XML_WRITE_ERROR,
        /** zip compress error */
        ZIP_COMPRESS_ERROR,
        /** zip uncompress error */
        ZIP_UNCOMPRESS_ERROR,
        /** PDF decrypt error */
        DECRYPT_ERROR,
        /** max size error */
        EXCEEDED_MAX_SIZE,
        /** password wrong format error */
        PASSWORD_WRONG_FORMAT,
        /** max value error */
        MAX_VALUE,
        /** unsupported format error */
        UNSUPPORT_FORMAT,
    	/** access authority error */
    	ACCESS_NOAUTHORITY_ERROR,
    	/** unexpected error */
    	NOEXPECT_ERROR
    }
}
