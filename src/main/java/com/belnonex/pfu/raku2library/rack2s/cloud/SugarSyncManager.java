/*
 * Browses a four-level document hierarchy (storage, library, cabinet, binder) kept in a SugarSync
 * account through its XML REST API, and downloads a binder's data to a local file. Login runs a
 * two-step authorization whose access token is sent on every later GET, and whose parsed
 * Authorization supplies the user URL that every listing starts from. getCloudDatas does the main
 * work. The two top-level folders are built locally and storages come from the live archive or
 * share listings. For storage, library and cabinet nodes it fetches the node's folder, downloads
 * and parses a named index XML file there, and gives each parsed child its subfolder URL as the
 * "SugarSyncDataUrl" parameter. Every request passes through HttpClientExecute, which turns error
 * statuses into Raku2Exception codes. Listing calls dereference _authorization, so Login must run
 * before them.
 */
package com.belnonex.pfu.raku2library.rack2s.cloud;

import android.content.Context;
import android.os.StatFs;

import com.belnonex.pfu.raku2library.rack2s.accessor.PreferenceAccessor;
import com.belnonex.pfu.raku2library.rack2s.activity.R;
import com.belnonex.pfu.raku2library.rack2s.adapter.CustomAsyncTask;
import com.belnonex.pfu.raku2library.rack2s.cloud.sugarsyncxml.AppAuthorization;
import com.belnonex.pfu.raku2library.rack2s.cloud.sugarsyncxml.Authorization;
import com.belnonex.pfu.raku2library.rack2s.cloud.sugarsyncxml.CollectionContents;
import com.belnonex.pfu.raku2library.rack2s.cloud.sugarsyncxml.Contact;
import com.belnonex.pfu.raku2library.rack2s.cloud.sugarsyncxml.File;
import com.belnonex.pfu.raku2library.rack2s.cloud.sugarsyncxml.Folder;
import com.belnonex.pfu.raku2library.rack2s.cloud.sugarsyncxml.ReceivedShares;
import com.belnonex.pfu.raku2library.rack2s.cloud.sugarsyncxml.TokenAuthRequest;
import com.belnonex.pfu.raku2library.rack2s.cloud.sugarsyncxml.User;
import com.belnonex.pfu.raku2library.rack2s.common.Raku2Exception;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import javax.net.ssl.SSLException;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Credentials, the parsed authorization and the access token are per-instance state shared by all
 * methods, so one instance serves one account at a time.
 */
public class SugarSyncManager extends CloudManager {

    private static final long serialVersionUID = 1L;

    /**
     * Transient, so serialization leaves it out; getHttpClient builds a new client whenever this
     * is null.
     */
    private transient HttpClient _client = null;

    /**
     * Null means no usable login: setUserAccount clears it when credentials change, and Login
     * fills it only when it is null or a refresh is forced.
     */
    private Authorization _authorization = null;
    /**
     * Value of the Location header from the second authorization POST, sent unchanged as the
     * Authorization header of every GET and download.
     */
    private String _accessToken = null;
    private String _username = null;
    private String _password = null;

    public SugarSyncManager(Context context) {
        super(context);
    }

    @Override
    public int getType() {
        return 3;
    }
    
    /**
     * Builds one client per instance and then reuses it. The proxy host and port are read only
     * when the client is created, so proxy settings changed after the first request do not reach
     * this instance.
     */
    private HttpClient getHttpClient() {
        if (_client == null) {
            _client = new DefaultHttpClient();
            if (getProxyHost() != null){
                HttpHost proxy = new HttpHost(getProxyHost(), getProxyPort());
                _client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
            }
        }
        return _client;
    }

    /**
     * set SugarSync account. Please set before Login call.
     * @param userId userId to account
     * @param password password to account
     */
    public void setUserAccount(String userId, String password){
        // The cached authorization is kept only when one exists and both the user ID and the
        // password match the stored ones, compared without regard to case. Any difference drops
        // it, so the next Login authorizes again with the new values.
        if(_authorization != null
            && _username.equalsIgnoreCase(userId)
            && _password.equalsIgnoreCase(password)){
            // not do anything
        }else{
            _authorization = null;
            _username = userId;
            _password = password;
        }
    }
    
    /**
     * Login to cloud service.
     */
    @Override
    public void Login() throws Raku2Exception {
        // Non-forced, so an existing authorization is reused and no request is sent.
        this.Login(false);
    }

    /**
     * Login to cloud service.
     * @param force force login
     */
    @Override
    public void Login(boolean force) throws Raku2Exception {

        // check account info
        if (_username == null || _password == null)
            throw new IllegalArgumentException();

        // authorize process
        if(force || _authorization == null){
            // authorize sends both HTTP steps and also sets _accessToken as a side effect, so the
            // token and this object are refreshed together.
            _authorization = authorize(_username, _password);
        }
    }

    @Override
    public String getUserId() {
        return _username;
    }

    /**
     * Built without any network access: one entry for the user's own archive and one for folders
     * shared with the user, with titles from string resources. getCloudDatas returns this for the
     * root node.
     */
    public ArrayList<CloudData> getSugarSyncFolder() {

        // create data
        SugarSyncFolder ownerData = new SugarSyncFolder(SugarSyncFolder.FolderType.WEBARCHIVE,
            this.getContext().getString(R.string.OwnerTitle));
        SugarSyncFolder shareData = new SugarSyncFolder(SugarSyncFolder.FolderType.RECEIVEDSHARES,
            this.getContext().getString(R.string.ShareFolderListTitle));

        ArrayList<CloudData> resultList = new ArrayList<CloudData>();
        resultList.add(ownerData);
        resultList.add(shareData);

        return resultList;
    }

    /**
     * For WEBARCHIVE, each collection in the user's archive becomes a Storage named after it. For
     * RECEIVEDSHARES, each share becomes a Storage carrying its owner's email and shared-folder
     * URL, which costs one Contact request per share. The list is allocated only when there is at
     * least one entry, so zero entries or an unmatched folder type give null.
     */
    public ArrayList<CloudData> getStorages(SugarSyncFolder sugarsyncFolder) throws Raku2Exception {

        // get user data
        User user = getUser(_authorization.user);

        // create CloudDataList
        ArrayList<CloudData> resultList = null;
        switch (sugarsyncFolder.getFolderType()) {
        case WEBARCHIVE:
            // get Folder info
            Folder webFolder = getFolder(user.webArchive);

            // get CollectionContents
            CollectionContents collectionContents = getCollectionContents(webFolder.contents);

            // create CloudData
            if (collectionContents.collection == null) {
                // A missing collection element is reported as CLOUD_DATA_NOT_EXIST. When called
                // through getCloudDatas, this becomes an empty list.
                throw new Raku2Exception(Raku2Exception.Raku2Error.CLOUD_DATA_NOT_EXIST);
            }
            int libCount = collectionContents.collection.size();
            if (libCount > 0)
                resultList = new ArrayList<CloudData>();
            for (int i = 0; i < libCount; i++) {
                Storage storage = new Storage(collectionContents.collection.get(i).displayName);
                resultList.add(storage);
            }
            break;

        case RECEIVEDSHARES:
            // get ReceivedShares data
            ReceivedShares receivedShares = getReceivedShares(user.receivedShares);

            // create CloudData
            if (receivedShares.receivedShare == null) {
                throw new Raku2Exception(Raku2Exception.Raku2Error.CLOUD_DATA_NOT_EXIST);
            }
            int receivedShareCount = receivedShares.receivedShare.size();
            if (receivedShareCount > 0)
                resultList = new ArrayList<CloudData>();
            for (int i = 0; i < receivedShareCount; i++) {

                // get Contact data
                Contact contact = getContact(receivedShares.receivedShare.get(i).owner);

                Storage storage = new Storage(receivedShares.receivedShare.get(i).displayName);
                // A non-null "primaryEmailAddress" is what getCloudDatas later uses to tell a
                // shared storage from one in the user's own archive.
                storage.setParameter("primaryEmailAddress", contact.primaryEmailAddress
                );
                storage.setParameter("sharedFolder",
                    receivedShares.receivedShare.get(i).sharedFolder);

                resultList.add(storage);
            }
            break;

        default:
            break;
        }

        return resultList;
    }

    /**
     * One entry point for every level. The node's type decides how its children are found, and a
     * missing index file or an absent collection yields an empty list instead of an error.
     */
    @Override
    public ArrayList<CloudData> getCloudDatas(CloudData cloudData)
        throws Raku2Exception {

        // create CloudDataList
        ArrayList<CloudData> resultList = null;

        try {
            // check CloudData type
            if (cloudData.getType() == CloudData.DataType.SUGARSYNC_ROOT) {
                // Root and folder nodes return here and skip the index-file lookup. Because these
                // calls are still inside the try, a CLOUD_DATA_NOT_EXIST thrown by getStorages is
                // also turned into an empty list by the catch below.
                return getSugarSyncFolder();
            }
            if (cloudData.getType() == CloudData.DataType.SUGARSYNC_FOLDER) {
                SugarSyncFolder sugarsyncFolder = (SugarSyncFolder) cloudData;

                return getStorages(sugarsyncFolder);
            }

            // A storage node holds only its display name, plus the owner email for shares. Its
            // folder URL is therefore looked up again by name against the live listing before its
            // index file can be read.
            if (cloudData.getType() == CloudData.DataType.STORAGE) {
                // get user data
                User user = getUser(_authorization.user);

                // check owner or share folder
                String shareEmail = cloudData.getParameter("primaryEmailAddress");
                boolean found = false;

                // No email parameter means the storage came from the user's own archive, not from
                // a share.
                if (shareEmail == null) {
                    // get Folder info
                    Folder webFolder = getFolder(user.webArchive);

                    // get CollectionContents
                    CollectionContents collectionContents = getCollectionContents(webFolder.contents);

                    // serch library
                    int libCount = collectionContents.collection.size();
                    for (int i = 0; i < libCount; i++) {
                        // Names are compared without regard to case and the first match wins. Two
                        // collections whose names differ only by case both resolve to the earlier
                        // one.
                        if (cloudData.getPath().equalsIgnoreCase(
                            collectionContents.collection.get(i).displayName)) {
                            cloudData.setParameter("SugarSyncDataUrl",
                                collectionContents.collection.get(i).ref
                            );
                            found = true;
                            break;
                        }
                    }
                } else {
                    // get ReceivedShares data
                    ReceivedShares receivedShares = getReceivedShares(user.receivedShares);

                    // serch sharedFolder
                    int count = receivedShares.receivedShare == null ? 0
                        : receivedShares.receivedShare.size();
                    // Shares are filtered first by owner email and then by display name. Each pass
                    // fetches that share's Contact, so this costs one request per share until a
                    // match is found.
                    for (int i = 0; i < count; i++) {
                        // check share Email address
                        Contact contact = getContact(receivedShares.receivedShare.get(i).owner);
                        if (shareEmail.equalsIgnoreCase(contact.primaryEmailAddress)) {

                            // serch sharedFolder
                            if (cloudData.getPath().equalsIgnoreCase(
                                receivedShares.receivedShare.get(i).displayName)) {
                                cloudData.setParameter("SugarSyncDataUrl",
                                    receivedShares.receivedShare.get(i).sharedFolder
                                );

                                found = true;
                                break;
                            }
                        }

                    }
                }

                // if target data not found
                if (!found) {
                    // CLOUD_DATA_READ_ERROR is not the code the catch below turns into an empty
                    // list, so it reaches the caller.
                    throw new Raku2Exception(Raku2Exception.Raku2Error.CLOUD_DATA_READ_ERROR);
                }
            }

            // check CloudData type
            Class<?> clazz = null;
            String dataListXmlFile = "";
            // Each level maps to the index file in its own folder and to the list class that file
            // is parsed into. For example, a STORAGE node reads rk_lib.xml as a LibraryList, whose
            // entries are its libraries.
            switch (cloudData.getType()) {
            case STORAGE:
                clazz = LibraryList.class;
                dataListXmlFile = "rk_lib.xml";
                break;
            case LIBRARY:
                clazz = CabinetList.class;
                dataListXmlFile = "rk_cab.xml";
                break;
            case CABINET:
                clazz = BinderList.class;
                dataListXmlFile = "rk_bdr.xml";
                break;
            default:
                // Any other node type ends here. The catch-all below wraps this exception as
                // CLOUD_DATA_CONVERT_ERROR.
                throw new UnsupportedOperationException();
            }

            // get CollectionContents data
            Folder libraryFolder = getFolder(cloudData.getParameter("SugarSyncDataUrl"));
            CollectionContents libraryCollectionContents = getCollectionContents(libraryFolder.contents);

            // serch data list xml
            int libXmlFileCount = libraryCollectionContents.file == null ? 0
                : libraryCollectionContents.file.size();
            // The index file is matched without regard to case, and only the first match is
            // downloaded and parsed.
            for (int i = 0; i < libXmlFileCount; i++) {
                if (dataListXmlFile.equalsIgnoreCase(libraryCollectionContents.file.get(i).displayName)) {

                    // get data list xml
                    File file = libraryCollectionContents.file.get(i);

                    // get data
                    byte[] xmlData = getData(file);

                    // xml to data list (skip the 3-byte UTF-8 BOM)
                    String response = new String(xmlData, 3, xmlData.length - 3, "UTF-8");
                    Serializer serializer = new Persister();
                    // Read with strict set to false, so XML elements that the list class does not
                    // map are ignored instead of failing the parse.
                    CloudDataList cloudDataList = (CloudDataList) serializer.read(clazz, response, false);
                    resultList = cloudDataList.getList();

                    // get ref
                    int libraryCount = resultList.size();
                    // Each parsed entry is paired with a subfolder by exact, case-sensitive
                    // display name. A match gives the entry its folder URL and extends its
                    // relative path: parent path "/Lib1" and subfolder "Cab1" give "/Lib1/Cab1".
                    // Entries with no matching subfolder get neither.
                    for (int j = 0; j < libraryCount; j++) {
                        int contentCount = libraryCollectionContents.collection.size();
                        for (int k = 0; k < contentCount; k++) {
                            if (resultList.get(j).getPath().equals(
                                libraryCollectionContents.collection.get(k).displayName)) {
                                resultList.get(j).setParameter("SugarSyncDataUrl",
                                    libraryCollectionContents.collection.get(k).ref
                                );
                                resultList.get(j).setRelativePath(
                                    cloudData.getRelativePath() + "/"
                                        + libraryCollectionContents.collection.get(k).displayName);
                                break;
                            }
                        }
                    }

                    break;
                }
            }
            // No index file with the expected name was present, so nothing was parsed. The catch
            // below turns this into an empty list.
            if (resultList == null) {
                throw new Raku2Exception(Raku2Exception.Raku2Error.CLOUD_DATA_NOT_EXIST);
            }

        } catch (Raku2Exception raku2ex) {
            // Only CLOUD_DATA_NOT_EXIST becomes an empty list. Authentication, availability,
            // network and read errors pass through with their codes, while parse failures and any
            // other exception become CLOUD_DATA_CONVERT_ERROR.
            switch (raku2ex.getErrorCode()) {
            case CLOUD_DATA_NOT_EXIST:
                resultList = new ArrayList<CloudData>(0);
                break;
            default:
                throw raku2ex;
            }
        } catch (UnsupportedEncodingException ex) {
            throw new Raku2Exception(ex, Raku2Exception.Raku2Error.CLOUD_DATA_CONVERT_ERROR);
        } catch (Exception e) {
            throw new Raku2Exception(e, Raku2Exception.Raku2Error.CLOUD_DATA_CONVERT_ERROR);
        }

        return resultList;
    }

    /**
     * Takes any node and behaves exactly like getCloudDatas, including its exception mapping.
     */
    public ArrayList<CloudData> getStorages(CloudData rootData) throws Exception {
        return getCloudDatas(rootData);
    }

    /**
     * Get libraries from storage.
     * @param storageItem Storage CloudData object.
     * @return library list. don't return null.
     * @throws Raku2Exception
     */
    @Override
    public ArrayList<CloudData> getLibraries(CloudData storageItem) throws Raku2Exception {
        // getLibraries, getCabinets and getBinders all delegate to getCloudDatas, which picks the
        // index file from the node's type. What these methods return therefore depends on the node
        // passed in, not on which method is called.
        return getCloudDatas(storageItem);
    }

    /**
     * Get cabinets from library.
     * @param libraryItem Library CloudData object.
     * @return cabinet list. don't return null.
     * @throws Raku2Exception
     */
    @Override
    public ArrayList<CloudData> getCabinets(CloudData libraryItem) throws Raku2Exception {
        return getCloudDatas(libraryItem);
    }

    /**
     * Get binders from cabinet.
     * @param cabinetItem cabinet CloudData object.
     * @return binder list. don't return null.
     * @throws Raku2Exception
     */
    @Override
    public ArrayList<CloudData> getBinders(CloudData cabinetItem) throws Raku2Exception {
        return getCloudDatas(cabinetItem);
    }

    /**
     * Get binder data from cloud service.
     * @param binderItem Binder CloudData object.
     * @param listener AsyncTask Listener.
     * @return filePath of download data.
     * @throws Raku2Exception
     */
    @Override
    public String downloadBinderData(CloudData binderItem, CustomAsyncTask<?, ?, ?> listener)
        throws Raku2Exception {

        // get CollectionContents data
        Folder binderFolder = getFolder(binderItem.getParameter("SugarSyncDataUrl"));
        // The binder's folder URL is the "SugarSyncDataUrl" parameter attached when its cabinet
        // was listed through getCloudDatas.
        CollectionContents binderCollectionContents = getCollectionContents(binderFolder.contents);

        // get data
        File targetFile = binderCollectionContents.file.get(0);
        // The first file in the binder folder is taken as the binder's data. It is written to the
        // fixed download path, replacing whatever an earlier download left there.
        String filePath = downloadData(targetFile, listener);

        return filePath;
    }

    /**
     * A status of 400 or more never returns: 503 maps to CLOUD_UNAVAILABLE_ERROR, 401 to
     * CLOUD_AUTHENTICATION_ERROR, and any other to CLOUD_DATA_READ_ERROR. Lower statuses return
     * the response with its body unread, for the caller to consume.
     */
    private HttpResponse HttpClientExecute(HttpUriRequest request) throws Raku2Exception {
        // The loop repeats only when the server closes without a response. In that case the same
        // request object is sent again, once; a second close is a network error.
        int resent = 0;
        while (true) {
            try {
                HttpResponse response = getHttpClient().execute(request);
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode >= HttpStatus.SC_BAD_REQUEST) {
                    switch (statusCode) {
                    case HttpStatus.SC_SERVICE_UNAVAILABLE:
                        throw new Raku2Exception(Raku2Exception.Raku2Error.CLOUD_UNAVAILABLE_ERROR);
                    case HttpStatus.SC_UNAUTHORIZED:
                        throw new Raku2Exception(Raku2Exception.Raku2Error.CLOUD_AUTHENTICATION_ERROR);
                    default:
                        throw new Raku2Exception(Raku2Exception.Raku2Error.CLOUD_DATA_READ_ERROR);
                    }
                }
                return response;
            } catch (NoHttpResponseException e) {
                // Swallowing this exception the first time lets the while loop resend the request
                // instead of failing.
                if (resent++ > 0) {
                    // Trace: on the first empty close, resent is 0, so the test fails and the
                    // counter becomes 1. On the second, 1 > 0 holds and the error is raised.
                    throw new Raku2Exception(e, Raku2Exception.Raku2Error.NETWORK_ERROR);
                }
                e.printStackTrace();
            } catch (IOException e) {
                // Any other I/O failure, such as a refused connection or a timeout, fails at once
                // with no resend.
                throw new Raku2Exception(e, Raku2Exception.Raku2Error.NETWORK_ERROR);
            }
        }
    }

    /**
     * データ取得のための認証ユーザー登録
     * @param username
     * @param password
     * @throws Raku2Exception
     */
    private Authorization authorize(String username, String password) throws Raku2Exception {

        // Holds the first step's Location value, which becomes the refresh token sent in the
        // second step.
        String response = null;
        HttpPost request = null;

        // First Http Request
        {
            try {
                // create request data
                AppAuthorization appAuthorization = new AppAuthorization();

                ByteArrayOutputStream bos = new ByteArrayOutputStream();

                // The credentials travel in the XML body of the first POST. Simple XML serializes
                // this object to UTF-8 just below.
                appAuthorization.username = username;
                appAuthorization.password = password;

                try {
                    new Persister().write(appAuthorization, bos, "UTF-8");
                } catch (Exception e) {
                    throw new Raku2Exception(e, Raku2Exception.Raku2Error.INTERNAL_ERROR);
                }

                // create StringEntity
                StringEntity actionEntity = new StringEntity(bos.toString("UTF-8"), "UTF-8");

                // create HttpPost
                request = new HttpPost(PreferenceAccessor.getCloudUrl(getContext(), "sugarsync_url", "https://api.sugarsync.com") + "/app-authorization");
                request.setHeader("Content-Type", "application/xml");
                request.setEntity(actionEntity);

                // send request
                HttpResponse httpResponse = HttpClientExecute(request);

                // get authorization code
                Header[] headers = httpResponse.getHeaders("Location");
                // A successful status with no Location header still counts as failed
                // authentication, because each step's result comes only from that header.
                if (headers == null || headers.length == 0) {
                    throw new Raku2Exception(Raku2Exception.Raku2Error.CLOUD_AUTHENTICATION_ERROR);
                }
                response = headers[0].getValue();

            } catch (UnsupportedEncodingException e) {
                throw new Raku2Exception(e, Raku2Exception.Raku2Error.INTERNAL_ERROR);
            }
        }

        // Second Http Request
        {
            try {
                // create request data
                TokenAuthRequest tokenAuthRequest = new TokenAuthRequest();

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // The Location value from the first step is the only input the second step needs.
                tokenAuthRequest.refreshToken = response;
                try {
                    new Persister().write(tokenAuthRequest, bos, "UTF-8");
                } catch (Exception e) {
                    throw new Raku2Exception(e, Raku2Exception.Raku2Error.INTERNAL_ERROR);
                }

                // create StringEntity
                StringEntity actionEntity = new StringEntity(bos.toString());

                // create HttpPost
                request = new HttpPost(PreferenceAccessor.getCloudUrl(getContext(), "sugarsync_url", "https://api.sugarsync.com") + "/authorization");
                request.setHeader("Content-Type", "application/xml");
                request.setEntity(actionEntity);

                // send request
                HttpResponse httpResponse = HttpClientExecute(request);

                // get authorization code
                Header[] headers = httpResponse.getHeaders("Location");
                if (headers == null || headers.length == 0) {
                    throw new Raku2Exception(Raku2Exception.Raku2Error.CLOUD_AUTHENTICATION_ERROR);
                }
                // The access token is stored before the body is parsed, so it stays set even if
                // parsing then fails with CLOUD_DATA_CONVERT_ERROR.
                _accessToken = response = headers[0].getValue();

                try {
                    Serializer serializer = new Persister();
                    Class<Authorization> clazz = Authorization.class;
                    // The body is read non-strictly into Authorization, whose user field is the
                    // URL from which getStorages and getCloudDatas begin.
                    Authorization authorization = serializer.read(clazz, EntityUtils.toString(httpResponse.getEntity(), "UTF-8"), false);

                    return authorization;
                } catch (Exception e) {
                    throw new Raku2Exception(e, Raku2Exception.Raku2Error.CLOUD_DATA_CONVERT_ERROR);
                }
            } catch (UnsupportedEncodingException e) {
                throw new Raku2Exception(e, Raku2Exception.Raku2Error.INTERNAL_ERROR);
            }
        }
    }

    /**
     * 指定URLからのXMLデータの取得
     */
    private Object executeHttpGet(String url, Class<?> clazz) throws Raku2Exception {

        // Every metadata GET carries the access token that authorize stored.
        HttpGet request = new HttpGet(url);
        request.addHeader("Authorization", _accessToken);

        HttpResponse response = HttpClientExecute(request);

        // result
        try {
            Serializer serializer = new Persister();
            Object result = null;
            // This read uses Simple XML's strict default, so an unmapped element fails as
            // CLOUD_DATA_CONVERT_ERROR, unlike the non-strict reads of index files and the
            // Authorization body.
            result = serializer.read(clazz,
                EntityUtils.toString(response.getEntity(), "UTF-8"));
            return result;
        } catch (Exception e) {
            throw new Raku2Exception(e, Raku2Exception.Raku2Error.CLOUD_DATA_CONVERT_ERROR);
        }
    }

    /**
     * Each of these wrappers pairs a URL with the XML class to parse it into. The cast matches the
     * class passed to executeHttpGet.
     */
    private User getUser(String url) throws Raku2Exception {
        return (User) executeHttpGet(url, User.class);
    }

    private Folder getFolder(String url) throws Raku2Exception {
        return (Folder) executeHttpGet(url, Folder.class);
    }

    private ReceivedShares getReceivedShares(String url) throws Raku2Exception {
        ReceivedShares receivedShares = (ReceivedShares)executeHttpGet(url, ReceivedShares.class);
        return receivedShares;
    }

    private Contact getContact(String url) throws Raku2Exception {
        return (Contact) executeHttpGet(url, Contact.class);
    }

    private CollectionContents getCollectionContents(String url) throws Raku2Exception {
        CollectionContents collectionContents = (CollectionContents) executeHttpGet(url,
            CollectionContents.class);
        return collectionContents;
    }

    /**
     * ファイル情報からファイルのダウンロード
     * @param sugarSyncFileData
     * @param listener
     * @throws Raku2Exception
     */
    private String downloadData(File sugarSyncFileData, CustomAsyncTask<?, ?, ?> listener) throws Raku2Exception {
        // Fixed free-space margin of 1024 × 1024 × 2 = 2,097,152 bytes.
        final int requireSize = 1024 * 1024 * 2;
        // 512 × 1024 = 524,288 bytes, used both as the input buffering size and as the read chunk.
        final int BUFFER_SIZE = 512 * 1024;
        final int divisor = 3;
        String result = null;
        HttpGet request = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        BufferedInputStream bis = null;

        // Size from the file's metadata, used only as the denominator of the progress percentage.
        long totalDownloadSize = sugarSyncFileData.size;

        try {

            HttpResponse response;
            try {
                request = new HttpGet(sugarSyncFileData.fileData);
                request.addHeader("Authorization", _accessToken);
                // Fixed path in the data directory, so every download, including index files read
                // through getData, overwrites the same file.
                result = PreferenceAccessor.getDataPath(getContext()) + "/downloadData.zip";

                // The output file is opened before the request is sent, so it is created or
                // truncated even when the request then fails.
                fos = new FileOutputStream(result);
                bos = new BufferedOutputStream(fos);

                response = HttpClientExecute(request);
            } catch (IOException e) {
                throw new Raku2Exception(e, Raku2Exception.Raku2Error.FILE_WRITE_ERROR);
            }

            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode >= HttpStatus.SC_BAD_REQUEST) {
                switch (statusCode) {
                case HttpStatus.SC_UNAUTHORIZED:
                    throw new Raku2Exception(Raku2Exception.Raku2Error.CLOUD_AUTHENTICATION_ERROR);
                case HttpStatus.SC_SERVICE_UNAVAILABLE:
                    throw new Raku2Exception(Raku2Exception.Raku2Error.CLOUD_UNAVAILABLE_ERROR);
                default:
                    throw new Raku2Exception(Raku2Exception.Raku2Error.CLOUD_DATA_READ_ERROR);
                }
            }

            // validate memory size.
            StatFs stat = new StatFs(PreferenceAccessor.getDataPath(getContext()));
            // Casting to long before multiplying keeps large volumes exact: 1,000,000 blocks ×
            // 4,096 bytes = 4,096,000,000, which exceeds the int range.
            long freeSize = (long) stat.getAvailableBlocks() * stat.getBlockSize();
            long entitySize = response.getEntity().getContentLength();
            // Requires three times the body length plus the margin. A 10,485,760-byte body needs
            // 31,457,280 + 2,097,152 = 33,554,432 bytes free. When the length is unknown,
            // getContentLength gives -1, and the requirement drops to 2,097,149 bytes.
            if (freeSize < (entitySize * divisor + requireSize)) {
                throw new Raku2Exception(Raku2Exception.Raku2Error.EXCEEDED_MAX_SIZE);
            }

            bis = new BufferedInputStream(response.getEntity().getContent(), BUFFER_SIZE);

            int size;
            byte[] bytes = new byte[BUFFER_SIZE];
            long totalSize = 0;

            while (true) {
                size = bis.read(bytes);
                if (-1 == size) {
                    break;
                }
                bos.write(bytes, 0, size);

                totalSize += size;

                // キャンセルチェック
                if (listener != null && listener.isCancelled()) {
                    throw new Raku2Exception(Raku2Exception.Raku2Error.USER_CANCEL);
                }

                // 進捗状況更新
                if (listener != null) {
                    // Example: 262,144 bytes read of a 1,048,576-byte file gives (0.25 × 100) = 25
                    // percent. The float division avoids integer truncation to 0.
                    int percent = (int) (((float) totalSize / (float) totalDownloadSize) * 100);
                    listener.progressChange(percent);
                }
            }
            // The buffered stream is finalized before the file stream so its pending bytes are
            // flushed into the file before the file closes. A false result counts as a write
            // failure. Setting each field to null keeps the finally block from finalizing it a
            // second time.
            if (!CloudUtil.finalizeStream(bos)) {
                throw new Raku2Exception(Raku2Exception.Raku2Error.FILE_WRITE_ERROR);
            } else {
                bos = null;
            }
            if (!CloudUtil.finalizeStream(fos)) {
                throw new Raku2Exception(Raku2Exception.Raku2Error.FILE_WRITE_ERROR);
            } else {
                fos = null;
            }

        } catch (SSLException ex) {
            throw new Raku2Exception(ex, Raku2Exception.Raku2Error.NETWORK_ERROR);
        } catch (IOException ex) {
            throw new Raku2Exception(ex, Raku2Exception.Raku2Error.FILE_WRITE_ERROR);
        } finally {
            // 確実に、OutputStreamをClose
            CloudUtil.finalizeStream(bos);
            CloudUtil.finalizeStream(fos);
            // bis is set only after the space check passes, so this cleanup runs only for a
            // response whose body stream was opened.
            if (bis != null) {
                // Aborted first, as closing a body that was not read to its end (a cancel) reads the rest.
                request.abort();
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;

    }

    /**
     * ファイル情報からデータの取得
     * @param sugarSyncFileData
     * @throws Raku2Exception
     */
    private byte[] getData(File sugarSyncFileData) throws Raku2Exception {
        // Reuses downloadData with no listener, so there is no progress reporting or cancellation.
        // The file lands at the shared download path and is then read back into memory.
        String downLoadedFile;
        byte[] ret;
        try {
            downLoadedFile = downloadData(sugarSyncFileData, null);
            java.io.File fileObj = new java.io.File(downLoadedFile);
            // The buffer length comes from the file's metadata size cast to int, not from the
            // length of the downloaded file.
            ret = new byte[(int) sugarSyncFileData.size];
            FileInputStream fis = new FileInputStream(fileObj);
            try {
                fis.read(ret);
            } finally {
                fis.close();
            }
        } catch (IOException e) {
            // Failures opening or reading the downloaded file are reported as FILE_READ_ERROR,
            // while errors from the download itself keep the codes downloadData gave them.
            throw new Raku2Exception(Raku2Exception.Raku2Error.FILE_READ_ERROR);
        }
        return ret;
    }

}
