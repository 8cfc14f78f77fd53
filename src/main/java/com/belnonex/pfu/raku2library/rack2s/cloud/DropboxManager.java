/*
 * Connects to a Dropbox account, reads a storage → library → cabinet → binder tree from XML index
 * files, and downloads a binder's zip into the app's data directory. Login either reuses a stored
 * access token or starts the OAuth2 flow, and LoginFinished must run after that flow returns to
 * pick up the token and the account id. Every request goes through one lazily built DbxClientV2
 * held in _DbxClient, which is dropped whenever the token changes. Dropbox exceptions become
 * Raku2Exception codes, using the cancellation and offline state to choose the code.
 */
package com.belnonex.pfu.raku2library.rack2s.cloud;

import android.content.Context;
import android.os.StatFs;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.NetworkIOException;
import com.dropbox.core.ServerException;
import com.dropbox.core.android.Auth;
import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.http.StandardHttpRequestor;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.DbxUserFilesRequests;
import com.dropbox.core.v2.files.DownloadErrorException;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.GetMetadataErrorException;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.users.FullAccount;
import com.belnonex.pfu.raku2library.rack2s.accessor.PreferenceAccessor;
import com.belnonex.pfu.raku2library.rack2s.adapter.CustomAsyncTask;
import com.belnonex.pfu.raku2library.rack2s.cloud.CloudUtil.NetworkState;
import com.belnonex.pfu.raku2library.rack2s.common.Raku2Exception;
import com.belnonex.pfu.raku2library.rack2s.common.Raku2Exception.Raku2Error;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.simpleframework.xml.core.Persister;

public class DropboxManager extends CloudManager {
	
	private static final long serialVersionUID = 1L;

	private final static String APP_KEY = "YOUR_DROPBOX_APP_KEY";
	private final static String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";
	
	/**
	 * Passed to DbxRequestConfig as the client identifier that Dropbox sees for each request.
	 */
	private String clientIdentifier = "rk2smart-v2";
	
	/**
	 * Transient, so it is left out of the serialized form; after deserializing it is null and
	 * getDbxClientV2 rebuilds it from _AccessToken.
	 */
	private transient DbxClientV2 _DbxClient = null;

	/**
	 * Null or "" means there is no usable login; LoginFinished sets it and resets it to null on
	 * any failure.
	 */
	private String _AccessToken = null;
	
    private String _userId = null;
	
	public DropboxManager(Context inContext) {
		super(inContext);
	}
	
	/**
	 * Builds the client once and caches it, so a changed token is only picked up after _DbxClient
	 * is nulled, as LoginFinished does.
	 */
	private DbxClientV2 getDbxClientV2() {
		if(_DbxClient == null) {
	        DbxRequestConfig dbxConffig = DbxRequestConfig.newBuilder(clientIdentifier)
	                .withUserLocale(Locale.getDefault().toString())
	                .build();
			// A "dropbox_url" setting sends every request to that server instead of the Dropbox hosts.
			final String url = PreferenceAccessor.getCloudUrl(getContext(), "dropbox_url", null);
			if (url != null) {
				dbxConffig = dbxConffig.copy().withHttpRequestor(new HttpRequestor() {
					private String local(String inUrl) {
						return inUrl.replaceFirst("^https://[^/]+", url);
					}
					public Response doGet(String inUrl, Iterable<Header> inHeaders) throws IOException {
						return StandardHttpRequestor.INSTANCE.doGet(local(inUrl), inHeaders);
					}
					public Uploader startPost(String inUrl, Iterable<Header> inHeaders) throws IOException {
						return StandardHttpRequestor.INSTANCE.startPost(local(inUrl), inHeaders);
					}
					public Uploader startPut(String inUrl, Iterable<Header> inHeaders) throws IOException {
						return StandardHttpRequestor.INSTANCE.startPut(local(inUrl), inHeaders);
					}
				}).build();
			}
			
			_DbxClient = new DbxClientV2(dbxConffig, _AccessToken);			
		}
		
        return _DbxClient; 
	}
	
	private DbxUserFilesRequests getDbxFilesRequests() {
		return getDbxClientV2().files();
	}
	
	@Override
	public int getType() {
		return 2;
	}

	@Override
	public void Login() {
		Login(false);
	}

	@Override
	public void Login(boolean inForce) {
		
		// With a non-empty saved token and no forcing, only the client is prepared and no request
		// is sent. Otherwise the Dropbox OAuth2 screen is launched, and the token arrives later
		// through LoginFinished.
		if (!inForce && _AccessToken != null && !_AccessToken.equals("")) {
			getDbxClientV2();
		} else {
			Auth.startOAuth2Authentication(getContext(), APP_KEY);
		}
	}
	
	/**
	 * Reads the token that the OAuth2 flow left behind and checks it by fetching the current
	 * account. An empty token gives CLOUD_AUTHENTICATION_ERROR and a failed request gives
	 * NETWORK_ERROR; both clear the token and the user id so the next Login asks again.
	 */
	public void LoginFinished() throws Raku2Exception {
		 _AccessToken = Auth.getOAuth2Token();
		 // Drops any client built with the previous token so that getDbxClientV2 uses the new one.
		 _DbxClient = null;
		 if (_AccessToken == null || _AccessToken.equals("")) {
			 _AccessToken = null;
			 _userId = null;
			 throw new Raku2Exception(Raku2Error.CLOUD_AUTHENTICATION_ERROR);
		 }
		 
         try
         {
           // The account id fetched here becomes the value later returned by getUserId.
           FullAccount account = getDbxClientV2().users().getCurrentAccount();
           setUserId(account.getAccountId());
         } 
         catch (DbxException e)
         {
        	 _AccessToken = null;
        	 _userId = null;
        	 throw new Raku2Exception(Raku2Error.NETWORK_ERROR);
        }
	}
	
	public void setUserId(String inUserId) {
		_userId = inUserId;
	}
	
	@Override
	public String getUserId() {
		return _userId;
	}
	
	public String getAccessToken() {
		return _AccessToken;
	}

	/**
	 * Restores a saved login without contacting Dropbox; the token takes effect the next time the
	 * client is built.
	 */
	public void setUserAccount(String inUserId, String inAccessToken, String inAccessTokenSecret) {
		_userId = inUserId;
		_AccessToken = inAccessToken;
	}
	
	/**
	 * Reads the child list of a storage, library or cabinet from the XML index in its folder. For
	 * example, a library with relative path "A" is read from "/A/rk_cab.xml" as a CabinetList. Any
	 * other node type throws UnsupportedOperationException.
	 */
	@Override
	public ArrayList<CloudData> getCloudDatas(CloudData inCloudData) throws Raku2Exception {
		Class<?> listCls;
		String filename = null;
		switch(inCloudData.getType()){
		case STORAGE:
			listCls = LibraryList.class;
			filename = "/rk_lib.xml";
			break;
		case LIBRARY:
			listCls = CabinetList.class;
			filename = "/rk_cab.xml";
			break;
		case CABINET:
			listCls = BinderList.class;
			filename = "/rk_bdr.xml";
			break;
		default:
			throw new UnsupportedOperationException();
		}
		
		CloudDataList clds = null;
		try 
		{
			String fullpathName = "/" + inCloudData.getRelativePath() + filename;
			InputStream iS = getDbxFilesRequests().download(fullpathName).getInputStream();
			byte[] xmlData;
			try {
				xmlData = streamToBytes(iS);
			} finally {
				iS.close();
			}
			// The index is expected to start with a 3-byte BOM. A file shorter than 3 bytes makes
			// the String constructor throw, which ends as CLOUD_DATA_CONVERT_ERROR.
			String	xmlString;
			// 先頭3バイト(BOM)を除いて文字列化する
			xmlString = new String (xmlData, 3, xmlData.length-3, "UTF-8");
			
			Persister serializer = new Persister();
			// False turns strict mode off, so elements that the list classes don't map are
			// ignored.
			clds = (CloudDataList) serializer.read(listCls, xmlString, false);
	        
		} catch (DbxException dbe) {
	        // A ServerException is reported as an authentication failure. A missing index file
	        // gives CLOUD_DATA_NOT_EXIST. Other download errors give NETWORK_ERROR when the device
	        // is offline and a read error otherwise.
	        if (dbe instanceof ServerException) {
				throw new Raku2Exception(dbe, Raku2Error.CLOUD_AUTHENTICATION_ERROR);
	        }
	        else if (dbe instanceof DownloadErrorException) {
	        	DownloadErrorException dee = (DownloadErrorException)dbe;
	        	if (dee.errorValue != null && dee.errorValue.isPath() &&
	        			dee.errorValue.getPathValue().isNotFound()) {
		        	throw new Raku2Exception(dee, Raku2Error.CLOUD_DATA_NOT_EXIST);
	        	}
				else if(CloudUtil.getNetworkState(getContext()) == NetworkState.OffLine) {
					throw new Raku2Exception(dbe, Raku2Error.NETWORK_ERROR);
				} else {
					throw new Raku2Exception(dbe, Raku2Error.CLOUD_DATA_READ_ERROR);
				}
	        }	        
	        else if (dbe instanceof NetworkIOException) {
				throw new Raku2Exception(dbe, Raku2Error.NETWORK_ERROR);
	        } else {
				throw new Raku2Exception(dbe, Raku2Error.CLOUD_DATA_READ_ERROR);	        	
	        }
		} catch (IOException ie) {
			throw new Raku2Exception(ie, Raku2Error.CLOUD_DATA_CONVERT_ERROR);
		} catch (Exception e) {
			// Catches Persister parse failures and the BOM slice failure and reports them as
			// conversion errors.
			throw new Raku2Exception(e, Raku2Error.CLOUD_DATA_CONVERT_ERROR);
		} 
		// clds is set once execution reaches here, because every failure above rethrows.
		ArrayList<CloudData> childDatas = clds.getList();
		
		// 親のパスをセットする
		for(CloudData childData : childDatas) {
			// Builds each child's path from its parent's: parent "A" and child path "B" give
			// "A/B". The next index lookup and downloadBinderData both build on that path.
			childData.setRelativePath(inCloudData.getRelativePath()+"/"+childData.getPath());
		}
		return childDatas;

	}
	
	@Override
	public ArrayList<CloudData> getLibraries(CloudData inStorage) throws Raku2Exception {
		return getCloudDatas(inStorage);
	}

	@Override
	public ArrayList<CloudData> getCabinets(CloudData inLibrary) throws Raku2Exception {
		return getCloudDatas(inLibrary);
	}

	@Override
	public ArrayList<CloudData> getBinders(CloudData inCabinet) throws Raku2Exception {
		return getCloudDatas(inCabinet);
	}

	/**
	 * Checks the zip's metadata and the free space, streams the file to a fixed downloadData.zip
	 * in the data directory, overwriting any earlier download, and returns that path. The zip lies
	 * in the binder's own folder and is named after its path, so relative path "A/B/C" with path
	 * "C" gives "/A/B/C/C.zip".
	 */
	@Override
	public String downloadBinderData(CloudData inBinder, CustomAsyncTask<?,?,?> inTask) throws Raku2Exception {
		
		String fileName = "/" + inBinder.getPath() + ".zip";
		try 
        {
			String filePath = "/" + inBinder.getRelativePath() + fileName;
			
			// 指定されたファイルの情報を取得する
			Metadata md = getDbxFilesRequests().getMetadata(filePath);
			// A folder or deleted entry at that path is a read error. This Raku2Exception is not
			// caught below and reaches the caller unchanged.
			if (!(md instanceof FileMetadata)) {
				throw new Raku2Exception(Raku2Error.CLOUD_DATA_READ_ERROR);
			}
			FileMetadata fmd = (FileMetadata)md; 
			
			// ファイルサイズチェック
			StatFs stat = new StatFs(PreferenceAccessor.getDataPath(getContext()));
			// Both factors are widened to long before multiplying so the product can't overflow
			// int. For example, 1,000,000 blocks of 4096 bytes is about 4.1 GB, which is beyond
			// int range.
			long freeSize = ((long) stat.getAvailableBlocks() * (long) stat.getBlockSize());
			long requireSize = fmd.getSize();
			if( freeSize < requireSize ){
				// ストレージの空き容量が不足しているのでエラーとする
				throw new Raku2Exception(Raku2Error.EXCEEDED_MAX_SIZE);
			}
			
			String outpath = PreferenceAccessor.getDataPath(getContext()) + "/downloadData.zip";
			FileOutputStream outfile = new FileOutputStream(outpath);
			try {
				// The wrapper reports progress to inTask and closes the file stream once the task
				// is cancelled; the next write then fails, which ends the download.
				getDbxFilesRequests().download(filePath).download(new ProgressOutputStream(requireSize, outfile, inTask));
			} finally {
				outfile.close();
			}
			
			return outpath;
			
        } catch (DbxException dbe) {
        	// Checked first so that a download stopped by cancellation is reported as USER_CANCEL,
        	// whatever exception it caused.
        	if (inTask.isCancelled()) {
				throw new Raku2Exception(dbe, Raku2Error.USER_CANCEL);
        	}
	        if (dbe instanceof ServerException) {
				throw new Raku2Exception(dbe, Raku2Error.CLOUD_AUTHENTICATION_ERROR);
	        }
	        else if (dbe instanceof GetMetadataErrorException || dbe instanceof DownloadErrorException) {
	        	if(CloudUtil.getNetworkState(getContext()) == NetworkState.OffLine) {
					throw new Raku2Exception(dbe, Raku2Error.NETWORK_ERROR);
				} else {
					throw new Raku2Exception(dbe, Raku2Error.CLOUD_DATA_READ_ERROR);
				}
	        }
	        else if (dbe instanceof NetworkIOException) {
				throw new Raku2Exception(dbe, Raku2Error.NETWORK_ERROR);
	        } else {
				throw new Raku2Exception(dbe, Raku2Error.CLOUD_DATA_READ_ERROR);
	        }
		}  catch (FileNotFoundException fe) {
			throw new Raku2Exception(fe, Raku2Error.FILE_WRITE_ERROR);
		} catch (IOException e) {
			if (inTask.isCancelled()) {
				throw new Raku2Exception(e, Raku2Error.USER_CANCEL);
			}
			throw new Raku2Exception(e, Raku2Error.FILE_WRITE_ERROR);
		}
	}	
	
	// ▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼ クラス ￢

	/**
	 * ファイルダウンロード時のプログレス出力用クラス.<br />
	 */
	private class ProgressOutputStream extends OutputStream
	{
        OutputStream outputStream;
        /**
         * Bytes written so far, counted across all three write methods.
         */
        long completed;
        long totalSize;
		CustomAsyncTask<?,?,?> listener = null;
		
		private ProgressOutputStream(long inTotalSize, OutputStream out, CustomAsyncTask<?,?,?> inListener)
		{
			outputStream = null;
			completed = 0;
			totalSize = 0;
			listener = null;
			
			outputStream = out;
			completed = 0;
			totalSize = inTotalSize;
			listener = inListener;
		}

        @Override
        public void write(int b) throws IOException {
            this.outputStream.write(b);
            track(1);
        }

        @Override
        public void write(byte[] b) throws IOException {
            this.outputStream.write(b);
            track(b.length);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            this.outputStream.write(b, off, len);
            track(len);
        }

        /**
         * Adds len to the running count, then either closes the wrapped stream on cancellation or
         * reports a whole percentage; 512 of 2048 bytes gives 25.
         */
        private void track(int len) throws IOException {
            this.completed += len;

			if (listener != null && listener.isCancelled()) {
				// Later writes to the closed stream fail, and downloadBinderData maps that failure
				// to USER_CANCEL.
				this.outputStream.close();
			} else if (listener != null) {
                int percent =(int) (((float) completed)/totalSize*100);
				listener.progressChange(percent);
			}
        }
		
	}	
	
}
