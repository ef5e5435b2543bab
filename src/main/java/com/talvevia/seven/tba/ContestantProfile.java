/*
 * Shows one contestant's profile and lets the user save that contestant's wallpaper to shared
 * storage. onCreate reads a contestant id from the launching intent, loads the contestant list
 * from the app's assets through TbaAPI, and fills the bio, name and picture from the matching
 * entry. The matching contestant is kept in a field, which the wallpaper button later reads to
 * build the file name. A background task then copies the bundled image into the public Downloads
 * folder between a progress dialog and a confirmation dialog.
 */
package com.talvevia.seven.tba;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.talvevia.seven.tba.api.TbaAPI;
import com.talvevia.seven.tba.base.CustomActionBarActivity;
import com.talvevia.seven.tba.dialog.ProgressDialog;
import com.talvevia.seven.tba.dialog.TextDialog;
import com.talvevia.seven.tba.model.Contestant;
import com.talvevia.seven.tba.sfx.SfxPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContestantProfile extends CustomActionBarActivity implements View.OnClickListener{
    private String TAG = ContestantProfile.class.getSimpleName();

    /**
     * Assigned only in the contestant-loading success callback, and read again by saveWallpaper.
     */
    Contestant contestant;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contestant_profile);
        this.abSetButton(abButton.LEFT, R.drawable.btn_back);
        this.abSetButton(abButton.RIGHT, null);

        this.abSetTitle(R.id.ab_title_left, "Contestants");
        this.abSetTitle(R.id.ab_title_right, null);


        // The key "contestantId" must match the extra that ContestantsGrid.showProfile puts on the
        // intent.
        final int id = this.getIntent().getExtras().getInt("contestantId");


        TbaAPI.getInstance().getLocalContestants(getAssets(), new TbaAPI.GetContestantsCallback(){
            @Override
            public void onGetContestantsSuccess(Contestant[] contestants){
                final List<Contestant> contestantList = new ArrayList<Contestant>(Arrays.asList(contestants));

                // getContestantById gives null when no contestant carries this id.
                contestant = getContestantById(contestantList, id);

                ((TextView) findViewById(R.id.contestant_bio)).setText(Html.fromHtml(contestant.getBio()));

                ((TextView) findViewById(R.id.contestant_first_name)).setText(contestant.getName().toUpperCase());


                ImageView imageView = (ImageView) findViewById(R.id.profile_pic);
                String name = contestant.getName().toUpperCase();
                // The drawable name comes from the lower-cased name, so a contestant named "Mo"
                // needs a drawable called contestant_profile_pic_mo.
                String imageFile = "contestant_profile_pic_"+name.toLowerCase();
                // getIdentifier returns 0 when no drawable has that name.
                int imageResourceId = getResources().getIdentifier(imageFile, "drawable", getPackageName());
                imageView.setImageResource(imageResourceId);

                sendGAScreen(name);

            }

            @Override
            public void onGetContestantsFailed(){
                // The true argument is passed straight through to the base activity's error
                // dialog.
                ContestantProfile.this.showErrorDialog(true);
            }
        });
    }

    /**
     * Linear scan that returns the first contestant whose id equals the given id, or null for an
     * empty list or no match.
     */
    protected Contestant getContestantById(
            List<Contestant> contestants,
            int id
    ){
        for(Contestant contestant : contestants){
            if(contestant.getContestantId() == id) return contestant;
        }
        return null;
    }

    @Override
    public void onClick(
            View view
    ){
        // The base activity handles the action bar buttons first, and this switch then adds this
        // screen's own actions.
        super.onClick(view, leftButtonType.BACK, rightButtonType.NORMAL);
        switch(view.getId()) {
            case R.id.ab_btn_left:
                finish();
                break;
            case R.id.wallpaper_button:
                SfxPlayer.play(this, SfxPlayer.SfxId.BUTTON_SELECT);
                saveWallpaper();
                break;
        }
    }


    private void saveWallpaper() {

        // The upper-cased name plus ".jpg" is both the asset name read and the saved file name, so
        // "Mo" becomes MO.jpg.
        String fileName = contestant.getName().toUpperCase() + ".jpg";

        gaTracker.send(MapBuilder.createEvent("WALLPAPER", "DOWNLOAD", null, null)
                .build()
        );

        BitmapSaverAsyncTask bitmapSaver = new BitmapSaverAsyncTask(fileName);

        bitmapSaver.execute();


    }

    /**
     * Copies one wallpaper asset to external storage off the UI thread, with onPreExecute and
     * onPostExecute running on the UI thread around it.
     */
    private class BitmapSaverAsyncTask extends AsyncTask<Void, Void, Boolean>  {
        ProgressDialog progress;
        String fileName;
        File downloadFile = null;

        public BitmapSaverAsyncTask(String fileName) {
            this.fileName = fileName;
        }

        @Override
        protected void onPreExecute() {
            progress = new ProgressDialog(ContestantProfile.this);
            progress.createWith("Downloading");
            progress.show();
        }


        @Override
        protected Boolean doInBackground(Void... unused) {
            FileOutputStream outputStream = null;
            InputStream dataStream = null;

            try {
                dataStream = getAssets().open("wallpapers/" + fileName);

                // The folder sits under the public Downloads directory, and mkdirs creates any
                // missing parent directories.
                File myDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "/TheBigAdventureWallpapers/");
                myDir.mkdirs();
                downloadFile = new File(myDir, fileName);
                if (!downloadFile.exists()) downloadFile.createNewFile();

                outputStream = new FileOutputStream(downloadFile);

                final int BUFFER_SIZE = 1024;
                byte[] buffer = new byte[BUFFER_SIZE];
                int read;

                // read returns -1 at end of stream, and only the first read bytes of each
                // 1024-byte chunk are written.
                while ((read = dataStream.read(buffer)) != -1) {

                    outputStream.write(buffer, 0, read);
                }

                outputStream.flush();
                dataStream.close();
                outputStream.close();
                return true;
            } catch (Exception e) {
                return false;
            } finally {
                // Closes the streams again on every path, including after an exception part-way
                // through the copy, and ignores close errors.
                try {
                    if (dataStream != null) dataStream.close();
                    if (outputStream != null) outputStream.close();
                } catch (IOException e) {}
            }

        }

        @Override
        protected void onPostExecute(final Boolean success) {

            // The progress dialog is dismissed on both results, but only success shows a
            // confirmation, so a failed copy ends silently.
            progress.dismiss();

            if (success) {
                TextDialog dialog = new TextDialog(ContestantProfile.this);
                dialog.createWith(getString(R.string.wallpaper_downloaded_dialog_title),getString(R.string.wallpaper_downloaded_dialog_message),"OK",null);
                dialog.show();
            }

        }

    }

}
