/*
 * Downloads a file from a given address to assistants.apk in external storage on a background
 * thread, then asks the system to open it as an Android package. doInBackground returns the saved
 * path, or null when any step throws. onPostExecute runs on the main thread with that value and
 * starts the install view only when it gets a path.
 */
package dorvidex.cz.assistants;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class UpdateTask extends AsyncTask<Void,String,String> {

    private static final String TAG = UpdateTask.class.getName();
    private Context context;
    private String url;

    public UpdateTask (Context context, String url) {
        this.context = context;
        this.url = url;
    }

    @Override
    protected String doInBackground(Void... params) {
        String path = Environment
                .getExternalStorageDirectory() + "/assistants.apk";
        Log.d(TAG, path);
        try{
            // The local URL built from the url field shadows that field; a malformed address
            // throws and ends in the null result.
            URL url = new URL(this.url);
            URLConnection c = url.openConnection();
            c.connect();

            c.getContentLength();

            // download the file
            InputStream input = new BufferedInputStream(url.openStream());
            // Any existing file at this path is overwritten.
            OutputStream output = new FileOutputStream(path);

            byte[] data = new byte[1024];

            int count;
            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }

            output.flush();
            output.close();
            input.close();

        }catch(Exception e){
            Log.e(TAG,"Well that didn't work out so well...");
            Log.e(TAG, e.getMessage());
            return null;
        }
        return path;
    }

    @Override
    protected void onPostExecute(String path) {
        // No path: the download failed, so there is no package to install
        if (path == null) {
            return;
        }
        Intent i = new Intent();
        i.setAction(android.content.Intent.ACTION_VIEW);
        Log.d(TAG, path);
        i.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        Log.d(TAG, "" + new File(path).canRead());
        Log.d(TAG, "About to install new .apk");
        // NEW_TASK is set because the activity is started from a plain Context, which may not be
        // an activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }


}
