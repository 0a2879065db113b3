package app.util;

/**
 * Folder listing task: doInBackground fills the listing, publishListing shows a partial listing
 * (through publishProgress), onPostExecute the final one. onFailure is told when the folder's own
 * listing method failed.
 */
public abstract class ListingTask extends AppAsyncTask {

    public abstract void doInBackground();

    public void onPostExecute() {
    }

    public void publishListing() {
    }

    public void onFailure() {
    }

    @Override
    public final Object doInBackground(Object[] params) {
        doInBackground();
        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        onPostExecute();
    }
}
