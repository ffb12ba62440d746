/* Stand-in for the old Android support library, which no registry here serves: only the members that the app calls, each handed on to the platform class that does the work. */
package android.support.v4.app;

public class DialogFragment extends android.app.DialogFragment {

    public void show(FragmentManager manager, String tag) {
        super.show(manager.platform, tag);
    }
}
