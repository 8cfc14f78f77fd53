/*
 * Imports files shared into the app as memos. It runs as an IntentService, so each share intent is
 * handled on a worker thread. onHandleIntent broadcasts a start code, collects the shared URIs
 * from ACTION_SEND or ACTION_SEND_MULTIPLE extras, and for each one resolves a file path and
 * filters by extension. It then builds a list item through createListItem and
 * createMemoOneContent, which create a memo, copy the file into it and save it via MemoAccessor.
 * Per-file progress and outcomes go to the SmartNotificationManager, and a final broadcast carries
 * the built items. parseIntent must run before the loop because createListItem reads mIntentType.
 */
package com.belnonex.pfu.raku2library.rack2s.activity;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.belnonex.pfu.raku2library.rack2s.accessor.MemoAccessor;
import com.belnonex.pfu.raku2library.rack2s.adapter.MemoAsyncTask;
import com.belnonex.pfu.raku2library.rack2s.adapter.SmartNotificationManager;
import com.belnonex.pfu.raku2library.rack2s.bean.SmartListItem;
import com.belnonex.pfu.raku2library.rack2s.bean.db.MemoInfo;
import com.belnonex.pfu.raku2library.rack2s.bean.xml.MemoData;
import com.belnonex.pfu.raku2library.rack2s.bean.xml.MemoDataContent;
import com.belnonex.pfu.raku2library.rack2s.common.Raku2Exception;
import com.belnonex.pfu.raku2library.rack2s.util.CommonUtil;
import com.belnonex.pfu.raku2library.rack2s.util.FileUtil;
import com.belnonex.pfu.raku2library.rack2s.util.UIHelper;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MemoRegisterService extends IntentService {

    /**
     * Extensions accepted before any memo is created; onHandleIntent checks the resolved path
     * against them through FileUtil.isAvailableExtention.
     */
    private static final String[] SUPPORT_EXTENSION = {
            "jpeg", "jpg", "pdf"
    };

    private MemoAccessor mAccessor;

    /**
     * Filled by parseIntent on each onHandleIntent call and read later in that same call;
     * IntentService handles queued intents one at a time, so one call's values are not replaced
     * while it runs.
     */
    private String      mIntentAction;
    private String      mIntentType;
    private Bundle      mIntentBundle;

    /**
     * Created lazily on the first intent and kept for the service's lifetime, so the same manager
     * reports on every intent handled until onDestroy calls finish.
     */
    private SmartNotificationManager mManager;

    public MemoRegisterService(){
        // The name passed to IntentService labels its worker thread.
        super( MemoRegisterService.class.getName() );
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(mManager == null){
            mManager = new SmartNotificationManager(this);
        }

        // 0: start
        send( 0, Bundle.EMPTY );

        mAccessor = MemoAccessor.getInstance( this );
        parseIntent(intent);

        Bundle bundle = new Bundle();
        List<SmartListItem> items = new ArrayList<SmartListItem>();
        String excption = "";

        ArrayList<Uri> uris = null;
        // ACTION_SEND_MULTIPLE takes the URI list as is and ACTION_SEND wraps its one URI in a new
        // list. Any other action leaves uris null, so no file is processed and only the finish
        // broadcast with an empty list goes out.
        if(Intent.ACTION_SEND_MULTIPLE.equals(mIntentAction)){
            uris = mIntentBundle.getParcelableArrayList( Intent.EXTRA_STREAM );
        }else if(Intent.ACTION_SEND.equals( mIntentAction )){
            uris = new ArrayList<Uri>();
            uris.add( (Uri) mIntentBundle.getParcelable( Intent.EXTRA_STREAM ) );
        }

        if(uris != null){
            // The total passed to start is the number of URIs, including ones later skipped as
            // unsupported or failing.
            mManager.start(uris.size());

            for(int i=0;i<uris.size();i++){
                String filePath = UIHelper.getAbsolutePath( this, uris.get( i ) );
                // A content URI that the media store has no row for gives no path; it counts as unsupported.
                String filename = filePath == null ? uris.get( i ).getLastPathSegment() : new File(filePath).getName();

                mManager.process( filename );

                // Files failing the extension check are reported through unsupport and skipped, so
                // no memo is created for them and nothing is added to items.
                if(!FileUtil.isAvailableExtention( filePath, SUPPORT_EXTENSION )){
                    mManager.unsupport( filename );
                    continue;
                }

                // A Raku2Exception from one file is reported for that file only and the loop moves
                // on to the next URI; any other exception type propagates out of onHandleIntent.
                try{
                    items.add( createListItem( filePath ));
                    mManager.success( filename );
                }catch(Raku2Exception exp){
                    errorHandle(filename, exp);
                }
            }
        }

        // items is an ArrayList, which is Serializable, so this cast holds and the whole list
        // travels under the Result key.
        bundle.putSerializable( "Result", (Serializable) items );

        if (excption.length() != 0) {
            bundle.putString(Intent.EXTRA_TEXT, excption);
            // 2: error
            send( 2, bundle);
        } else {
            // 1: finish
            send( 1, bundle);
        }
        // IntentService stops the service itself once no other share is waiting.
    }


    @Override
    public void onDestroy() {
        // The manager's finish runs once, when the service is torn down after its queued intents
        // are handled.
        mManager.finish();
        super.onDestroy();
    }


    /**
     * Broadcasts the stage code (0 start, 1 finish, 2 error) under the Action extra and the bundle
     * under Result, on a fixed custom action with the default category, so receivers registered
     * for that action see each stage.
     */
    private void send(int action, Bundle items) {
        Intent br = new Intent();

        br.setAction( "com.belnonex.pfu.raku2library.memo.action.NOTIFY" );
        br.addCategory( Intent.CATEGORY_DEFAULT );
        br.putExtra( "Action", action );
        br.putExtra( "Result", items );

        sendBroadcast( br );
    }


    /**
     * Maps an error code to a notification. USER_CANCEL becomes a cancel notice with the filename
     * formatted into the canceled message and returns true. The two size-limit codes share one
     * message, unlisted codes fall to the generic loading error, and every path other than
     * USER_CANCEL returns false.
     */
    private boolean errorHandle(String filename, Raku2Exception e){
        switch (e.getErrorCode()) {
            case FILE_NOT_FOUND:
                mManager.error(filename, getString(R.string.NotFoundFile));
                break;
            case ENCRYPTED_PDF:
                mManager.error( filename, getString( R.string.EncryptedPDFErrMsg ));
                break;
            case USER_CANCEL:
                String msgTitle = String.format( getString( R.string.memo_share_canceled ), filename );
                mManager.cancel( msgTitle, filename );
                return true;
            case DB_EXCEEDED_MAX_SIZE:
            case EXCEEDED_MAX_SIZE:
                mManager.error(filename, getString(R.string.memo_share_err_full));
                break;
            case MAX_VALUE:
                mManager.error(filename, getString(R.string.memo_share_err_bigsize));
                break;
            case UNSUPPORT_FORMAT:
                mManager.error(filename, getString(R.string.memo_share_err_unsupport));
                break;
            default:
                mManager.error(filename, getString(R.string.LoadingFileDataErrMsg));
                break;
        }

        return false;
    }

    /**
     * resolveType yields the MIME type from the intent's explicit type or its data URI, and
     * createListItem uses it for the pdf or image choice; the extras bundle holds the EXTRA_STREAM
     * read by onHandleIntent.
     */
    private void parseIntent(Intent intent){
        String dataType;

        mIntentAction = intent.getAction();
        dataType = intent.resolveType(this);
        mIntentType = dataType;

        mIntentBundle = intent.getExtras();
    }


    private SmartListItem createListItem(String path)
                throws Raku2Exception{
        MemoInfo    memoinf;
        String      memoid;

        // The MIME type is checked before the extension, so a file shared as application/pdf is
        // stored as pdf whatever its name; for example, a .jpg sent with type application/pdf
        // takes this branch.
        if("application/pdf".equals( mIntentType ) || FileUtil.isAvailableExtention( path, "pdf" )){
            memoinf = createMemoOneContent("pdf", path);
        }else if("image/*".equals( mIntentType ) || "image/jpeg".equals( mIntentType ) || FileUtil.isAvailableExtention( path, "jpeg", "jpg" )){
            memoinf = createMemoOneContent("image", path);
        }else{
            // Reached only when neither the MIME type nor the extension matches; errorHandle turns
            // it into the unsupported-format message.
            throw new Raku2Exception(Raku2Exception.Raku2Error.UNSUPPORT_FORMAT);
        }

        // The memo id is turned into its file path and passed with the MemoInfo to
        // MemoAsyncTask.toItem to build the list row.
        memoid = mAccessor.getMemoFilePath( memoinf.getMemoId() );

        return MemoAsyncTask.toItem(this, memoinf, memoid);
    }


    /**
     * Creates an empty memo, copies the source file into it, appends one content entry of the
     * given type, saves it with the source file name as title, and reloads the saved MemoInfo.
     */
    private MemoInfo createMemoOneContent(String type, String path)
                throws Raku2Exception{
        MemoInfo    memoinf;
        String      memoid;
        String      filename = new File(path).getName();
        String      title = filename;
        String	filename_chg;

        memoid = mAccessor.createMemo();

        // Convert the extension
        filename_chg = CommonUtil.chgExtCloseFile(getBaseContext(), filename);

        if("pdf".equals( type )){
            // The pdf copy is stored under the converted name filename_chg, while the content
            // value set below stays the source file name.
            mAccessor.copyFile( memoid, path, filename_chg, false );

        }else if("image".equals( type )){
            // For images the content value becomes the name returned by copyMemoImage rather than
            // the source name.
            filename = mAccessor.copyMemoImage( memoid, path, false );
        }

        // The memo data is read after the copy so the new entry is appended to what the accessor
        // holds, then save writes it with the unchanged source name as title.
        MemoData contents = mAccessor.getMemoData( memoid );
        MemoDataContent content = new MemoDataContent();

        content.setType(type);
        content.setValue(filename);

        contents.addContent( content );

        mAccessor.save( memoid, title, contents );

        memoinf = mAccessor.getMemoInfo( memoid );

        return memoinf;
    }


}
