/*
 * Downloads a URL to a local file on a background thread and reports start, percentage progress,
 * completion, failure or cancellation to each registered DownloadListener on the UI thread.
 * doInBackground streams the body in 1 KB chunks and publishes progress as it goes. When verify is
 * set, it then checks the file with FileVerifier and deletes it. The failed flag is written on the
 * background thread and read in onPostExecute to pick the toast and listener call. Listeners
 * should be added before execute(), because onPreExecute notifies the current list first.
 */
package app.video;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public final class FileDownloadTask extends AsyncTask{
	
	private String outputPath = null;
	private String url = null;
	/**
	 * Set by downloadFile. When true, onPostExecute shows the retry toast and calls onError
	 * instead of onComplete.
	 */
	private boolean failed = false;
	private Context context = null;
	private String fileName = null;
	/**
	 * When true, the finished file is checked by FileVerifier and then deleted whether it passed
	 * or not, so only the verdict remains.
	 */
	public boolean verify = false;
	/**
	 * Content length from the server. It is -1 when the server doesn't report one, and then no
	 * progress is published.
	 */
	private int totalBytes = 0;
	public ArrayList<DownloadListener> listeners = new ArrayList<DownloadListener>();
	
	public FileDownloadTask(Context context, String url, String outputPath, String fileName){
		this.url = url;
		this.outputPath = outputPath;
		this.context = context;
		this.fileName = fileName;
	}

	@Override
	protected Object doInBackground(Object ... params){
		return downloadFile();
	}
	
	@Override
	protected void onPostExecute(Object resultObject) {
		super.onPostExecute(resultObject);
		Log.d("test","post execute");
		// A cancelled task reports nothing here; listeners hear about it only through onCancelled.
		if(isCancelled())
		{
			return;
		}
		if (failed) {
			Toast.makeText(context, "网络不稳定,请再试一次或者在线观看", Toast.LENGTH_LONG).show();
			Log.d("test","rddownloadfile error");
			for(DownloadListener listener:listeners){
				listener.onError(fileName);
			}
        }
		else{
			Log.d("test","rddownloadfile finish");
			Toast.makeText(context, fileName + "下载完成。", Toast.LENGTH_LONG).show();
			for(DownloadListener listener:listeners){
				listener.onComplete(fileName);
			}
		}
	}
	@Override
	protected void onProgressUpdate(Object[] values) {
		// downloadFile always publishes a one-element Integer array, so the cast holds.
		// progress[0] is a percentage from 0 to 100, passed along with the byte total.
		Integer[] progress = (Integer[])values;
		super.onProgressUpdate(progress);
		for(DownloadListener listener:listeners){
			listener.onProgress(progress[0], totalBytes);
		}
	}
	private String downloadFile() {
		try {
            URL url = new URL(this.url);
            URLConnection conn = url.openConnection();
            conn.connect();
            // this will be useful so that you can show a tipical 0-100% progress bar
            totalBytes = conn.getContentLength();

            // download the file; the streams close even when a read or write fails
            try (InputStream input = new BufferedInputStream(conn.getInputStream());
                    OutputStream output = new FileOutputStream(outputPath)) {
                byte data[] = new byte[1024];
                long total = 0;
                int currentLength;

                // The loop ends at end of stream or as soon as the task is cancelled, which is
                // checked after each read.
                while ((currentLength = input.read(data, 0, 1024)) !=-1 && !isCancelled()) {
                    total += currentLength;
                    // total is long so total*100 cannot overflow int past about 21 MB (2^31 / 100
                    // bytes); an unknown length (-1) gives no percentage.
                    if (totalBytes > 0) {
                        // For 512 bytes read out of 2048, this publishes 512*100/2048 = 25.
                        publishProgress(new Integer[]{(int) (total * 100 / totalBytes)});
                    }
                    output.write(data, 0, currentLength);
                }

                output.flush();
            }
            
            // Verification runs only after a download that wasn't cancelled; failed stays false if
            // the file passes.
            if (verify&&!isCancelled()) {
                if(!FileVerifier.isValid(outputPath)){
                	failed = true;
                }
                File file = new File(outputPath);
                if(!file.delete()) {
					Log.d("test","delete " + outputPath + " failed");
				} else {
					Log.d("test","delete " + outputPath);
                }
			} else {
				// Without verification, reaching this point counts as success.
				failed = false;
            }
                        
		} catch (Exception e) {
			e.printStackTrace();
			failed = true;
		}
		
		return null;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Log.d("test","rddownloadfile start");
		for(DownloadListener listener:listeners){
			listener.onStart();
		}
	}
	@Override
	protected void onCancelled() {
		super.onCancelled();
		Log.d("test","rddownloadfile cancle");
		for(DownloadListener listener:listeners){
			listener.onCancelled();
		}
	}
}
